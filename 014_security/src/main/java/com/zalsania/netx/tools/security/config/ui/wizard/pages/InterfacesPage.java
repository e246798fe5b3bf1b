/*
 * A wizard page where the user picks a mode, a chip type, a helper binaries collection and a
 * detected device interface, all stored in the shared ConfigWizardBean through data binding and
 * bean listeners. In the two connect modes, leaving the page is vetoed until a chain of background
 * runnables has identified the device, its secure boot mode, its security info pages and its
 * unique ID, and until the decoded protection flags pass two checks. When the dialog then shows
 * the security settings or import page, the page checks the settings read from the device and may
 * offer a reset, which writes compiled, signed or default settings back and returns to the first
 * page. A rescan button, the F5 key, or the page becoming visible fills the interface table, while
 * a change of mode or helper binaries clears every value read from the device.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.pages;

import com.zalsania.netx.cdt.shared.controls.decoration.ZalsaniaControlDecoration;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields.HelperBinariesDialog;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.config.model.InfoPage;
import com.zalsania.netx.tools.security.config.model.InfoPageApp;
import com.zalsania.netx.tools.security.config.model.InfoPageCal;
import com.zalsania.netx.tools.security.config.model.InfoPageCom;
import com.zalsania.netx.tools.security.config.model.ProtectionOptionsFlags;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizard;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizardBean;
import com.zalsania.netx.tools.security.config.ui.wizard.SecurityLevel;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsApp;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsCom;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsMapper;
import com.zalsania.netx.tools.security.config.ui.wizard.WizardMode;
import com.zalsania.netx.tools.security.config.ui.wizard.controls.dialogs.ResetSIPDialog;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ApplyUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.CheckHelperVersionRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.CompileUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.DetectDeviceRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.DetectFlasherVersionRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.DetectInterfacesRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.DetectSecureBootModeRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ReadSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ReadUIDRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.SignUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.WriteWFPRunnable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * Registers itself with the wizard dialog as both a page-changing and a page-changed listener.
 * This lets it veto leaving this page and react when a later page appears.
 */
public class InterfacesPage extends WizardPage implements IPageChangingListener, IPageChangedListener {
	private static final String PAGE_ID = "Interfaces_Page"; //$NON-NLS-1$
	/**
	 * Number of table rows the interface table is sized for. The height hint is the header height
	 * plus this many item heights.
	 */
	private static final int TABLE_NUM_LINES = 8;

	// DPI-dependent settings
	private static final int TABLE_NAME_COLUMN_WIDTH_HINT = DPIUtil.scale(300);
	/**
	 * Scaled through DPIUtil so these minimum widths follow the display scaling. They are used as
	 * minimum column widths in createColumns and as the helper binaries combo width hint.
	 */
	private static final int TABLE_TYPE_COLUMN_WIDTH_HINT = DPIUtil.scale(150);
	private static final int HELPER_BINARIES_COMBO_WIDTH_HINT = DPIUtil.scale(217);

	/**
	 * The wizard, its bean, the flasher and the image signer are taken once in the constructor and
	 * shared by every runnable this page starts.
	 */
	private final ConfigWizard wizard;
	private final ConfigWizardBean wizardBean;
	private final IFlasher flasher;
	private final IHBootImageSign hbootImageSign;

	// Controls
	private Button connectApplyExportButton;
	/**
	 * The three mode radio buttons are bound to the bean's wizardMode through a
	 * SelectObservableValue. They also drive which other controls are enabled.
	 */
	private Button connectImportApplyButton;
	private Button createExportButton;
	private ComboViewer chipTypesComboViewer;
	private ComboViewer helperBinariesComboViewer;
	/**
	 * Input is bound to the bean's detectedInterfaces, and its single selection is bound two-way
	 * to selectedInterface.
	 */
	private TableViewer interfacesTableViewer;

	/** Only used for automatically rescanning when pressing the F5 key. */
	private Listener rescanKeyListener;
	
	/**
	 * Ensures pageChanged offers a reset at most once per probe, so declining does not re-prompt
	 * on every page change. handlePageChanging sets it back to false before each new probe.
	 */
	private boolean doNotPromptResetAgain = false;

	/**
	 * Creates the page.
	 */
	public InterfacesPage(ConfigWizard wizard) {
		// The page starts incomplete; isComplete decides later, through the bean listeners
		// registered below.
		super(PAGE_ID, "Select Device", SecurityPlugin.WIZARD_NETX90_ICON); //$NON-NLS-1$
		setPageComplete(false);
		this.wizard = wizard;
		this.wizardBean = wizard.getWizardBean();
		this.flasher = wizard.getFlasher();
		this.hbootImageSign = wizard.getHBootImageSign();
		// Starts on the flasher's chip type with id 0, which the chip type combo labels "-- Auto
		// Detect --".
		wizardBean.setChipType(flasher.getChipType(0));
		// Selecting an interface or a chip type only re-evaluates completeness, and it keeps the
		// values read from the device.
		wizardBean.addPropertyChangeListener("selectedInterface", e -> setPageComplete(isComplete())); //$NON-NLS-1$
		wizardBean.addPropertyChangeListener("chipType", e -> setPageComplete(isComplete())); //$NON-NLS-1$
		// A change of mode or helper binaries invalidates everything read from a device, so
		// updatePageContent clears it.
		wizardBean.addPropertyChangeListener("wizardMode", e -> updatePageContent()); //$NON-NLS-1$
		wizardBean.addPropertyChangeListener("helperBinaries", e -> updatePageContent()); //$NON-NLS-1$
		// Both listeners stay on the dialog for the page's lifetime and are removed in dispose.
		this.wizard.getDialog().addPageChangingListener(this);
		this.wizard.getDialog().addPageChangedListener(this);
	}

	@Override
	public void handlePageChanging(PageChangingEvent e) {
		// Acts only when leaving this page in a connect mode, and only if the selected interface
		// differs from the one last probed successfully. Going back and forth with the same
		// selection therefore does not probe the device again.
		if (!isInterfacesPage() || isCreateExportMode() || isSelectedInterfaceSameAsDetected()) {
			return;
		}
		
		// Vetoed by default: every early return below keeps the user on this page, and only the
		// final success branch sets doit back to true.
		e.doit = false;
		
		// Only JTAG and UART interfaces can be probed; any other type shows an information dialog
		// and stays on the page.
		if (!isInterfaceSupported()) {
			showUnsupportedInterfaceDialog();
			return;
		}

		// Bean state is reset before probing, so a failure partway through cannot leave settings
		// or an ID from a previously probed device.
		wizardBean.setChipType(flasher.getChipType(0));
		wizardBean.setSecureBootMode(IFlasher.SecureBootMode.SECURE_BOOT_DISABLED);
		wizardBean.setSecuritySettingsCom(new SecuritySettingsCom());
		wizardBean.setSecuritySettingsApp(new SecuritySettingsApp());
		wizardBean.setUniqueID(new byte[12]);
		wizardBean.setDetectedInterface(null);
		// A new probe may again trigger the reset prompts in pageChanged.
		doNotPromptResetAgain = false;
		
		// Run the detect device runnable
		DetectDeviceRunnable detectDeviceRunnable = runDetectDeviceRunnable();
		// Null means the runnable failed (logged) or was cancelled (message printed); either way
		// the page stays.
		if (detectDeviceRunnable == null) {
			return;
		}
		
		Device device = detectDeviceRunnable.getDetectedDevice();
		// Chip ids 14 and 17 both collapse to chip type 14, 18 is kept, and any other id aborts.
		// For example, a device reporting 17 gets chip type 14, so getNetXTypeSign later returns
		// NETX90_REV1.
		switch (device.getChipType().getId()) {
			case 14:
			case 17:
				wizardBean.setChipType(flasher.getChipType(14));
				break;
			
			case 18:
				wizardBean.setChipType(flasher.getChipType(18));
				break;
				
			default:
				printMessage("<err>The selected device is not supported!</err> Please select a supported device.");
				return;
		}

		// Run the detect secure boot mode runnable
		DetectSecureBootModeRunnable detectSecureBootModeRunnable = runDetectSecureBootModeRunnable();
		if (detectSecureBootModeRunnable == null) {
			return;
		}
		
		IFlasher.SecureBootMode secureBootMode = detectSecureBootModeRunnable.getMode();
		// With secure boot enabled, the probe continues only if the selected helper binaries
		// folder is not the flasher's default folder.
		if (secureBootMode == IFlasher.SecureBootMode.SECURE_BOOT_ENABLED) {
			printMessage("<ok>Done!</ok> Secure boot mode is <i>enabled</i>.");
			if (!areSignedHelperBinariesSelected()) {
				printMessage("<err>The selected helper binaries are not signed while the device is in secure boot mode.</err>");
				return;
			}
		} else {
			printMessage("<ok>Done!</ok> Secure boot mode is <i>disabled</i>.");
		}

		// Run the read SIP runnable
		ReadSIPRunnable sipRunnable = runReadSIPRunnable();
		if (sipRunnable == null) {
			return;
		}
		
		// Raw page bytes are wrapped as info pages, then mapped into settings objects. The later
		// settings and import pages read these from the bean.
		InfoPageCom infoPageCom = new InfoPageCom(sipRunnable.getInfoPageComBytes());
		InfoPageApp infoPageApp = new InfoPageApp(sipRunnable.getInfoPageAppBytes());
		
		SecuritySettingsMapper mapper = wizard.getMapper();
		SecuritySettingsCom settingsCom = mapper.map(infoPageCom);
		SecuritySettingsApp settingsApp = mapper.map(infoPageApp);
		wizardBean.setSecuritySettingsCom(settingsCom);
		wizardBean.setSecuritySettingsApp(settingsApp);

		// Run the read UID runnable
		ReadUIDRunnable uidRunnable = runReadUIDRunnable();
		if (uidRunnable == null) {
			return;
		}
		
		// Stored for use when resetSecuritySettings signs a USIP against this device.
		wizardBean.setUniqueID(uidRunnable.getUniqueID());
		
		// Parse the protection options flags
		Field protectionOptionsFieldCom = infoPageCom.getField("tProtectionOptions.usProtectionOptionsFlags"); //$NON-NLS-1$
		DataTypeFlags protectionOptionsDataTypeCom = new DataTypeFlags(ProtectionOptionsFlags.Communication.values(), protectionOptionsFieldCom.getDataType().getByteSize());
		Set<ProtectionOptionsFlags.Communication> protectionOptionsFlagsCom = Arrays.stream(protectionOptionsDataTypeCom.getFlags((Long)infoPageCom.getValue(protectionOptionsFieldCom)))
				.map(ProtectionOptionsFlags.Communication.class::cast)
				.collect(Collectors.toSet());

		Field protectionOptionsFieldApp = infoPageApp.getField("tProtectionOptions.usProtectionOptionsFlags"); //$NON-NLS-1$
		DataTypeFlags protectionOptionsDataTypeApp = new DataTypeFlags(ProtectionOptionsFlags.Application.values(), protectionOptionsFieldApp.getDataType().getByteSize());
		Set<ProtectionOptionsFlags.Application> protectionOptionsFlagsApp = Arrays.stream(protectionOptionsDataTypeApp.getFlags((Long)infoPageApp.getValue(protectionOptionsFieldApp)))
				.map(ProtectionOptionsFlags.Application.class::cast)
				.collect(Collectors.toSet());

		// Check that the secure boot related flags are set correctly
		if ((protectionOptionsFlagsCom.contains(ProtectionOptionsFlags.Communication.SECURITY_LEVEL_1)
				&& !protectionOptionsFlagsCom.contains(ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE))
			|| (protectionOptionsFlagsApp.contains(ProtectionOptionsFlags.Application.SECURITY_LEVEL_1)
				&& !protectionOptionsFlagsApp.contains(ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE))) {
			printMessage("<err>Security level Authenticate is enabled, while the device secure boot mode is disabled.</err>"); //$NON-NLS-1$
			promptAndResetSecuritySettings(settingsCom, settingsApp);
			return;
		}

		// Check that the protection options flags are valid
		if ((protectionOptionsFlagsCom.contains(ProtectionOptionsFlags.Communication.COPY_COM_LOWER_PART_TO_INTRAM)
				&& protectionOptionsFlagsCom.contains(ProtectionOptionsFlags.Communication.COPY_COM_UPPER_PART_TO_INTRAM)
				|| !protectionOptionsFlagsCom.contains(ProtectionOptionsFlags.Communication.SECURE_BOOT_VIA_SIGNATURE))
			&& (protectionOptionsFlagsApp.contains(ProtectionOptionsFlags.Application.COPY_APP_LOWER_PART_TO_INTRAM)
				&& protectionOptionsFlagsApp.contains(ProtectionOptionsFlags.Application.COPY_APP_UPPER_PART_TO_INTRAM)
				|| !protectionOptionsFlagsApp.contains(ProtectionOptionsFlags.Application.SECURE_BOOT_VIA_SIGNATURE))) {
			// This is the only path that lets the page change. Recording the detected interface
			// makes the next change with the same selection skip probing.
			e.doit = true;
			wizardBean.setDetectedInterface(wizardBean.getSelectedInterface());
		} else {
			// Even after a reset the page stays and the detected interface stays null, so the next
			// attempt probes the updated device again.
			printMessage("<err>Flags COPY_*_PART_TO_INTRAM are not set, while the device is in secure boot mode.</err>"); //$NON-NLS-1$
			promptAndResetSecuritySettings(settingsCom, settingsApp);
		}
	}

	@Override
	public void pageChanged(PageChangedEvent e) {
		// Runs only on arrival at the security settings or import page, and never in CREATE_EXPORT
		// mode, where no device was read.
		if (!(isSecuritySettingsPage() || isImportPage()) || isCreateExportMode()) {
			return;
		}
		
		SecuritySettingsCom settingsCom = wizardBean.getSecuritySettingsCom();
		SecuritySettingsApp settingsApp = wizardBean.getSecuritySettingsApp();
		
		// An immutable level on either side without SIP protection on the communication side
		// offers a SIP reset. The once-flag is set before prompting, so a Cancel is not asked
		// again until the next probe.
		if (isImmutableLevelEnabled(settingsCom, settingsApp) && !isSIPProtectionEnabled(settingsCom) && !doNotPromptResetAgain) {
			doNotPromptResetAgain = true;
			if (promptAndResetSIP()) {
				// When the user chose Reset, the wizard returns to the start and forgets the
				// detected interface, so leaving this page probes the device again.
				wizard.getDialog().moveToFirstPage();
				wizardBean.setDetectedInterface(null);
			}
		} else if (!areUIFieldsEqual(settingsCom, settingsApp) && !doNotPromptResetAgain) {
			printMessage("<err>Security settings on the communication and application sides are not the same.</err>");
			doNotPromptResetAgain = true;
			if (promptAndResetSecuritySettings(settingsCom, settingsApp)) {
				wizard.getDialog().moveToFirstPage();
				wizardBean.setDetectedInterface(null);
			}
		}
	}

	/**
	 * Runs forked and cancelable. The version is stored only on success, so a failure leaves it
	 * null and setVisible tries again the next time the page is shown.
	 */
	private void detectFlasherVersion() {
		try {
			DetectFlasherVersionRunnable runnable = new DetectFlasherVersionRunnable(flasher, wizard.getMessagePrintService());
			getContainer().run(true, true, runnable);
			wizardBean.setFlasherVersion(runnable.getFlasherVersion());
		} catch (InvocationTargetException e) {
			SecurityPlugin.log("Could not detect flasher version", e.getCause());
		} catch (InterruptedException e) {
			printRunnableCancelledMessage();
		}
	}
	
	private void detectInterfaces() {
		// Deferred to the UI event loop. Clearing the list and the detected interface first
		// empties the table and forces a new probe on the next page change.
		Display.getDefault().asyncExec(() -> {
			try {
				wizardBean.setDetectedInterfaces(Collections.emptyList());
				wizardBean.setDetectedInterface(null);
				DetectInterfacesRunnable runnable = new DetectInterfacesRunnable(flasher, wizard.getMessagePrintService());
				// The result is read only after run returns. An error or cancel leaves the list
				// empty, and setVisible then rescans on the next show.
				getContainer().run(true, true, runnable);
				wizardBean.setDetectedInterfaces(runnable.getDetectedInterfaces());
			} catch (InvocationTargetException e) {
				SecurityPlugin.log("An error occurred while detecting device interfaces", e.getCause());
			} catch (InterruptedException e) {
				printRunnableCancelledMessage();
			}
		});
	}
	
	/**
	 * The run helpers share one shape: build the runnable for the selected interface with the
	 * helper binaries folder, run it forked and cancelable, and return it so the caller can read
	 * results. They return null on error (logged with the cause) or on cancel (message printed),
	 * and the caller aborts on null.
	 */
	private DetectDeviceRunnable runDetectDeviceRunnable() {
		try {
			DetectDeviceRunnable detectRunnable = new DetectDeviceRunnable(flasher, wizardBean.getSelectedInterface(), wizard.getMessagePrintService());
			// The helper binaries location from the bean is required here; a null collection is
			// excluded by isComplete before the page can be left.
			detectRunnable.secFolder(new File(wizardBean.getHelperBinaries().getLocation()));
			getContainer().run(true, true, detectRunnable);
			return detectRunnable;
		} catch (InvocationTargetException e) {
			SecurityPlugin.log("An error occurred while identifying device", e.getCause());
			return null;
		} catch (InterruptedException e) {
			printRunnableCancelledMessage();
			return null;
		}
	}

	private ReadSIPRunnable runReadSIPRunnable() {
		try {
			ReadSIPRunnable sipRunnable = new ReadSIPRunnable(flasher, wizardBean.getSelectedInterface(), wizard.getMessagePrintService());
			sipRunnable.secFolder(new File(wizardBean.getHelperBinaries().getLocation()));
			getContainer().run(true, true, sipRunnable);
			return sipRunnable;
		} catch (InvocationTargetException e) {
			SecurityPlugin.log("An error occurred while reading device security settings", e.getCause());
			return null;
		} catch (InterruptedException e) {
			printRunnableCancelledMessage();
			return null;
		}
	}

	private ReadUIDRunnable runReadUIDRunnable() {
		try {
			ReadUIDRunnable uidRunnable = new ReadUIDRunnable(flasher, wizardBean.getSelectedInterface(), wizard.getMessagePrintService());
			uidRunnable.secFolder(new File(wizardBean.getHelperBinaries().getLocation()));
			getContainer().run(true, true, uidRunnable);
			return uidRunnable;
		} catch (InvocationTargetException e) {
			SecurityPlugin.log("An error occurred while reading device unique ID", e.getCause());
			return null;
		} catch (InterruptedException e) {
			printRunnableCancelledMessage();
			return null;
		}
	}

	private DetectSecureBootModeRunnable runDetectSecureBootModeRunnable() {
		try {
			// Same pattern as the other run helpers, except that the helper binaries folder goes
			// to the constructor instead of secFolder.
			DetectSecureBootModeRunnable detectRunnable = new DetectSecureBootModeRunnable(flasher, wizardBean.getSelectedInterface(), new File(wizardBean.getHelperBinaries().getLocation()), wizard.getMessagePrintService());
			getContainer().run(true, true, detectRunnable);
			return detectRunnable;
		} catch (InvocationTargetException e) {
			SecurityPlugin.log("An error occurred while detecting the secure boot mode", e.getCause());
			return null;
		} catch (InterruptedException e) {
			printRunnableCancelledMessage();
			return null;
		}
	}

	/**
	 * Checks the folder of the collection passed in rather than the bean's value, because the
	 * selection listener calls it with the collection the combo has just selected.
	 */
	private CheckHelperVersionRunnable runCheckHelperVersionRunnable(HelperBinaries helperBinaries) {
		try {
			CheckHelperVersionRunnable checkHelperVersionRunnable = new CheckHelperVersionRunnable(flasher, new File(helperBinaries.getLocation()), wizard.getMessagePrintService());
			getContainer().run(true, true, checkHelperVersionRunnable);
			return checkHelperVersionRunnable;
		} catch (InvocationTargetException e) {
			SecurityPlugin.log("An error occurred while checking helper binaries version", e.getCause());
			return null;
		} catch (InterruptedException e) {
			printRunnableCancelledMessage();
			return null;
		}
	}
	
	/**
	 * Writes default settings to the application side first and then to the communication side.
	 * For each side it compiles a USIP into a temp file, signs it with that side's private master
	 * key when the side's old level was Authenticate, and applies it. Keys and anchor are carried
	 * over only where both sides agree.
	 */
	private void resetSecuritySettings(File appPrivateMasterKey, File comPrivateMasterKey) {
		DeviceInterface deviceInterface = wizardBean.getSelectedInterface();
		SecuritySettingsCom settingsCom = wizardBean.getSecuritySettingsCom();
		SecuritySettingsApp settingsApp = wizardBean.getSecuritySettingsApp();
		
		PublicKey firmwareKey = null;
		PublicKey masterKey = null;
		// Fallback anchor of 16 bytes of 0xff, used when the two sides' anchors differ. Differing
		// keys fall back to null.
		byte[] anchor = new byte[16];
		Arrays.fill(anchor, (byte)0xff);

		try {
			printMessage("Resetting device security settings..."); //$NON-NLS-1$
			
			// Keep the existing settings that are equal on the communication and application sides
			if (Objects.equals(settingsCom.getFirmwareKey(), settingsApp.getFirmwareKey())) {
				firmwareKey = settingsCom.getFirmwareKey();
			}
			if (Objects.equals(settingsCom.getMasterKey(), settingsApp.getMasterKey())) {
				masterKey = settingsCom.getMasterKey();
			}
			if (Arrays.equals(settingsCom.getAnchor(), settingsApp.getAnchor())) {
				anchor = settingsCom.getAnchor();
			}

			// Application side
			File usip;
			CompileUSIPRunnable compileRunnable;
			SignUSIPRunnable signRunnable;
			ApplyUSIPRunnable applyRunnable;
			SecurityLevel securityLevel;

			// The old level is read before the settings are replaced, because it decides whether
			// the new USIP must be signed for the device to accept it.
			securityLevel = settingsApp.getSecurityLevel();
			// Temp file in the plugin's state location; this method does not delete it.
			usip = File.createTempFile("reset_security_settings_app", ".usp", SecurityPlugin.getDefault().getStateLocation().toFile()); //$NON-NLS-1$ //$NON-NLS-2$

			settingsApp = new SecuritySettingsApp();
			settingsApp.setFirmwareKey(firmwareKey);
			settingsApp.setMasterKey(masterKey);
			settingsApp.setAnchor(anchor);

			SecuritySettingsMapper mapper = wizard.getMapper();
			// APP_FIELDS_IDS limits compilation to application-side fields, and output goes to
			// IMessagePrintService.NULL so the console stays quiet.
			compileRunnable = new CompileUSIPRunnable(wizard.newHBootCompiler(), mapper, wizardBean.getChipType(), settingsApp, ConfigWizard.APP_FIELDS_IDS, usip, IMessagePrintService.NULL);
			getContainer().run(true, true, compileRunnable);
			if (securityLevel == SecurityLevel.SECURITY_LEVEL_AUTHENTICATE) {
				signRunnable = new SignUSIPRunnable(hbootImageSign, getNetXTypeSign(), appPrivateMasterKey, wizardBean.getUniqueID(), usip, IMessagePrintService.NULL);
				getContainer().run(true, true, signRunnable);
			}
			applyRunnable = new ApplyUSIPRunnable(flasher, deviceInterface, usip, IMessagePrintService.NULL);
			applyRunnable.secFolder(new File(wizardBean.getHelperBinaries().getLocation()));
			// Only the application-side apply also sets resetFolder; the communication-side apply
			// below sets only secFolder.
			applyRunnable.resetFolder(new File(wizardBean.getHelperBinaries().getLocation()));
			getContainer().run(true, true, applyRunnable);

			// Communication side
			securityLevel = settingsCom.getSecurityLevel();
			usip = File.createTempFile("reset_security_settings_com", ".usp", SecurityPlugin.getDefault().getStateLocation().toFile()); //$NON-NLS-1$ //$NON-NLS-2$

			settingsCom = new SecuritySettingsCom();
			settingsCom.setFirmwareKey(firmwareKey);
			settingsCom.setMasterKey(masterKey);
			settingsCom.setAnchor(anchor);

			// The same mapper is reused with the communication field ids and the communication
			// private key.
			compileRunnable = new CompileUSIPRunnable(wizard.newHBootCompiler(), mapper, wizardBean.getChipType(), settingsCom, ConfigWizard.COM_FIELDS_IDS, usip, IMessagePrintService.NULL);
			getContainer().run(true, true, compileRunnable); 
			if (securityLevel == SecurityLevel.SECURITY_LEVEL_AUTHENTICATE) {
				signRunnable = new SignUSIPRunnable(hbootImageSign, getNetXTypeSign(), comPrivateMasterKey, wizardBean.getUniqueID(), usip, IMessagePrintService.NULL);
				getContainer().run(true, true, signRunnable);
			}
			applyRunnable = new ApplyUSIPRunnable(flasher, deviceInterface, usip, IMessagePrintService.NULL);
			applyRunnable.secFolder(new File(wizardBean.getHelperBinaries().getLocation()));
			getContainer().run(true, true, applyRunnable);
			
			printMessage("<ok>Done!</ok> Device security settings have been reset successfully."); //$NON-NLS-1$
		} catch (InvocationTargetException | IllegalStateException | IOException e) {
			SecurityPlugin.log("An error occurred while resetting device security settings", e instanceof InvocationTargetException ? e.getCause() : e);
			printMessage("<err>Failed to reset device security settings.</err> See console for more details."); //$NON-NLS-1$
		} catch (InterruptedException e) {
			printRunnableCancelledMessage();
		}
	}
	
	/**
	 * Reads the calibration info page, overwrites the security info pages with the bundled default
	 * archive, then writes back the application-side temperature diode data taken from the
	 * calibration page.
	 */
	private void resetSIP() {
		try {
			printMessage("Resetting device security settings..."); //$NON-NLS-1$
			
			DeviceInterface deviceInterface = wizardBean.getSelectedInterface();

			// Read the calibration info page to keep its temperature diode data
			ReadSIPRunnable sipRunnable = new ReadSIPRunnable(flasher, deviceInterface, IMessagePrintService.NULL);
			// The calibration page must be read before the default archive is written, because its
			// temperature diode bytes are needed afterwards.
			sipRunnable.readCal(true);
			sipRunnable.secFolder(new File(wizardBean.getHelperBinaries().getLocation()));
			getContainer().run(true, true, sipRunnable);			
			
			// Write the default security info pages
			InfoPageCal settingsCal = new InfoPageCal(sipRunnable.getInfoPageCalBytes());
			// The archive comes from the plugin's resources, resolved to an absolute file for the
			// flasher.
			File wfpArchive = SecurityPlugin.getFile("/resources/defaultSIPs_netx90_rev2.wfp").getAbsoluteFile(); //$NON-NLS-1$
			WriteWFPRunnable wfpRunnable = new WriteWFPRunnable(flasher, deviceInterface, wfpArchive, IMessagePrintService.NULL);
			wfpRunnable.secFolder(new File(wizardBean.getHelperBinaries().getLocation()));			
			getContainer().run(true, true, wfpRunnable);

			// Restore the application side temperature diode data
			File usip = File.createTempFile("restore_calibration_data_app", ".usp", SecurityPlugin.getDefault().getStateLocation().toFile()); //$NON-NLS-1$ //$NON-NLS-2$
			
			SecuritySettingsApp settings = new SecuritySettingsApp();
			// Only the temperature diode fields are set and compiled, so this USIP restores that
			// data and nothing else.
			settings.setTempDiode(getTempDiodeData(settingsCal, ConfigWizard.APP_TEMP_DIODE_FIELDS_IDS));
			
			SecuritySettingsMapper mapper = wizard.getMapper();
			CompileUSIPRunnable compileRunnable = new CompileUSIPRunnable(wizard.newHBootCompiler(), mapper, wizardBean.getChipType(), settings, ConfigWizard.APP_TEMP_DIODE_FIELDS_IDS, usip, IMessagePrintService.NULL);
			getContainer().run(true, true, compileRunnable);
			ApplyUSIPRunnable applyRunnable = new ApplyUSIPRunnable(flasher, deviceInterface, usip, IMessagePrintService.NULL);
			applyRunnable.secFolder(new File(wizardBean.getHelperBinaries().getLocation()));
			getContainer().run(true, true, applyRunnable);

			printMessage("<ok>Done!</ok> Device security settings have been reset successfully."); //$NON-NLS-1$
		} catch (InvocationTargetException | IOException e) {
			SecurityPlugin.log("An error occurred while resetting device security settings", e instanceof InvocationTargetException ? e.getCause() : e);
			printMessage("<err>Failed to reset device security settings.</err> See console for more details."); //$NON-NLS-1$
		} catch (InterruptedException e) {
			printRunnableCancelledMessage();
		}
	}

	/**
	 * Concatenates the bytes of each listed field in list order. For example, fields of 2 and 4
	 * bytes yield a 6-byte array, and an empty list yields an empty array.
	 */
	private byte[] getTempDiodeData(InfoPage page, List<String> tempDiodeFieldsIds) {
		byte[] tempDiodeData = new byte[0];
		
		for (String fieldId : tempDiodeFieldsIds) {
			tempDiodeData = ArrayUtils.addAll(tempDiodeData, page.getBytes(page.getField(fieldId)));
		}
		
		return tempDiodeData;
	}
	
	/**
	 * Any collection whose location differs from the flasher's default helper binaries directory
	 * counts as signed.
	 */
	private boolean areSignedHelperBinariesSelected() {
		return !FlashPlugin.getDefault().getFlasherHelperBinariesDir().equals(new File(wizardBean.getHelperBinaries().getLocation()));
	}
	
	private boolean isInterfacesPage() {
		return wizard.getDialog().getCurrentPage() instanceof InterfacesPage;
	}
	
	private boolean isSecuritySettingsPage() {
		return wizard.getDialog().getCurrentPage() instanceof SecuritySettingsPage;
	}
	
	private boolean isImportPage() {
		return wizard.getDialog().getCurrentPage() instanceof ImportPage;
	}
	
	private boolean isCreateExportMode() {
		if (wizardBean.getWizardMode() == WizardMode.CREATE_EXPORT) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A null detected interface, after a reset, a rescan or a mode change, makes this false and
	 * forces a fresh probe.
	 */
	private boolean isSelectedInterfaceSameAsDetected() {
		return wizardBean.getSelectedInterface().equals(wizardBean.getDetectedInterface());
	}
	
	/**
	 * The interface type string must match romloader_jtag or romloader_uart, ignoring case.
	 */
	private boolean isInterfaceSupported() {
		if (!isJTAG(wizardBean.getSelectedInterface()) && !isUART(wizardBean.getSelectedInterface())) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * True when either side is at the immutable level.
	 */
	private boolean isImmutableLevelEnabled(SecuritySettingsCom settingsCom, SecuritySettingsApp settingsApp) {
		if (settingsCom.getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_IMMUTABLE && settingsApp.getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_IMMUTABLE) {
			return false;
		}
		
		return true;
	}
	
	private boolean isSIPProtectionEnabled(SecuritySettingsCom settingsCom) {
		return settingsCom.getSipProtectionEnabled();
	}
	
	private boolean areUIFieldsEqual(SecuritySettingsCom settingsCom, SecuritySettingsApp settingsApp) {
		return wizard.areUIFieldsEqual(settingsCom, settingsApp);
	}
	
	private void showUnsupportedInterfaceDialog() {
		MessageDialog.openInformation(getShell(), "Device Interface", "The selected interface is not currently supported.");
	}
	
	/**
	 * Button index 0 is Reset, and any other result, including closing the dialog, returns false.
	 * True is returned once resetSIP has run, even if it reported a failure.
	 */
	private boolean promptAndResetSIP() {
		String message = "The security settings on the selected device are locked, but they can be reset as long as the protection cookie is not set.\n\nWould you like to reset the security settings to their defaults?";
		MessageDialog dialog = new MessageDialog(getShell(), "Reset Security Settings", null, message, MessageDialog.CONFIRM, new String[] {"Reset", IDialogConstants.CANCEL_LABEL}, 0);
		if (dialog.open() != 0) {
			return false;
		}
		
		resetSIP();
		return true;
	}
	
	/**
	 * A side's public master key goes to the dialog only when that side is at Authenticate. The
	 * dialog returns the matching private keys, which resetSecuritySettings uses for signing.
	 */
	private boolean promptAndResetSecuritySettings(SecuritySettingsCom settingsCom, SecuritySettingsApp settingsApp) {
		PublicKey masterKeyCom = settingsCom.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_AUTHENTICATE ? settingsCom.getMasterKey() : null;
		PublicKey masterKeyApp = settingsApp.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_AUTHENTICATE ? settingsApp.getMasterKey() : null;
		
		ResetSIPDialog dialog = new ResetSIPDialog(getShell(), "Reset Security Settings", "The security settings on the selected device are unsupported.\n\nWould you like to reset the security settings to their defaults?", masterKeyCom, masterKeyApp);
		if (dialog.open() != 0) {
			return false;
		}
		
		resetSecuritySettings(dialog.getAppPrivateMasterKey(), dialog.getComPrivateMasterKey());
		return true;
	}
	
	private void printMessage(String message) {
		wizard.getMessagePrintService().printMessage(message);
	}
	
	private void printRunnableCancelledMessage() {
		printMessage("Cancelled.");
	}	

	/**
	 * Public and static so other wizard code can classify an interface by its type string.
	 */
	public static boolean isJTAG(DeviceInterface deviceInterface) {
		return deviceInterface.getType().equalsIgnoreCase("romloader_jtag"); //$NON-NLS-1$
	}

	public static boolean isUART(DeviceInterface deviceInterface) {
		return deviceInterface.getType().equalsIgnoreCase("romloader_uart"); //$NON-NLS-1$
	}

	/**
	 * Returns null when no chip type is set or its id is unmapped; ids 14 and 17 map to REV1 and
	 * 18 maps to REV2.
	 */
	private NetXTypeSign getNetXTypeSign() {
		if (wizardBean.getChipType() == null) {
			return null;
		}
		
		switch (wizardBean.getChipType().getId()) {
			case 14:
			case 17:
				return NetXTypeSign.NETX90_REV1;
				
			case 18:
				return NetXTypeSign.NETX90_REV2;
				
			default:
				return null;
		}
	}

	/**
	 * Clears all device-derived values, then keeps the shared chip type list consistent with the
	 * mode. The contains checks prevent the auto-detect entry from being added twice or removed
	 * when absent.
	 */
	private void updatePageContent() {
		wizardBean.setSecureBootMode(IFlasher.SecureBootMode.SECURE_BOOT_DISABLED);
		wizardBean.setSecuritySettingsCom(new SecuritySettingsCom());
		wizardBean.setSecuritySettingsApp(new SecuritySettingsApp());
		wizardBean.setUniqueID(new byte[12]);
		wizardBean.setDetectedInterface(null);
		
		if (wizardBean.getWizardMode() == WizardMode.CREATE_EXPORT) {
			// We can't use auto detection if no device is connected
			if (wizard.getChipTypes().contains(flasher.getChipType(0))) {
				wizard.getChipTypes().remove(flasher.getChipType(0));
			}
			
			// Without a device the user must pick a concrete chip type, and isComplete stays false
			// until they do.
			wizardBean.setChipType(null);
		} else {
			// We always use auto detection when a device is connected
			if (!wizard.getChipTypes().contains(flasher.getChipType(0))) {
				wizard.getChipTypes().add(flasher.getChipType(0));
			}
			
			wizardBean.setChipType(flasher.getChipType(0));
		}
		
		setPageComplete(isComplete());
	}
	
	@Override
	public void dispose() {
		removeRescanKeyListener();
		wizard.getDialog().removePageChangingListener(this);
		wizard.getDialog().removePageChangedListener(this);
		super.dispose();
	}

	/**
	 * Creates the page contents.
	 */
	@Override
	public void createControl(Composite parent) {
		// A vertically scrolling wrapper; its minimum size is set from the container's preferred
		// size at the end of createControl.
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL);
		sc.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		sc.setLayout(GridLayoutFactory.fillDefaults().create());
		setControl(sc);

		Composite container = new Composite(sc, SWT.NONE);
		// Three columns: radios, the table label, the table and the rescan button each span all
		// three.
		container.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).create());
		
		connectApplyExportButton = new Button(container, SWT.RADIO);
		connectApplyExportButton.setText(WizardMode.CONNECT_APPLY_EXPORT.getName());
		connectApplyExportButton.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());

		connectImportApplyButton = new Button(container, SWT.RADIO);
		connectImportApplyButton.setText(WizardMode.CONNECT_IMPORT_APPLY.getName());
		connectImportApplyButton.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());
		
		createExportButton = new Button(container, SWT.RADIO);
		createExportButton.setText(WizardMode.CREATE_EXPORT.getName());
		createExportButton.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());
		
		Label chipTypeLabel = new Label(container, SWT.NONE);
		chipTypeLabel.setText("Target Chip Type");
		chipTypeLabel.setLayoutData(GridDataFactory.fillDefaults().indent(0, 10).create());
		
		Label helperBinariesLabel = new Label(container, SWT.NONE);
		helperBinariesLabel.setText("Helper Binaries");
		helperBinariesLabel.setLayoutData(GridDataFactory.swtDefaults().indent(5, 10).grab(true, false).span(2, 1).create());

		// An info icon beside the label; its text explains when signed helper binaries are needed.
		ZalsaniaControlDecoration helperBinariesDecoration = new ZalsaniaControlDecoration(helperBinariesLabel, SWT.RIGHT | SWT.CENTER, container);
		helperBinariesDecoration.setImage(SecurityPlugin.getImage("icons/info.gif")); //$NON-NLS-1$
		helperBinariesDecoration.setDescriptionText("Helper binaries necessary for reading and updating the security settings of the device.\n\nWhen the device is in secure boot mode, choose a collection of helper binaries\nsigned with the firmware key. Otherwise, choose the collection of unsigned ones.\n\nYou can create a new collection by navigating to 'Tools > netX 90 Security > Manage Helper Binaries'\nor simply clicking the gear button next to the drop-down list.");
		helperBinariesDecoration.setAutoArrowPosition(false);
		helperBinariesDecoration.setArrowOnLeft(true);
		helperBinariesDecoration.setMarginWidth(5);
		
		chipTypesComboViewer = new ComboViewer(container, SWT.READ_ONLY);
		// Starts disabled; initDataBindings then enables it only in CREATE_EXPORT mode.
		chipTypesComboViewer.getCombo().setEnabled(false);
		chipTypesComboViewer.getCombo().setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
		chipTypesComboViewer.setContentProvider(new ObservableListContentProvider());
		chipTypesComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ChipType chipType = (ChipType)element;
				// The id 0 entry is the auto-detect placeholder that updatePageContent adds or
				// removes.
				if (chipType.getId() == 0) {
					return "-- Auto Detect --";
				}
				
				return chipType.getDisplayName();
			}
		});
		// Input is the wizard's observable list, so entries added or removed by updatePageContent
		// show up without a refresh.
		chipTypesComboViewer.setInput(wizard.getChipTypes());

		Composite helperBinariesComposite = new Composite(container, SWT.NONE);
		helperBinariesComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(3, 0).create());
		helperBinariesComposite.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).span(2, 1).grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		
		helperBinariesComboViewer = new ComboViewer(helperBinariesComposite, SWT.H_SCROLL | SWT.READ_ONLY);
		helperBinariesComboViewer.getCombo().setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(5, 0).hint(HELPER_BINARIES_COMBO_WIDTH_HINT, -1).grab(true, false).create());
		helperBinariesComboViewer.setContentProvider(new ObservableListContentProvider());
		helperBinariesComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof HelperBinaries ? ((HelperBinaries)element).getName() : super.getText(element);
			}
		});
		// Skips work while the page is disabled. Otherwise it shows the folder as a tooltip,
		// checks the version of any non-default collection, and stores the result as the
		// helperBinaries validation status. A check that cannot run is stored as an error, which
		// keeps the page incomplete.
		helperBinariesComboViewer.addSelectionChangedListener(e -> {
			if (!getControl().isEnabled()) {
				return;
			}
			
			HelperBinaries selection = (HelperBinaries)((StructuredSelection)helperBinariesComboViewer.getSelection()).getFirstElement();
			String tooltipText = selection == null ? null : selection.getLocation();			
			helperBinariesComboViewer.getCombo().setToolTipText(tooltipText);
			
			if (selection != null && !FlashPlugin.getDefault().getFlasherHelperBinariesDir().equals(new File(selection.getLocation()))) {
				CheckHelperVersionRunnable checkRunnable = runCheckHelperVersionRunnable(selection);
				if (checkRunnable != null) {
					wizardBean.setValidationStatus("helperBinaries", checkRunnable.getStatus());
				} else {
					wizardBean.setValidationStatus("helperBinaries", new Status(IStatus.ERROR, "com.zalsania.netx.tools.security", "The version of the selected helper binaries could not be checked"));
				}
			} else {
				wizardBean.setValidationStatus("helperBinaries", Status.OK_STATUS);
			}
		});
		// Setting the input after the listener is attached means an initial selection is validated
		// by the listener too.
		helperBinariesComboViewer.setInput(wizard.getHelperBinariesCollections());
		
		Button manageHelperBinariesButton = new Button(helperBinariesComposite, SWT.NONE);
		manageHelperBinariesButton.setImage(SecurityPlugin.getImage("icons/settings.png")); //$NON-NLS-1$
		manageHelperBinariesButton.setToolTipText("Manage helper binaries..."); //$NON-NLS-1$
		manageHelperBinariesButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
		// After the blocking dialog closes, the combo is refreshed. If the bean's current
		// collection was updated, its status is reset to OK and completeness is recomputed.
		manageHelperBinariesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HelperBinariesDialog dialog = new HelperBinariesDialog(getShell());
				dialog.setBlockOnOpen(true);
				dialog.open();
				helperBinariesComboViewer.refresh();
				HelperBinaries helperBinaries = wizardBean.getHelperBinaries();
				if (dialog.getUpdatedHelperBinaries().contains(helperBinaries)) {
					wizardBean.setValidationStatus("helperBinaries", Status.OK_STATUS);
					setPageComplete(isComplete());
				}
			}
		});
		
		Label interfacesTableLabel = new Label(container, SWT.NONE);
		interfacesTableLabel.setText("Detected Interfaces");
		interfacesTableLabel.setLayoutData(GridDataFactory.fillDefaults().indent(0, 10).span(3, 1).create());
		
		Composite interfacesTableComposite = new Composite(container, SWT.NONE);
		interfacesTableViewer = new TableViewer(interfacesTableComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		interfacesTableViewer.setContentProvider(ArrayContentProvider.getInstance());		
		TableColumnLayout tableLayout = new TableColumnLayout();
		interfacesTableComposite.setLayout(tableLayout);
		createColumns(interfacesTableViewer, tableLayout);		
		interfacesTableViewer.addDoubleClickListener(this::handleInterfacesTableDoubleClick);
		
		Table table = interfacesTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// For example, a 20 pixel header with 18 pixel rows gives 20 + 18 × 8 = 164 pixels.
		int tableHeightHint = table.getHeaderHeight() + table.getItemHeight() * TABLE_NUM_LINES;
		interfacesTableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).hint(-1, tableHeightHint).create());

		Button rescanButton = new Button(container, SWT.PUSH);
		rescanButton.setText("Rescan");
		rescanButton.setToolTipText("Rescan (F5)");
		rescanButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).hint(90, -1).span(3, 1).create());
		// Same action as F5: clears and refills the detected interface list asynchronously.
		rescanButton.addListener(SWT.Selection, e -> detectInterfaces());
		
		sc.setContent(container);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// Computed after all children exist, so the scroll bar appears only when the page is
		// smaller than its content.
		sc.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		initDataBindings();
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The flasher version is detected only while unknown. Interfaces are scanned only when the
		// list is empty and CREATE_EXPORT is not selected. The F5 filter is active only while the
		// page is visible.
		if (visible && wizardBean.getFlasherVersion() == null) {
			detectFlasherVersion();
		}
		if (visible && wizardBean.getDetectedInterfaces().isEmpty() && !createExportButton.getSelection()) {
			detectInterfaces();
		}
		if (visible) {
			addRescanKeyListener();
		} else {
			removeRescanKeyListener();
		}
	}

	/**
	 * The name column has weight 0 with a fixed minimum width, and the type column, with weight
	 * 100, takes the remaining width.
	 */
	private static void createColumns(TableViewer viewer, TableColumnLayout tableLayout) {
		TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.BORDER);
		nameColumn.getColumn().setText("Name");
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof DeviceInterface) {
					return ((DeviceInterface)element).getName();
				}				
				return super.getText(element);
			}
		});

		TableViewerColumn typeColumn = new TableViewerColumn(viewer, SWT.BORDER);
		typeColumn.getColumn().setText("Type");
		typeColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof DeviceInterface) {
					return ((DeviceInterface)element).getType();
				}				
				return super.getText(element);
			}
		});
		
		tableLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(0, TABLE_NAME_COLUMN_WIDTH_HINT, true));
		tableLayout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(100, TABLE_TYPE_COLUMN_WIDTH_HINT, true));
	}
	
	/**
	 * Binds the radios to the mode, the combos and table to the bean, and control enablement to
	 * the selected radio.
	 */
	private void initDataBindings() {
		DataBindingContext dbc = new DataBindingContext();
		
		SelectObservableValue<WizardMode> modeObservable = new SelectObservableValue<>(WizardMode.class);
		modeObservable.addOption(WizardMode.CONNECT_APPLY_EXPORT, WidgetProperties.buttonSelection().observe(connectApplyExportButton));
		modeObservable.addOption(WizardMode.CONNECT_IMPORT_APPLY, WidgetProperties.buttonSelection().observe(connectImportApplyButton));
		modeObservable.addOption(WizardMode.CREATE_EXPORT, WidgetProperties.buttonSelection().observe(createExportButton));
		dbc.bindValue(modeObservable, BeanProperties.value("wizardMode").observe(wizardBean));
				
		dbc.bindValue(ViewerProperties.singleSelection().observe(chipTypesComboViewer), BeanProperties.value("chipType").observe(wizardBean));
		dbc.bindValue(ViewerProperties.singleSelection().observe(helperBinariesComboViewer), BeanProperties.value("helperBinaries").observe(wizardBean));
		
		// True for either connect radio, so the interface table and the helper binaries combo are
		// enabled only in the connect modes.
		SelectObservableValue<Boolean> applyModeObservable = new SelectObservableValue<>(Boolean.class);
		applyModeObservable.addOption(true, WidgetProperties.buttonSelection().observe(connectApplyExportButton));
		applyModeObservable.addOption(true, WidgetProperties.buttonSelection().observe(connectImportApplyButton));
		applyModeObservable.addOption(false, WidgetProperties.buttonSelection().observe(createExportButton));
		dbc.bindValue(WidgetProperties.enabled().observe(interfacesTableViewer.getTable()), applyModeObservable);
		dbc.bindValue(WidgetProperties.enabled().observe(helperBinariesComboViewer.getCombo()), applyModeObservable);
		
		// The inverse mapping: the chip type combo is enabled only for CREATE_EXPORT, where no
		// device detects the chip.
		SelectObservableValue<Boolean> exportModeObservable = new SelectObservableValue<>(Boolean.class);
		exportModeObservable.addOption(false, WidgetProperties.buttonSelection().observe(connectApplyExportButton));
		exportModeObservable.addOption(false, WidgetProperties.buttonSelection().observe(connectImportApplyButton));
		exportModeObservable.addOption(true, WidgetProperties.buttonSelection().observe(createExportButton));
		dbc.bindValue(WidgetProperties.enabled().observe(chipTypesComboViewer.getCombo()), exportModeObservable);
		
		// Setting detectedInterfaces replaces the table input. The selection writes
		// selectedInterface, whose bean listener re-evaluates completeness.
		dbc.bindValue(ViewerProperties.<TableViewer, Object>input().observe(interfacesTableViewer), BeanProperties.value("detectedInterfaces").observe(wizardBean));
		dbc.bindValue(ViewerProperties.singleSelection().observe(interfacesTableViewer), BeanProperties.value("selectedInterface").observe(wizardBean));
		
		// Shows the helperBinaries validation status, set by the combo listener or the manage
		// dialog, next to the combo.
		ValidationStatusDecoration.create(wizardBean.getValidationStatusObservableValue("helperBinaries"), helperBinariesComboViewer.getCombo(), SWT.LEFT | SWT.CENTER, 1);
	}

	private void handleInterfacesTableDoubleClick(DoubleClickEvent event) {
		// The page-changing veto still applies, so a double-click probes the device exactly as the
		// Next button would.
		if (canFlipToNextPage()) {
			getContainer().showPage(getNextPage());
		}
	}
	
	/**
	 * Registered as a display filter so F5 works regardless of which control has focus. The null
	 * check prevents duplicate registration, and the dispose listener removes the filter with the
	 * control.
	 */
	private void addRescanKeyListener() {
		if (rescanKeyListener == null) {
			rescanKeyListener = e -> {
				// The enabled and visible checks keep F5 from rescanning while another page is
				// shown or the page is disabled.
				if (e.keyCode == SWT.F5 && getControl().isEnabled() && getControl().isVisible()) {
					detectInterfaces();
				}
			};
			getShell().getDisplay().addFilter(SWT.KeyDown, rescanKeyListener);
			getControl().addDisposeListener(e -> removeRescanKeyListener());
		}
	}

	/**
	 * Clearing the field lets a later addRescanKeyListener register the filter again.
	 */
	private void removeRescanKeyListener() {
		if (rescanKeyListener != null) {
			getShell().getDisplay().removeFilter(SWT.KeyDown, rescanKeyListener);
		}
		rescanKeyListener = null;
	}

	/**
	 * The connect modes need an interface, a helper binaries collection and an OK validation
	 * status. Any other mode, including a null mode, needs only a chosen chip type.
	 */
	private boolean isComplete() {
		if (wizardBean.getWizardMode() == WizardMode.CONNECT_APPLY_EXPORT || wizardBean.getWizardMode() == WizardMode.CONNECT_IMPORT_APPLY) {
			if (wizardBean.getSelectedInterface() == null || wizardBean.getHelperBinaries() == null || !wizardBean.getValidationStatus("helperBinaries").isOK()) {
				return false;
			}
			
			return true;
		}
		
		if (wizardBean.getChipType() == null) {
			return false;
		}
		
		return true;
	}
}
