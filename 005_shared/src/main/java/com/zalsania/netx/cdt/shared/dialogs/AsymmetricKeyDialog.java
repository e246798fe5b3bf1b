/*
 * Resizable dialog that shows an asymmetric key's algorithm name, its key strength in bits and its
 * PEM-encoded form, in text boxes that refuse edits. A button opens a second dialog listing the
 * key's numeric fields. The title and key are stored at construction and read when the dialog area
 * is built, and OK is the only button in the bar.
 */
package com.zalsania.netx.cdt.shared.dialogs;

import com.zalsania.netx.cdt.shared.crypto.AsymmetricKey;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AsymmetricKeyDialog extends Dialog {

	private final String title;
	private final AsymmetricKey key;

	public AsymmetricKeyDialog(Shell shell, String title, AsymmetricKey key) {
		super(shell);
		// RESIZE is added to the default style, and because the PEM box grabs extra space,
		// resizing enlarges it.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		this.key = key;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setMinimumSize(500, 500);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// Two columns hold labels on the left and values on the right; the button and the
		// separator span both.
		container.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 10).extendedMargins(0, 0, 10, 0)
				.create());

		Label algorithmLabel = new Label(container, SWT.NONE);
		algorithmLabel.setText("Algorithm:");
		Text algorithmText = new Text(container, SWT.BORDER);
		// The text is set before the verify listener is added, because SWT also sends verify
		// events for setText and the listener would cancel it.
		algorithmText.setText(key.getAlgorithm().getName());
		algorithmText.setFont(JFaceResources.getTextFont());
		algorithmText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Cancelling every verify event blocks typing and pasting, while the text can still be
		// selected and copied.
		algorithmText.addVerifyListener(e -> {
			e.doit = false;
		});

		Label keyStrengthLabel = new Label(container, SWT.NONE);
		keyStrengthLabel.setText("Key Strength:");
		Text keyStrengthText = new Text(container, SWT.BORDER);
		// Formats the strength as, for example, "2048-bit".
		keyStrengthText.setText(String.format("%d-bit", key.getKeyStrength()));
		keyStrengthText.setFont(JFaceResources.getTextFont());
		keyStrengthText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		keyStrengthText.addVerifyListener(e -> {
			e.doit = false;
		});

		Label pemEncodedLabel = new Label(container, SWT.NONE);
		pemEncodedLabel.setText("PEM Encoded:");
		// Top alignment keeps the label beside the first line of the tall multi-line box.
		pemEncodedLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).create());
		Text pemEncodedText = new Text(container, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		pemEncodedText.setText(key.getEncodedString());
		pemEncodedText.setFont(JFaceResources.getTextFont());
		pemEncodedText.setLayoutData(
				GridDataFactory.fillDefaults().hint(SWT.DEFAULT, DPIUtil.scale(300)).grab(true, true).create());
		pemEncodedText.addVerifyListener(e -> {
			e.doit = false;
		});

		Button fieldsButton = new Button(container, SWT.PUSH);
		fieldsButton.setText("Fields");
		fieldsButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.FILL)
				.hint(DPIUtil.scale(90), SWT.DEFAULT).span(2, 1).create());
		// Opens a nested dialog on this dialog's shell, titled with this dialog's title plus "
		// Fields", for example "Public Key Fields".
		fieldsButton.addListener(SWT.Selection, e -> {
			new AsymmetricKeyFieldsDialog(getShell(), String.format("%s Fields", title), key).open();
		});

		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The dialog edits nothing, so OK is the only button and also the default.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
