package com.zalsania.netx.tools.security.config.ui.wizard.controls.dialogs;

import com.zalsania.netx.cdt.shared.controls.keywidget.KeyWidget;
import com.zalsania.netx.cdt.shared.crypto.KeyUtil;
import com.zalsania.netx.cdt.shared.crypto.PrivateKey;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.dialogs.AsymmetricKeyDialog;
import com.zalsania.netx.tools.flasher.helperbinaries.KeyExtractor;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A confirmation dialog for resetting secure information partition data with an
 * optional section for importing private key files.
 */
public class ResetSIPDialog extends MessageDialog {

	/**
	 * A private key is requested only for each public key given. A null public key hides its
	 * import row and is left out of the completeness check.
	 */
	private final PublicKey comPublicMasterKey;
	private final PublicKey appPublicMasterKey;

	private PrivateKey comPrivateMasterKey;
	private PrivateKey appPrivateMasterKey;

	private File comPrivateMasterKeyFile;
	private File appPrivateMasterKeyFile;

	/**
	 * Creates a new dialog.
	 * 
	 * @param parent                 the parent shell
	 * @param title                  the dialog title
	 * @param message                the message to display along the confirmation sign
	 * @param comPublicMasterKey     the current, previously present communication public
	 *                               master key (or null)
	 * @param appPublicMasterKey     the current, previously present application public
	 *                               master key (or null)
	 */
	public ResetSIPDialog(Shell parent, String title, String message, PublicKey comPublicMasterKey,
			PublicKey appPublicMasterKey) {
		// The button array makes "Reset" index 0, which is the default button. Its id is OK, so
		// getButton(OK) refers to it.
		super(parent, title, null, message, CONFIRM, new String[] { "Reset", IDialogConstants.CANCEL_LABEL }, 0);
		this.comPublicMasterKey = comPublicMasterKey;
		this.appPublicMasterKey = appPublicMasterKey;
	}

	/**
	 * Returns the file of the communication private master key that has been selected.
	 * 
	 * @return the master key file selected or null
	 */
	public File getComPrivateMasterKey() {
		return this.comPrivateMasterKeyFile;
	}

	/**
	 * Returns the file of the application private master key that has been selected.
	 * 
	 * @return the master key file selected or null
	 */
	public File getAppPrivateMasterKey() {
		return this.appPrivateMasterKeyFile;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		Composite area = (Composite) super.createMessageArea(composite);

		// With no public keys the dialog is a plain confirmation, and isComplete is always true.
		if (this.comPublicMasterKey == null && this.appPublicMasterKey == null)
			return area;

		Composite scrollArea = new Composite(composite, SWT.NONE);
		scrollArea.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		scrollArea.setLayoutData(
				GridDataFactory.fillDefaults().span(2, 1).indent(-1, 15).grab(true, false).create());

		// Add communication master key import controls
		if (this.comPublicMasterKey != null) {
			createLabel(scrollArea, "Import the communication private master key:");

			final KeyWidget keyWidget = createKeyWidget(scrollArea);

			Button importButton = createImportButton(scrollArea);
			importButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The selected file is stored even when the import fails.
					// openImportPrivateKeyDialog returns null on a mismatch, and then clears the widget
					// value, or on cancel, and then keeps the widget value and its file.
					File keyFile = openImportPrivateKeyDialog(getShell(), keyWidget,
							comPublicMasterKey, "Master Key");
					if (keyFile != null || comPrivateMasterKey == null)
						comPrivateMasterKeyFile = keyFile;
				}
			});

			keyWidget.getShowLabel().addListener(SWT.MouseUp, e -> {
				new AsymmetricKeyDialog(getShell(), "Master Key", comPrivateMasterKey).open();
			});

			// Reset is enabled only while every requested private key is present. Clearing the key
			// also drops the file-name tooltip.
			keyWidget.getObservableValue().addChangeListener(e -> {
				comPrivateMasterKey = (PrivateKey) keyWidget.getObservableValue().getValue();
				if (comPrivateMasterKey == null) {
					keyWidget.getTextWidget().setToolTipText(null);
				}
				// Relies on createButtonsForButtonBar having already created the buttons. This
				// listener fires only after a user action, which happens later than dialog
				// construction.
				getButton(OK).setEnabled(isComplete());
			});
		}

		// Add application master key import controls
		if (this.appPublicMasterKey != null) {
			createLabel(scrollArea, "Import the application private master key:");

			final KeyWidget keyWidget = createKeyWidget(scrollArea);

			Button importButton = createImportButton(scrollArea);
			importButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					File keyFile = openImportPrivateKeyDialog(getShell(), keyWidget,
							appPublicMasterKey, "Master Key");
					if (keyFile != null || appPrivateMasterKey == null)
						appPrivateMasterKeyFile = keyFile;
				}
			});

			keyWidget.getShowLabel().addListener(SWT.MouseUp, e -> {
				new AsymmetricKeyDialog(getShell(), "Master Key", appPrivateMasterKey).open();
			});

			keyWidget.getObservableValue().addChangeListener(e -> {
				appPrivateMasterKey = (PrivateKey) keyWidget.getObservableValue().getValue();
				if (appPrivateMasterKey == null) {
					keyWidget.getTextWidget().setToolTipText(null);
				}
				getButton(OK).setEnabled(isComplete());
			});
		}

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		// The buttons are created after the message area, so the initial enabled state is set here
		// rather than in createMessageArea.
		getButton(OK).setEnabled(isComplete());
	}

	private boolean isComplete() {
		if (this.comPublicMasterKey != null && this.comPrivateMasterKey == null)
			return false;
		if (this.appPublicMasterKey != null && this.appPrivateMasterKey == null)
			return false;
		return true;
	}

	private static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).indent(0, 5).grab(true, false).create());
		return label;
	}

	private static KeyWidget createKeyWidget(Composite parent) {
		KeyWidget keyWidget = new KeyWidget(parent, SWT.BORDER);
		keyWidget.getTextWidget().getEditable();
		keyWidget.setLayoutData(
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		return keyWidget;
	}

	private static Button createImportButton(Composite parent) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText("Import...");
		button.setLayoutData(GridDataFactory.fillDefaults().create());
		return button;
	}

	private static String openFileDialog(Shell parentShell) {
		FileDialog dialog = new FileDialog(parentShell);
		dialog.setText("Import Key");
		dialog.setFilterExtensions(new String[] { "*.pem;*.der" });

		return dialog.open();
	}

	/**
	 * Returns the chosen key file, or null if the user cancels the file dialog or the key does not
	 * match the public key.
	 */
	private static File openImportPrivateKeyDialog(Shell parentShell, KeyWidget keyWidget,
			PublicKey publicKey, String dialogTitle) {
		// The file dialog returns null on cancel; the widget keeps its current value in that case.
		String fileName = openFileDialog(parentShell);
		if (fileName == null)
			return null;

		File keyFile = new File(fileName);
		PrivateKey privateKey = KeyExtractor.extractPrivateKey(parentShell, keyFile);
		// The key pair is checked only when both keys exist. A key that cannot be extracted stays
		// null and clears the widget without showing this message.
		if (publicKey != null && privateKey != null) {
			if (!KeyUtil.validateMatchingKeyPair(publicKey, privateKey)) {
				MessageDialog.openInformation(parentShell, dialogTitle,
						String.format("The selected private key does not match the public %s for the selected device", dialogTitle.toLowerCase()));
				keyFile = null;
				privateKey = null;
			}
		}

		// Setting the value triggers the change listener, which updates the stored private key and
		// the Reset button state.
		keyWidget.getObservableValue().setValue(privateKey);
		if (privateKey != null) {
			keyWidget.getTextWidget().setToolTipText(fileName);
		}
		return keyFile;
	}
}
