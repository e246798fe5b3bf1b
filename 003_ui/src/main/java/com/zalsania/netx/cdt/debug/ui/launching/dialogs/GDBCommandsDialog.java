/*
 * Shows a resizable multi-line text field prefilled with the initial commands, or empty when they
 * are null. The text is captured only when OK is pressed; any other button leaves value null.
 * Callers read getValue after open returns.
 */
package com.zalsania.netx.cdt.debug.ui.launching.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits GDB commands, one per line; {@link #getValue()} is null when the dialog was cancelled.
 */
public class GDBCommandsDialog extends Dialog {

	private final String title;
	private final String initialValue;
	private Text text;
	private String value;

	public GDBCommandsDialog(Shell parentShell, String title, String initialValue) {
		super(parentShell);
		this.title = title;
		this.initialValue = initialValue;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		text = new Text(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// The size hints are in character units, about 60 columns by 12 lines, converted with the
		// dialog's font.
		data.widthHint = convertWidthInCharsToPixels(60);
		data.heightHint = convertHeightInCharsToPixels(12);
		text.setLayoutData(data);
		text.setText(initialValue != null ? initialValue : ""); //$NON-NLS-1$
		return area;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The text is read before super.buttonPressed, because OK closes the dialog and disposes
		// the Text widget, which could then no longer be read.
		value = buttonId == IDialogConstants.OK_ID ? text.getText() : null;
		super.buttonPressed(buttonId);
	}

	public String getValue() {
		return value;
	}
}
