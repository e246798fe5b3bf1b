package com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups;

import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.tools.flasher.helperbinaries.KeyExtractor;
import com.zalsania.netx.tools.flasher.helperbinaries.SignatureGroup;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.OperationFilesBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.ListDiffVisitor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class provides the UI controls to set signing related options.
 *
 */
public class SigningGroup extends SignatureGroup implements PropertyChangeListener {

	/** The data */
	private final SigningBean bean;

	/**
	 * Constructor.
	 *
	 * @param parent the parent composite
	 * @param bean the data handled in the GUI
	 */
	public SigningGroup(Composite parent, SigningBean bean) {
		// The key extractor is chosen when a key file is loaded, not at construction, so it
		// follows the operation in effect at that moment.
		super(parent, bean.getSignatureBean(), (shell, keyFile) -> {
			// verify requires a public key, the other operations use a private key
			if (bean.getOperation() == Operation.VERIFY) {
				return KeyExtractor.extractPublicKey(shell, keyFile);
			}
			return KeyExtractor.extractPrivateKey(shell, keyFile);
		});
		this.bean = bean;

		this.setKeyLabelText(this.getKeyType());
		this.setAnchorButtonText(getAnchorButtonLabel(this.bean.getOperation()));
		this.setUniqueIDButtonText(getUniqueIDButtonLabel(this.bean.getOperation()));
		this.setDeviceButtonText(getDeviceButtonLabel(this.bean.getOperation()));

		// Binding to anchor and unique ID is enabled on every construction, overriding any earlier
		// value in the signature bean.
		bean.getSignatureBean().setBindToAnchorEnabled(true);
		bean.getSignatureBean().setBindToUniqueIDEnabled(true);

		// update the key label if input file changes
		for (OperationFilesBean filesBean : bean.getOperationFiles()) {
			filesBean.addPropertyChangeListener("inputFilePath", this, this);
		}
		// Beans added to the list later get the same input path listener, and removed beans lose
		// it, so the key label stays current.
		bean.getOperationFilesObservableList().addListChangeListener(this::handleListChanged);
		bean.addPropertyChangeListener("operation", e -> onOperationChanged(), this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// A failure while relabelling is logged, not rethrown into the bean's change notification.
		try {
			switch (e.getPropertyName()) {
			case "inputFilePath":
				// For the remove operation the key label is left unchanged, matching
				// onOperationChanged.
				if (this.bean.getOperation() != Operation.REMOVE) {
					this.setKeyLabelText(this.getKeyType());
				}
			}
		} catch (Exception ex) {
			SecurityPlugin.log(ex.getMessage(), ex);
		}
	}

	private void handleListChanged(ListChangeEvent<? extends OperationFilesBean> e) {
		e.diff.accept(new ListDiffVisitor<OperationFilesBean>() {
			@Override
			public void handleAdd(int index, OperationFilesBean element) {
				element.addPropertyChangeListener("inputFilePath", SigningGroup.this, SigningGroup.this);
			}

			@Override
			public void handleRemove(int index, OperationFilesBean element) {
				element.removePropertyChangeListener("inputFilePath", SigningGroup.this);
			}
		});
	}

	private void onOperationChanged() {
		// Remove needs no key, so labels, key and mask visibility keep their previous state.
		if (SigningGroup.this.bean.getOperation() == Operation.REMOVE) {
			return;
		}
		this.setKeyLabelText(this.getKeyType());
		Operation operation = SigningGroup.this.bean.getOperation();

		// a public key cannot be used for signing, so clear it
		if (operation == Operation.SIGN && SigningGroup.this.bean.getSignatureBean().getKey() instanceof PublicKey) {
			SigningGroup.this.bean.getSignatureBean().setKey(null);
			SigningGroup.this.bean.getSignatureBean().setKeyFile(null);
		}

		this.setAnchorButtonText(getAnchorButtonLabel(operation));
		this.setUniqueIDButtonText(getUniqueIDButtonLabel(operation));
		this.setDeviceButtonText(getDeviceButtonLabel(operation));
		// Mask fields are shown only for signing.
		boolean isSignOperation = operation == Operation.SIGN;
		SigningGroup.setVisible(this.getAnchorMaskLabel(), isSignOperation);
		SigningGroup.setVisible(this.getAnchorMaskText(), isSignOperation);
		SigningGroup.setVisible(this.getUniqueIDMaskLabel(), isSignOperation);
		SigningGroup.setVisible(this.getUniqueIDMaskText(), isSignOperation);
		this.updateDeviceButtonHeightHint();
	}

	/**
	 * Returns the text for the key label: the key kind (private or public) depends on the
	 * selected operation, the key type (Master or Firmware) on the input file extensions.
	 *
	 * @see #containsFileType(String)
	 *
	 * @return the key label text
	 */
	private String getKeyType() {
		String key = this.bean.getOperation() != Operation.VERIFY ? "Private" : "Public";
		// If any input file in the list has the "usp" extension (case-insensitive), the label
		// reads "Master"; otherwise it reads "Firmware". Example: files a.usp and b.nxi give
		// "Private Master Key:" when signing.
		String keyType = this.containsFileType("usp") ? "Master" : "Firmware";
		return String.format("%s %s Key:", key, keyType);
	}

	private boolean containsFileType(String fileType) {
		for (OperationFilesBean filesBean : this.bean.getOperationFiles()) {
			// Assumes each input path is non-null; FilenameUtils returns an empty extension for a
			// path without a dot.
			String extension = FilenameUtils.getExtension(filesBean.getInputFilePath());
			if (extension.equalsIgnoreCase(fileType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return the selected path after the dialog to select the file has been opened.
	 *
	 * @param shell	the parent shell
	 * @return		the selected path
	 */
	public static String openFileDialog(Shell shell) {
		FileDialog dialog = new FileDialog(shell);
		dialog.setText("Import Key");
		// Both extensions share one filter entry, so the dialog shows .pem and .der files
		// together.
		dialog.setFilterExtensions(new String[] { "*.pem;*.der" });
		return dialog.open();
	}

	private static String getAnchorButtonLabel(Operation operation) {
		return operation == Operation.VERIFY ? "Verify bind to device data (anchor)" : "Bind to device data (anchor)";
	}

	private static String getUniqueIDButtonLabel(Operation operation) {
		return operation == Operation.VERIFY ? "Verify bind to device unique ID" : "Bind to device unique ID";
	}

	private static String getDeviceButtonLabel(Operation operation) {
		return operation == Operation.VERIFY ? "Verify\nBind to\nDevice..." : "Bind to\nDevice...";
	}

	/**
	 * Same hide-and-exclude rule as FilesGroup: the control needs GridData layout data.
	 */
	private static void setVisible(Control control, boolean visible) {
		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
	}
}
