/*
 * Drives the wizard page where the user chooses between applying the security configuration to the
 * connected device and exporting it, and picks the helper binaries, key exchange key and signature
 * options. The page listens to the wizard bean and the signature bean. propertyChange sends each
 * named change to a handler that rewrites dependent bean properties, then calls validate, which
 * sets the page message and completion state. The paused flag stops the handlers' own bean updates
 * from re-entering that path. Data binding in initDataBinding links the widgets to the same bean
 * properties, so handlers only write to beans and never touch widget state.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.pages;

import com.zalsania.netx.cdt.shared.controls.decoration.ZalsaniaControlDecoration;
import com.zalsania.netx.cdt.shared.crypto.KeyUtil;
import com.zalsania.netx.cdt.shared.crypto.PrivateKey;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.helperbinaries.KeyExtractor;
import com.zalsania.netx.tools.flasher.helperbinaries.SignatureGroup;
import com.zalsania.netx.tools.flasher.helperbinaries.SignatureGroupBean;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields.HelperBinariesDialog;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.config.ui.wizard.CPU;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizard;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizardBean;
import com.zalsania.netx.tools.security.config.ui.wizard.SecurityLevel;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettings;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsBean;
import com.zalsania.netx.tools.security.config.ui.wizard.WizardMode;
import com.zalsania.netx.tools.security.config.ui.wizard.controls.BindingRequirementsStatus;
import com.zalsania.netx.tools.security.config.ui.wizard.controls.groups.CPUComposite;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.CheckHelperVersionRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The wizard page where the user chooses between applying and exporting the
 * configuration, additional security settings options are also presented here.
 * 
 */
public class ApplyExportPage extends WizardPage implements PropertyChangeListener {

	/**
	 * The ID of this page.
	 */
	public static final String PAGE_ID = "Apply_or_Export_Page";

	/**
	 * Preferred width of the helper binaries combo, scaled for the display DPI so the combo keeps
	 * the same visual size on high-DPI screens.
	 */
	private static final int HELPER_BINARIES_COMBO_WIDTH_HINT = DPIUtil.scale(217);

	private final ConfigWizard wizard;
	private final ConfigWizardBean wizardBean;
	private final SecuritySettingsBean securitySettingsBean;
	private final SignatureGroupBean signatureBean;

	/**
	 * Re-entrancy guard for propertyChange: while set, bean events raised by the handlers' own
	 * setters are dropped instead of starting a nested round of updates and validation.
	 */
	private boolean paused = false;

	private Button applyButton;
	private Button exportButton;
	private Button setKEKButton;
	private Button signButton;
	private ComboViewer helperBinariesComboViewer;
	private Button manageHelperBinariesButton;

	/**
	 * Creates an instance of <code>ApplyExportPage</code>.
	 * 
	 * @param wizard
	 *            the wizard for netX 90 configuration.
	 */
	public ApplyExportPage(ConfigWizard wizard) {

		super(PAGE_ID, "Apply or Export", SecurityPlugin.WIZARD_NETX90_ICON);

		// The page starts complete; validate, run after each handled bean event, is what later
		// blocks completion.
		setPageComplete(true);

		this.wizard = wizard;
		// Wizard bean and both sub-beans are cached once; the listeners registered below use this
		// page as their single PropertyChangeListener.
		wizardBean = wizard.getWizardBean();
		signatureBean = wizard.getWizardBean()
				.getSignatureBean();
		securitySettingsBean = wizard.getWizardBean()
				.getSecuritySettingsBean();

		// Listen for changes in the wizard bean
		wizardBean.addPropertyChangeListener(this);
		// Listen for changes in the signature bean
		signatureBean.addPropertyChangeListener(this);

	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(
				parent,
				SWT.NONE);

		container.setLayout(GridLayoutFactory.swtDefaults().create());

		container.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());

		setControl(container);

		// CPU Tabs
		final CPUComposite cpuComposite = new CPUComposite(
				container,
				SWT.NONE,
				wizardBean);
		cpuComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true,
						false)
				.create());
		// The CPU tabs start hidden and disabled; the "cpuVisible" listeners registered further
		// down show them when the bean asks.
		cpuComposite.setVisible(false);
		cpuComposite.setEnabled(false);

		// Scrolled composite for the visible stuff
		final ScrolledComposite sc = new ScrolledComposite(
				container,
				SWT.V_SCROLL);
		sc.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		sc.setLayout(GridLayoutFactory.fillDefaults().create());

		// Wrapper widget for scrolling
		final Composite wrapper = new Composite(
				sc,
				SWT.NONE);

		// Two columns with 20 px horizontal spacing; most rows below span both columns so they
		// take the full width.
		wrapper.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, 5).create());

		wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Apply or export
		Label toDoLabel = new Label(
				wrapper,
				SWT.NONE);

		toDoLabel.setLayoutData(GridDataFactory.swtDefaults().span(2, 0).create());

		toDoLabel.setText("What would you like to do?");

		setBoldFont(toDoLabel);

		applyButton = new Button(
				wrapper,
				SWT.RADIO);

		applyButton.setText("Apply the configuration to the connected device");

		applyButton.setLayoutData(GridDataFactory.swtDefaults()
				.span(2, 0)
				.indent(5, 5)
				.create());

		applyButton.setSelection(true);

		exportButton = new Button(
				wrapper,
				SWT.RADIO);

		exportButton.setLayoutData(GridDataFactory.swtDefaults()
				.span(2, 0)
				.indent(5, 3)
				.create());

		exportButton.setText("Export the configuration to a binary file");

		// Helper Binaries Combo Viewer
		Label helperBinariesLabel = new Label(
				wrapper,
				SWT.NONE);
		helperBinariesLabel.setText("Helper Binaries");
		helperBinariesLabel.setLayoutData(GridDataFactory.fillDefaults()
				.indent(0,
						10)
				.create());

		ZalsaniaControlDecoration helperBinariesDecoration = new ZalsaniaControlDecoration(
				helperBinariesLabel,
				SWT.RIGHT | SWT.CENTER,
				wrapper);

		helperBinariesDecoration.setImage(SecurityPlugin.getImage("icons/info.gif"));

		helperBinariesDecoration.setDescriptionText("Helper binaries necessary for activating and verifying the new security settings.\n\n"
				+ "When enabling secure boot mode, choose a collection of helper binaries\n"
				+ "signed with the firmware key. Otherwise, choose the collection with unsigned ones.\n\n"
				+ "You can create a new collection by navigating to 'Tools > netX 90 Security > Manage Helper Binaries'\n"
				+ "or simply clicking the gear button next to the drop-down list.");

		// The info arrow is pinned to the left with a 5 px margin rather than placed
		// automatically.
		helperBinariesDecoration.setAutoArrowPosition(false);
		helperBinariesDecoration.setArrowOnLeft(true);
		helperBinariesDecoration.setMarginWidth(5);

		Composite helperBinariesComposite = new Composite(
				wrapper,
				SWT.NONE);
		helperBinariesComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(3,
				0).create());
		helperBinariesComposite.setLayoutData(GridDataFactory.fillDefaults().indent(0,
				0).span(2,
						1).grab(true,
								false).align(SWT.FILL,
										SWT.CENTER).create());

		// Read-only so the user can only pick an existing collection; the combo and the gear
		// button share the enabled state bound to resetHelperBinariesEnabled.
		helperBinariesComboViewer = new ComboViewer(
				helperBinariesComposite,
				SWT.READ_ONLY | SWT.H_SCROLL);

		helperBinariesComboViewer.getCombo()
				.setLayoutData(GridDataFactory.fillDefaults()
						.align(SWT.FILL,
								SWT.CENTER)
						.indent(0,
								0)
						.hint(HELPER_BINARIES_COMBO_WIDTH_HINT,
								-1)
						.grab(true, false)
						.create());

		// ObservableListContentProvider expects an observable list as input, which is what
		// setInput receives from getHelperBinariesCollections below.
		helperBinariesComboViewer.setContentProvider(new ObservableListContentProvider());
		helperBinariesComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Collections are shown by name; any other element falls back to the default label
				// text.
				return (element instanceof HelperBinaries) ? ((HelperBinaries) element).getName()
						: super.getText(element);
			}
		});

		helperBinariesComboViewer.addSelectionChangedListener(e -> {
			HelperBinaries selection = (HelperBinaries) ((StructuredSelection) helperBinariesComboViewer.getSelection()).getFirstElement();

			// The tooltip shows the selected collection's location; with no selection it is
			// cleared by passing null.
			String tooltipText = selection == null ? null : selection.getLocation();
			helperBinariesComboViewer.getCombo().setToolTipText(tooltipText);

			// A version check runs only for non-default collections while selection is enabled. If
			// the check is cancelled or fails, the runnable is null and an error status is set.
			if (wizardBean.getResetHelperBinariesEnabled()
					&& selection != null
					&& !FlashPlugin.getDefault().getFlasherHelperBinariesDir()
							.equals(new File(selection.getLocation()))) {
				// helper binaries other than the default ones have been selected
				CheckHelperVersionRunnable checkRunnable = runCheckHelperVersionRunnable(selection);
				if (checkRunnable != null) {
					wizardBean.setValidationStatus("resetHelperBinaries",
							checkRunnable.getStatus());
				} else {
					wizardBean.setValidationStatus("resetHelperBinaries",
							new Status(IStatus.ERROR, "com.zalsania.netx.tools.security", "The version of the selected helper binaries could not be checked"));
				}
			} else {
				// default helper binaries, no selection or selection disabled
				wizardBean.setValidationStatus("resetHelperBinaries",
						Status.OK_STATUS);
			}
		});

		// Feeds the combo with the wizard's collection list; the selected entry itself comes from
		// the binding to resetHelperBinaries in initDataBinding.
		helperBinariesComboViewer.setInput(wizard.getHelperBinariesCollections());

		manageHelperBinariesButton = new Button(
				helperBinariesComposite,
				SWT.NONE);
		manageHelperBinariesButton.setImage(SecurityPlugin.getImage("icons/settings.png"));
		manageHelperBinariesButton.setToolTipText("Manage helper binaries...");
		manageHelperBinariesButton.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.LEFT,
						SWT.CENTER)
				.create());
		manageHelperBinariesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog blocks until closed; refresh then makes the combo reflect collections
				// added or removed in it.
				HelperBinariesDialog dialog = new HelperBinariesDialog(getShell());
				dialog.setBlockOnOpen(true);
				dialog.open();
				helperBinariesComboViewer.refresh();

				// if user opens the helper binaries manager dialog in order to add helper binaries,
				// this message is useless and must be cleaned up
				HelperBinaries helperBinaries = wizardBean.getResetHelperBinaries();
				// Only when the collection currently chosen in the bean was among those updated is
				// its status reset to OK and the page revalidated.
				if (dialog.getUpdatedHelperBinaries().contains(helperBinaries)) {
					wizardBean.setValidationStatus("resetHelperBinaries",
							Status.OK_STATUS);
					// remove irrelevant message
					validate();
				}
			}
		});

		wizardBean.addPropertyChangeListener("cpuVisible",
				e -> cpuComposite.setVisible((Boolean) e.getNewValue()));

		// When exporting is chosen, the KEK check box is unticked directly on the widget.
		wizardBean.addPropertyChangeListener("apply", e -> {
			if (!wizardBean.isApply()) {
				setKEKButton.setSelection(false);
			}
		});

		// Set KEK
		setKEKButton = new Button(
				wrapper,
				SWT.CHECK);

		setKEKButton.setLayoutData(GridDataFactory.swtDefaults()
				.span(2, 0)
				.indent(0, 3)
				.create());

		setKEKButton.setText("Set the key exchange key (KEK)");

		setBoldFont(setKEKButton);

		// Sign
		signButton = new Button(
				wrapper,
				SWT.CHECK);

		signButton.setLayoutData(GridDataFactory.swtDefaults()
				.span(2, 0)
				.indent(0, 3)
				.create());

		signButton.setText("Sign the security settings update");

		setBoldFont(signButton);

		// Signature group
		SignatureGroup signatureGroup = new SignatureGroup(
				wrapper,
				signatureBean,
				KeyExtractor::extractPrivateKey);

		signatureGroup.setLayoutData(GridDataFactory.fillDefaults()
				.span(2, 0)
				.grab(true, false)
				.create());

		// Initial visibility follows the bean; later toggles are handled by the
		// "signConfigurationSelected" listener.
		setVisible(signatureGroup, wizardBean.getSignConfigurationSelected());

		// The chip type combo is disabled because onChipTypeChanged derives the signature's netX
		// type from the wizard's chip type.
		signatureGroup.getChipTypesComboViewer().getCombo().setEnabled(false);
		// The shared signature group is relabelled for signing security settings with the private
		// master key.
		signatureGroup.getKeyLabel().setText("Private Master Key:");
		signatureGroup.getKeyLabel().setToolTipText("Private master key to sign the security settings update");
		signatureGroup.getAnchorButton().setText("Bind to device data (anchor)");
		signatureGroup.getUniqueIDButton().setText("Bind to device unique ID");

		// The device button of the signature group is hidden on this page.
		signatureGroup.getDeviceButton().setVisible(false);

		// Update depending on CPU
		wizardBean.addPropertyChangeListener("cpuVisible",
				e -> cpuComposite.setVisible((Boolean) e.getNewValue()));

		// Besides clearing the KEK selection when exporting, recomputes KEK availability: enabled
		// only when applying and the device is not at the authenticate level, e.g. applying to a
		// device at SECURITY_LEVEL_AUTHENTICATE gives false.
		wizardBean.addPropertyChangeListener("apply", e -> {
			if (!wizardBean.isApply()) {
				wizardBean.setSetKEKSelected(false);
			}
			wizardBean.setSetKEKEnabled(wizardBean.isApply() && (getDeviceSettings().getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_AUTHENTICATE));
		});

		// A change of the target security level in the settings bean re-chooses the helper
		// binaries; this lambda does not pass through the paused guard.
		securitySettingsBean.addPropertyChangeListener("securityLevel",
				e -> updateHelperBinariesSelection());

		// Showing or hiding the signature group changes the wrapper's preferred height, so the
		// scrolled composite's minimum size is recomputed to keep the scrollbar accurate.
		wizardBean.addPropertyChangeListener("signConfigurationSelected", e -> {
			// Set Visibility of signature stuff
			setVisible(signatureGroup, wizardBean.getSignConfigurationSelected());

			// Update scrolled composite
			sc.setMinSize(wrapper.computeSize(-1, -1));
		});

		// Scrolled composite settings
		sc.setContent(wrapper);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The minimum size is the wrapper's preferred size, so the vertical scrollbar appears once
		// the page is smaller than its content.
		sc.setMinSize(wrapper.computeSize(-1, -1));

		// Data binding
		initDataBinding();

	}

	/**
	 * Handles events from both the wizard bean and the signature bean; property names not listed
	 * in the switch skip straight to validation.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {

		// Return if paused by validation, to avoid circular listeners updates
		if (paused) {
			// Dropped event: the handler that caused it is still running and will validate once it
			// finishes.
			return;
		}

		// Pause
		paused = true;

		// Any handler failure is logged and swallowed so validation still runs and the paused flag
		// is cleared afterwards.
		try {

			// Process changes
			switch (e.getPropertyName()) {

				// CPU changed
				case "cpu":
					onCPUChanged();
					break;

				// Wizard mode changed
				case "wizardMode":
					onWizardModeChanged();
					break;

				// Apply or export changed
				case "apply":
					onWizardActionChanged();
					break;

				// Chip type changed
				case "chipType":
					onChipTypeChanged();
					break;

				// Use the device anchor as gate/bind entry
				case "bindToAnchor":
					onBindToAnchorChanged();
					break;

				// Use the device unique ID as gate/bind entry
				case "bindToUniqueID":
					onBindToUniqueIDChanged();
					break;

				// Auto detection changed
				case "detectedInterface":
					onDetectedInterfaceChanged();
					break;
			}

		} catch (Throwable ex) {
			SecurityPlugin.log(ex.getMessage(), ex);
		}

		// Validate
		validate();

		// Resume
		paused = false;

	}

	/**
	 * Runs the helper version check through the wizard container, forked and cancellable, and
	 * returns the runnable so the caller can read its status; it returns null when the check
	 * throws (the cause is logged) or is interrupted (a "Cancelled." message is printed).
	 */
	private CheckHelperVersionRunnable runCheckHelperVersionRunnable(HelperBinaries helperBinaries) {
		try {
			CheckHelperVersionRunnable checkHelperVersionRunnable = new CheckHelperVersionRunnable(wizard.getFlasher(), new File(helperBinaries.getLocation()), wizard.getMessagePrintService());
			getContainer().run(true, true, checkHelperVersionRunnable);
			return checkHelperVersionRunnable;
		} catch (InvocationTargetException e) {
			SecurityPlugin.log("An error occurred while checking helper binaries version", e.getCause());
		} catch (InterruptedException e) {
			wizard.getMessagePrintService().printMessage("Cancelled.");
		}
		return null;
	}

	private void onWizardModeChanged() {

		// Derives the action and availability flags from the mode, e.g. CREATE_EXPORT gives apply
		// false, apply disabled, export enabled, signing enabled; CONNECT_IMPORT_APPLY gives apply
		// true, apply enabled, export disabled, signing disabled.
		WizardMode mode = wizardBean.getWizardMode();
		wizardBean.setApply(mode != WizardMode.CREATE_EXPORT);
		wizardBean.setApplyEnabled(mode == WizardMode.CONNECT_APPLY_EXPORT || mode == WizardMode.CONNECT_IMPORT_APPLY);
		wizardBean.setExportEnabled(mode == WizardMode.CONNECT_APPLY_EXPORT || mode == WizardMode.CREATE_EXPORT);
		wizardBean.setSignConfigurationEnabled(mode != WizardMode.CONNECT_IMPORT_APPLY);

		// Trigger update depending on apply or export
		onWizardActionChanged();

	}

	/**
	 * Resets the page for a newly detected device: KEK is unticked, signing is preselected only
	 * when applying to a device at SECURITY_LEVEL_AUTHENTICATE with signing enabled, the key from
	 * a previous device is cleared and bindings are rebuilt.
	 */
	private void onDetectedInterfaceChanged() {

		wizardBean.setSetKEKSelected(false);
		wizardBean.setSetKEKEnabled(wizardBean.isApply() && (getDeviceSettings().getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_AUTHENTICATE));

		wizardBean.setSignConfigurationSelected(wizardBean.isApply() && (getDeviceSettings().getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_AUTHENTICATE)
				&& (wizardBean.getSignConfigurationEnabled()));

		updateHelperBinariesSelection();

		signatureBean.setKey(null);
		signatureBean.setKeyFile(null);

		updateBindings();

	}

	/**
	 * A device whose security is disabled moving to any other level gets no preset collection, so
	 * the user must pick one; otherwise a non-disabled target uses the bean's helper binaries and
	 * a disabled target uses entry 0 of the collection list, which must then be non-empty.
	 */
	private void updateHelperBinariesSelection() {
		if (getDeviceSettings().getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_DISABLED
				&& securitySettingsBean.getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_DISABLED) {
			// the user has to choose a collection of helper binaries
			wizardBean.setResetHelperBinaries(null);
		} else {
			wizardBean.setResetHelperBinaries(securitySettingsBean.getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_DISABLED ? wizardBean.getHelperBinaries()
					: wizard.getHelperBinariesCollections().get(0));
		}
		updateHelperBinariesEnabled();
	}

	/**
	 * Selection is possible only when applying and in the same case where
	 * updateHelperBinariesSelection leaves the choice to the user; exporting always disables it.
	 */
	private void updateHelperBinariesEnabled() {
		if (wizardBean.isApply()) {
			wizardBean.setResetHelperBinariesEnabled(getDeviceSettings().getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_DISABLED
					&& securitySettingsBean.getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_DISABLED);
		} else {
			wizardBean.setResetHelperBinariesEnabled(false);
		}
	}

	/**
	 * A CPU switch means different device settings, so it takes the same reset path as a newly
	 * detected interface.
	 */
	private void onCPUChanged() {

		onDetectedInterfaceChanged();

	}

	/**
	 * Keeps the finish button label, the helper binaries availability and the signature bindings
	 * in step with the apply/export choice.
	 */
	private void onWizardActionChanged() {

		// Set finish button text
		wizard.getDialog().setFinishButtonText(wizardBean.isApply() ? "Apply" : "Export");

		// Update helper binaries selection possibility
		updateHelperBinariesEnabled();

		// Update settings depending on apply or export
		updateBindings();

	}

	/**
	 * Chip type ids 14 and 17 map to NETX90_REV1 and 18 to NETX90_REV2; any other id leaves the
	 * signature's netX type unchanged, and a null chip type is ignored.
	 */
	private void onChipTypeChanged() {
		if (wizardBean.getChipType() == null) {
			return;
		}
		switch (wizardBean.getChipType().getId()) {
		case 14:
		case 17:
			signatureBean.setNetXType(NetXTypeSign.NETX90_REV1);
			break;

		case 18:
			signatureBean.setNetXType(NetXTypeSign.NETX90_REV2);
			break;
		}
	}

	private void updateBindings() {

		// With a connected device, the signature is always bound to the device's anchor and unique
		// ID with full masks; the fields are editable only when exporting, e.g. applying gives
		// every enabled flag false.
		if (wizardBean.getWizardMode() == WizardMode.CONNECT_APPLY_EXPORT) {

			boolean export = !wizardBean.isApply();

			signatureBean.setBindToAnchorEnabled(export);
			signatureBean.setBindToUniqueIDEnabled(export);

			signatureBean.setBindToAnchor(true);
			// A 16-byte anchor mask of 0xFF bytes and, below, a 12-byte unique ID mask bind every
			// bit.
			signatureBean.setAnchorMask(newArray(16, 0xFF));
			signatureBean.setAnchorMaskEnabled(export);
			signatureBean.setAnchor(getDeviceSettings().getAnchor());
			signatureBean.setAnchorEnabled(export);

			signatureBean.setBindToUniqueID(true);
			signatureBean.setUniqueIDMask(newArray(12, 0xFF));
			signatureBean.setUniqueIDMaskEnabled(export);
			signatureBean.setUniqueID(wizardBean.getUniqueID());
			signatureBean.setUniqueIDEnabled(export);

		} else {

			signatureBean.setBindToAnchorEnabled(true);
			signatureBean.setBindToUniqueIDEnabled(true);

			// Without a connected device, binding is off and the anchor and unique ID values are
			// zeroed.
			signatureBean.setBindToAnchor(false);
			signatureBean.setBindToUniqueID(false);

			signatureBean.setAnchor(newArray(16, 0x00));
			signatureBean.setUniqueID(newArray(12, 0x00));

			// The two handlers are called directly to zero the masks and disable the fields, since
			// the bind change events raised here arrive while paused is set and are dropped.
			onBindToAnchorChanged();
			onBindToUniqueIDChanged();

		}

	}

	/**
	 * Ticking the anchor binding sets a full 16-byte mask and enables editing; unticking zeroes
	 * the mask and disables the mask and value fields.
	 */
	private void onBindToAnchorChanged() {

		if (signatureBean.isBindToAnchor()) {

			signatureBean.setAnchorMask(newArray(16, 0xFF));
			signatureBean.setAnchorMaskEnabled(true);
			signatureBean.setAnchorEnabled(true);

		} else {

			signatureBean.setAnchorMask(newArray(16, 0x00));
			signatureBean.setAnchorMaskEnabled(false);
			signatureBean.setAnchorEnabled(false);

		}

	}

	/**
	 * Same rule for the 12-byte unique ID: a full mask when bound, an all-zero mask and disabled
	 * fields when not.
	 */
	private void onBindToUniqueIDChanged() {
		if (signatureBean.isBindToUniqueID()) {

			signatureBean.setUniqueIDMask(newArray(12, 0xFF));
			signatureBean.setUniqueIDMaskEnabled(true);
			signatureBean.setUniqueIDEnabled(true);

		} else {

			signatureBean.setUniqueIDMask(newArray(12, 0x00));
			signatureBean.setUniqueIDMaskEnabled(false);
			signatureBean.setUniqueIDEnabled(false);

		}

	}

	/**
	 * Chooses the security settings read from the device for the selected CPU: CPU.APPLICATION
	 * gives the application settings, any other value the communication settings.
	 */
	private SecuritySettings getDeviceSettings() {

		return wizardBean.getCPU() == CPU.APPLICATION ? wizardBean.getSecuritySettingsApp()
				: wizardBean.getSecuritySettingsCom();

	}

	private void validate() {

		// Clear any previous errors
		signatureBean.clearValidationStatuses();

		SecuritySettings deviceSettings = getDeviceSettings();

		// Skip other validation if settings are read-only on a selected device
		if (deviceSettings.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_IMMUTABLE
				&& wizardBean.isApply()) {
			setMessage("Security settings cannot be applied (read-only)",
					IMessageProvider.INFORMATION);
			setPageComplete(false);
			return;
		}

		// If a device is selected, helper binaries' collection must be signed with a firmware key
		// unless this is a disable operation
		if ((wizardBean.getResetHelperBinaries() == null
				|| (wizardBean.getResetHelperBinaries() != null
						&& !areSignedHelperBinariesSelected()
						&& securitySettingsBean.getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_DISABLED))
				&& wizardBean.isApply()) {
			setMessage("Please choose a collection of helper binaries signed with the firmware key",
					IMessageProvider.INFORMATION);
			setPageComplete(false);
			return;
		}

		// Block completion if the check of the selected helper binaries collection failed
		if (wizardBean.getResetHelperBinaries() != null
				&& areSignedHelperBinariesSelected()
				&& !wizardBean.getValidationStatus("resetHelperBinaries").isOK()) {
			setMessage("");
			setPageComplete(false);
			return;
		}

		// If device is set to authenticate, then sign configuration becomes mandatory...
		// unless an imported configuration is applied
		if (deviceSettings.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_AUTHENTICATE
				&& wizardBean.getWizardMode() != WizardMode.CONNECT_IMPORT_APPLY
				&& !wizardBean.getSignConfigurationSelected()
				&& wizardBean.isApply()) {
			setMessage("Signature is required to update the security configuration of the selected device",
					IMessageProvider.WARNING);
			setPageComplete(false);
			return;
		}

		// From here on each branch sets the message and completion itself and does not return
		// early.
		if (wizardBean.getSignConfigurationSelected()) {

			if (wizardBean.isApply()) {

				// When applying, both masks get INFO notes that binding to the connected device is
				// automatic.
				signatureBean.setValidationStatus("anchorMask", new Status(IStatus.INFO, "com.zalsania.netx.tools.security", "The signature is automatically bound to the anchor when applying the configuration to the connected device"));
				signatureBean.setValidationStatus("uniqueIDMask", new Status(IStatus.INFO, "com.zalsania.netx.tools.security", "The signature is automatically bound to the chip unique ID when applying the configuration to the connected device"));
			}

			if (signatureBean.getNetXType() == null) {
				setMessage("Please select chip type for the signature",
						IMessageProvider.INFORMATION);
				setPageComplete(false);

			} else if (signatureBean.getKey() == null) {
				setMessage("Please import the private master key for the signature",
						IMessageProvider.INFORMATION);
				setPageComplete(false);

			} else if (wizardBean.isApply()
					&& !verifyMatchingKeyPair(deviceSettings.getMasterKey(),
							(PrivateKey) signatureBean.getKey())) {
				setMessage("The selected private key does not match the public master key for the selected device",
						IMessageProvider.WARNING);
				setPageComplete(false);

			} else if (!verifyBindings(signatureBean.getAnchorMask(),
					signatureBean.getUniqueIDMask())) {
				// The same INFO status marks both mask fields as the place to satisfy the binding
				// rule.
				BindingRequirementsStatus status = new BindingRequirementsStatus(IStatus.INFO);
				signatureBean.setValidationStatus("anchorMask", status);
				signatureBean.setValidationStatus("uniqueIDMask", status);
				setMessage("The signature has to be bound to at least one 32-bit part of the anchor or the chip unique ID",
						IMessageProvider.INFORMATION);
				setPageComplete(false);

			} else {
				setMessage("");
				setPageComplete(true);

			}

		} else {
			setMessage("");
			setPageComplete(true);

		}

	}

	/**
	 * Any collection whose location differs from the flasher's default helper binaries directory
	 * counts as signed; the comparison uses File.equals on the paths, and the reset collection
	 * must not be null.
	 */
	private boolean areSignedHelperBinariesSelected() {
		return !FlashPlugin.getDefault().getFlasherHelperBinariesDir()
				.equals(new File(wizardBean.getResetHelperBinaries().getLocation()));
	}

	/**
	 * Returns true when any 4-byte word of the anchor mask is all ones, or else when every word of
	 * the unique ID mask is all ones, e.g. a 16-byte anchor mask with bytes 4 to 7 set to 0xFF
	 * passes on its second word, and an all-zero anchor mask with a 12-byte all-0xFF unique ID
	 * mask passes on its three words.
	 */
	private static boolean verifyBindings(byte[] anchorMask,
			byte[] uniqueIDMask) {

		// Look for at least one fully set 32-bit part of the anchor mask
		ByteBuffer anchorMaskBuffer = ByteBuffer.wrap(anchorMask)
				.order(ByteOrder.LITTLE_ENDIAN);

		// capacity / 4 counts whole words only; each getInt advances the buffer by 4 bytes.
		for (int i = 0; i < (anchorMaskBuffer.capacity() / 4); i++) {

			if ((anchorMaskBuffer.getInt() & 0xFFFFFFFF) == 0xFFFFFFFF) {
				return true;
			}

		}

		// Otherwise all 32-bit parts of the unique ID mask must be set
		ByteBuffer uniqueIDMaskBuffer = ByteBuffer.wrap(uniqueIDMask)
				.order(ByteOrder.LITTLE_ENDIAN);

		for (int i = 0; i < (uniqueIDMaskBuffer.capacity() / 4); i++) {

			if ((uniqueIDMaskBuffer.getInt() & 0xFFFFFFFF) != 0xFFFFFFFF) {
				return false;
			}
		}

		return true;

	}

	/**
	 * Null on either side counts as no match; otherwise KeyUtil decides whether the two keys form
	 * a pair.
	 */
	private static boolean verifyMatchingKeyPair(PublicKey publicKey,
			PrivateKey privateKey) {

		if ((publicKey == null) || (privateKey == null)) {
			return false;
		}

		return KeyUtil.validateMatchingKeyPair(publicKey,
				privateKey);

	}

	/**
	 * The fill value is cut to a byte, so 0xFF fills every element with -1, i.e. all bits set.
	 */
	private static byte[] newArray(int size,
			int fillValue) {

		byte[] array = new byte[size];

		Arrays.fill(array, (byte) fillValue);

		return array;

	}

	/**
	 * Replaces the control's font with the bold variant that SecurityPlugin derives from its
	 * current font.
	 */
	private static void setBoldFont(Control control) {

		Font boldFont = SecurityPlugin.getBoldFont(control.getFont());
		control.setFont(boldFont);

	}

	/**
	 * Setting exclude makes GridLayout give a hidden control no space; the control's layout data
	 * must be a GridData, and the parent is laid out again to apply the change.
	 */
	private static void setVisible(Control control,
			boolean visible) {

		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
		control.getParent()
				.layout();

	}

	private void initDataBinding() {

		// All bindings use the default update strategies between widget and bean.
		DataBindingContext dbc = new DataBindingContext();

		// Bind apply or export radio buttons
		SelectObservableValue<Boolean> selectObservableValue = new SelectObservableValue<>(Boolean.class);
		selectObservableValue.addOption(Boolean.TRUE, WidgetProperties.buttonSelection()
				.observe(applyButton));
		selectObservableValue.addOption(Boolean.FALSE, WidgetProperties.buttonSelection()
				.observe(exportButton));

		dbc.bindValue(selectObservableValue, BeanProperties.value("apply")
				.observe(wizardBean));

		// Bind fields
		dbc.bindValue(WidgetProperties.enabled()
				.observe(applyButton),
						BeanProperties.value("applyEnabled")
				.observe(wizardBean));
		dbc.bindValue(WidgetProperties.enabled()
				.observe(exportButton),
						BeanProperties.value("exportEnabled")
				.observe(wizardBean));
		dbc.bindValue(WidgetProperties.enabled()
				.observe(setKEKButton),
						BeanProperties.value("setKEKEnabled")
				.observe(wizardBean));
		dbc.bindValue(WidgetProperties.buttonSelection()
				.observe(setKEKButton),
						BeanProperties.value("setKEKSelected")
				.observe(wizardBean));
		dbc.bindValue(WidgetProperties.enabled()
				.observe(signButton),
						BeanProperties.value("signConfigurationEnabled")
				.observe(wizardBean));
		dbc.bindValue(WidgetProperties.buttonSelection()
				.observe(signButton),
						BeanProperties.value("signConfigurationSelected")
				.observe(wizardBean));

		// Ties the combo's selection to resetHelperBinaries, so the bean changes made in
		// updateHelperBinariesSelection show up as the selected entry.
		dbc.bindValue(ViewerProperties.singleSelection()
				.observe(helperBinariesComboViewer),
						BeanProperties.value("resetHelperBinaries")
						.observe(wizardBean));
		dbc.bindValue(WidgetProperties.enabled()
				.observe(helperBinariesComboViewer.getCombo()),
						BeanProperties.value("resetHelperBinariesEnabled")
				.observe(wizardBean));
		dbc.bindValue(WidgetProperties.enabled()
				.observe(manageHelperBinariesButton),
						BeanProperties.value("resetHelperBinariesEnabled")
				.observe(wizardBean));
		// Shows the "resetHelperBinaries" validation status as a decoration beside the combo,
		// which is why validate sets an empty page message for a failed version check.
		ValidationStatusDecoration.create(
				wizardBean.getValidationStatusObservableValue("resetHelperBinaries"),
				helperBinariesComboViewer.getCombo(),
				SWT.CENTER | SWT.LEFT,
				1);
		
	}

}
