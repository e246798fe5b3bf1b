/*
 * Shows a modal warning that lists restriction messages and reports whether the user confirmed
 * them. The static open builds the dialog, blocks until it closes and returns true only for the OK
 * return code. The dialog area is a two-column grid: the warning icon and bold title fill the
 * first row, and a nested two-column list spanning both columns holds one icon-and-text row per
 * message. Cancel is the default, focused button, so pressing Enter does not confirm.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.controls.dialogs;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.security.SecurityPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Restriction confirmation dialog.
 */
public class ConfirmRestrictionsDialog extends IconAndMessageDialog {

	/**
	 * Width hint scaled by DPIUtil, which gives the SWT.WRAP labels a width to wrap at instead of
	 * growing to a single line.
	 */
	private static final int DIALOG_WIDTH = DPIUtil.scale(450);
	private static final String MESSAGE_TEXT = "The selected security settings can potentially lock your device. Please confirm that you want to apply the following restriction(s):";

	private final String[] messages;

	/**
	 * Opens the dialog.
	 * 
	 * @param parent   the parent shell
	 * @param messages the individual messages describing the restrictions
	 * @return <code>true</code> if the dialog has been confirmed, <code>false</code> otherwise
	 */
	public static boolean open(Shell parent, final String[] messages) {
		// Closing the window without a button yields CANCEL, so the result is false.
		return new ConfirmRestrictionsDialog(parent, messages).open() == Window.OK;
	}

	private ConfirmRestrictionsDialog(Shell parent, final String[] messages) {
		super(parent);
		this.messages = messages;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).hint(DIALOG_WIDTH, SWT.DEFAULT).applyTo(composite);

		// Create dialog icon
		Label imageLabel = new Label(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.TOP).applyTo(imageLabel);
		imageLabel.setImage(getImage());

		// Create title label
		Label titleLabel = new Label(composite, SWT.WRAP);
		titleLabel.setText(MESSAGE_TEXT);
		setBoldFont(titleLabel);

		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).applyTo(titleLabel);

		// Create restriction list
		Composite restrictionComposite = new Composite(composite, SWT.NONE);

		// The 10-pixel top and bottom margins set the list apart from the title row.
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 10, 10).applyTo(restrictionComposite);

		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.TOP).span(2, 1)
				.applyTo(restrictionComposite);
		// Each message adds one row, and an empty array leaves the list with no rows.
		for (String message : messages) {
			Label image = new Label(restrictionComposite, SWT.NONE);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(image);
			// The icon takes the first column and the wrapping text the second, which keeps every
			// message on its own row.
			image.setImage(getMessageIcon());

			Label restriction = new Label(restrictionComposite, SWT.WRAP);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(restriction);
			restriction.setText(message);
		}

		return composite;
	}

	private static void setBoldFont(Control titleLabel) {
		Font boldFont = SecurityPlugin.getBoldFont(titleLabel.getFont());
		titleLabel.setFont(boldFont);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// This is not the default button, so confirming needs an explicit click.
		createButton(parent, Window.OK, "Yes, I know what I am doing", false);

		// As the default, focused button, Cancel is what Enter triggers.
		createButton(parent, Window.CANCEL, IDialogConstants.CANCEL_LABEL, true).setFocus();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Warning");
	}

	private Image getMessageIcon() {
		return SecurityPlugin.getImage("icons/dang.gif");
	}

	@Override
	protected Image getImage() {
		// The warning image feeds the icon label in the dialog area.
		return getWarningImage();
	}
}
