/*
 * A two-page wizard, interfaces page then operation page, that keeps all user choices in one
 * FlashWizardBean and builds the tools, controllers and pages that reach that state through the
 * getters here. The constructor fills the device bean, restores dialog settings and only then
 * picks the flasher for the chosen backend. A later change of the "flasherBackend" property stores
 * the new value at once, swaps the flasher and asks the dialog to reload its print clients. Finish
 * runs the queued operations through the container, saves settings and keeps the dialog open.
 * Dispose removes the preference listener the constructor added.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IConsoleWizard;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPrefs;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPropertyChangeListener;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceType;
import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.JLinkTargetSettingsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.InterfacesPage;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.OperationPage;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher.FdlController;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher.FlashDeviceController;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp.WfpConditionsEvaluator;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tools.FlashWizardTool;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;

/**
 * The Flasher wizard.
 */
public class FlashWizard extends Wizard implements IConsoleWizard {

	private static final IPreferenceStore prefStore = FlashPlugin.getDefault().getPreferenceStore();
	/**
	 * Matches command lines that run lua5.4 (an optional quote may close a quoted path) with
	 * cli_flash.lua or wfp.lua and one of flash, read, erase or verify. For example `"C:\x\lua5.4"
	 * cli_flash.lua flash -b 0` matches, but `lua5.4 cli_flash.lua list` does not. Script export
	 * uses this as its command filter.
	 */
	private static final Pattern FLASHER_COMMAND_PATTERN = Pattern.compile(".*lua5\\.4\"? (cli_flash|wfp)\\.lua (flash|read|erase|verify).*");
	private static final List<DeviceType> chipTypes;
	static {
		chipTypes = new ArrayList<>();
		// The list is in display order, not id order. Entry 0, "Unknown", is the default
		// selection, and getDeviceTypeFromChipId looks entries up by id, so a stored id of 14
		// gives "netX 90".
		chipTypes.add(new DeviceType(0, "Unknown"));
		chipTypes.add(new DeviceType(5, "netX 10"));
		chipTypes.add(new DeviceType(3, "netX 50"));
		chipTypes.add(new DeviceType(7, "netX 51/52"));
		chipTypes.add(new DeviceType(14, "netX 90"));
		chipTypes.add(new DeviceType(2, "netX 100"));
		chipTypes.add(new DeviceType(1, "netX 500"));
		chipTypes.add(new DeviceType(11, "netX 4000"));
		chipTypes.add(new DeviceType(12, "netX 4100"));
	}

	private List<HelperBinaries> helperBinaries = new WritableList(new ArrayList<>(), HelperBinaries.class);

	private final InterfacesPage interfacesPage;
	private final OperationPage operationPage;

	private final FlashWizardBean bean = new FlashWizardBean();
	private final DeviceBean deviceBean = bean.getDeviceBean();
	private final JLinkTargetSettingsBean jlinkTargetSettingsBean = bean.getJLinkTargetSettingsBean();

	private final HelperBinariesPropertyChangeListener helperChangeListener;
	private final HelperBinariesPrefs helperBinariesPrefs;

	private final FlashWizardTool flashTool;
	private final FdlController fdlController;
	private final FlashDeviceController flashDeviceController;
	private final WfpConditionsEvaluator wfpConditionsEvaluator;

	private IFlasher flasher;

	public FlashWizard() {
		// Setup device beans
		deviceBean.setChipTypes(chipTypes);
		// The default is "Unknown". loadDialogSettings can replace it a few lines later if a chip
		// type was saved.
		deviceBean.setSelectedChipType(chipTypes.get(0));
		helperBinaries.addAll(FlashPlugin.getDefault().getHelperBinariesCollections());
		deviceBean.setHelperBinariesCollections(helperBinaries);
		// Assumes the plugin supplies at least one helper binaries collection; with none, get(0)
		// throws IndexOutOfBoundsException and the wizard cannot be built.
		deviceBean.setSelectedHelperBinaries(helperBinaries.get(0));

		// The listener gets the same observable list the device bean holds. It stays registered on
		// the preference store until dispose removes it.
		helperChangeListener = new HelperBinariesPropertyChangeListener(deviceBean.getHelperBinariesCollections());
		helperBinariesPrefs = new HelperBinariesPrefs();
		helperBinariesPrefs.getPreferenceStore().addPropertyChangeListener(helperChangeListener);

		// Setup wizard tools
		flashTool = new FlashWizardTool(this);
		// The controllers and pages get this wizard before the constructor has finished. At this
		// point flasher is still null and the wizard has no container, so getDialog returns null.
		fdlController = new FdlController(this);
		flashDeviceController = new FlashDeviceController(this);
		wfpConditionsEvaluator = new WfpConditionsEvaluator();

		// Setup wizard pages
		interfacesPage = new InterfacesPage(this);
		operationPage = new OperationPage(this);

		setWindowTitle("Flasher");

		setHelpAvailable(false);
		// The settings section is keyed by this class name. It must be set before
		// loadDialogSettings reads from it.
		setDialogSettings(FlashPlugin.getDialogSettings(FlashWizard.class.getName()));
		// Loading runs before the "flasherBackend" listener below is added. A restored backend
		// therefore does not trigger that listener, and the single setFlasherInstance call at the
		// end picks the flasher.
		loadDialogSettings();

		// The backend is saved as soon as it changes, not at finish, so the choice survives even
		// if no operation is run.
		bean.addPropertyChangeListener("flasherBackend", e -> {
			IDialogSettings dialogSettings = getDialogSettings();
			dialogSettings.put("flasherBackend", bean.getFlasherBackend().name());
			setFlasherInstance();
		});
		setFlasherInstance();
	}

	public IFlasher getFlasher() {
		return flasher;
	}

	@Override
	public void dispose() {
		helperBinariesPrefs.getPreferenceStore().removePropertyChangeListener(helperChangeListener);
		super.dispose();
	}

	@Override
	public ICommandPrintClient[] getPrintClients() {
		final List<ICommandPrintClient> clients = new ArrayList<>();

		// flasher is null when the chosen backend's tool is not installed, so the array holds
		// either one or two clients. The conditions evaluator is always included.
		if (flasher != null) {
			clients.add(flasher);
		}
		clients.add(wfpConditionsEvaluator);

		return clients.toArray(new ICommandPrintClient[clients.size()]);
	}

	@Override
	public IMessagePrintService getMessagePrintService() {
		return getDialog().getMessagePrintService();
	}

	@Override
	public String getToolDirectory(Class<? extends ICommandPrintClient> toolClass) {
		// Compares exact classes, so only the current flasher gets the flasher home directory.
		// Every other client, including the evaluator, gets null.
		if (flasher != null && toolClass.equals(flasher.getClass())) {
			return FlashPlugin.getDefault().getFlasherHomeDir().getAbsolutePath();
		}
		return null;
	}

	@Override
	public boolean isScriptExportMenuEnabled() {
		return true;
	}

	@Override
	public Pattern getScriptExportCommandFilter() {
		return FLASHER_COMMAND_PATTERN;
	}

	@Override
	public boolean isMessagesViewVisible() {
		return true;
	}

	@Override
	public boolean isConsoleViewVisible() {
		return true;
	}

	public FlashWizardTool getFlashTool() {
		return flashTool;
	}

	public FdlController getFdlController() {
		return fdlController;
	}

	public FlashDeviceController getFlashDeviceController() {
		return flashDeviceController;
	}

	public WfpConditionsEvaluator getWfpConditionsEvaluator() {
		return wfpConditionsEvaluator;
	}

	public FlashWizardDialog getDialog() {
		// Returns null until the wizard is attached to a container, which setFlasherInstance
		// checks for. It throws ClassCastException if the container is not a FlashWizardDialog.
		return (FlashWizardDialog) getContainer();
	}

	public OperationPage getOperationPage() {
		return operationPage;
	}

	public FlashWizardBean getBean() {
		return bean;
	}

	/**
	 * Checks if the two specified chip types are compatible to each other.
	 *
	 * @param c1 The first chip type.
	 * @param c2 The second chip type.
	 * @return <code>true</code>, if chip types are compatible, otherwise <code>false</code>.
	 */
	public boolean isCompatibleChipType(ChipType c1, ChipType c2) {
		Device d1 = getFlashTool().getDevice(c1);
		Device d2 = getFlashTool().getDevice(c2);

		// With the preference on, hidden flash interfaces count in the comparison, so two chips
		// can be compatible with it off and incompatible with it on.
		boolean includeHidden = prefStore.getBoolean("SHOW_HIDDEN_FLASH_INTERFACES");
		// Both lists must be equal. If the interfaces match but the flash areas differ, the chip
		// types count as incompatible.
		if (d1.getFlashInterfaces(includeHidden).equals(d2.getFlashInterfaces(includeHidden))
				&& d1.getFlashAreas().equals(d2.getFlashAreas())) {
			return true;
		}

		return false;
	}

	@Override
	public void addPages() {
		addPage(interfacesPage);
		addPage(operationPage);
	}

	@Override
	public boolean performFinish() {
		try {
			// Failures are logged with the cause the runnable threw, not the
			// InvocationTargetException wrapper.
			getFlashTool().executeOperations(getContainer());
		} catch (InvocationTargetException ex) {
			FlashPlugin.log("Could not execute flasher operation(s)", ex.getCause());
		} catch (InterruptedException ex) {
			// Interruption is ignored
		}
		// Settings are saved whether the operations succeeded, failed or were interrupted.
		// Returning false keeps the dialog open for further operations.
		saveDialogSettings();
		return false;
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	@Override
	public boolean canFinish() {
		// Can only finish if the operation page is active
		if (!(getContainer().getCurrentPage() instanceof OperationPage)) {
			return false;
		}
		return super.canFinish();
	}

	public DeviceType getDeviceTypeFromChipId(int id) {
		// Throws NoSuchElementException for an id not in chipTypes. A stored id of 9, for example,
		// would make loadDialogSettings fail in the constructor.
		return chipTypes.stream().filter(c -> c.getId() == id).findFirst().get();
	}

	public void setFlasherInstance() {
		// A SEGGER backend without J-Link installed leaves flasher null and shows no prompt. A
		// ZALSANIA backend without its tool offers the installation wizard instead.
		if (bean.getFlasherBackend() == IFlasher.FlasherVendor.ZALSANIA) {
			flasher = getZalsaniaFlasher();
		} else if (bean.getFlasherBackend() == IFlasher.FlasherVendor.SEGGER) {
			if (FlashPlugin.getDefault().isJLinkFlasherInstalled()) {
				flasher = FlashPlugin.getDefault().newJLinkFlasher();
			} else {
				flasher = null;
			}
		} else {
			// Only the ZALSANIA and SEGGER backends are supported.
			throw new RuntimeException("Unsupported flasher backend");
		}

		// getDialog is null during the constructor's call, so reloading print clients only happens
		// for later backend changes.
		if (getDialog() != null) {
			getDialog().reloadPrintClients();
		}
	}

	private IFlasher getZalsaniaFlasher() {
		if (FlashPlugin.getDefault().isFlasherInstalled()) {
			return FlashPlugin.getDefault().newFlasher();
		} else {
			// The question is queued on the UI thread, so it appears after the current call, for
			// example the constructor, returns. Until then flasher stays null.
			Display.getDefault().asyncExec(() -> {
				// No Zalsania flasher installed, ask user to open installation wizard
				final boolean yes = MessageDialog.openQuestion(getShell(), "Flasher",
						"To use the Flasher you need the flasher command-line tool. Would you like to start the installation wizard now?");

				if (!yes)
					return;

				// The wizard dialog is closed before the installation wizard is launched.
				getDialog().close();

				// Now as dialog is closed, launch flasher installation wizard
				FlashPlugin.getDefault().installFlasher();
			});
			return null;
		}
	}

	private void saveDialogSettings() {
		IDialogSettings dialogSettings = getDialogSettings();
		// The chip type is stored by its numeric id and turned back into a DeviceType by
		// getDeviceTypeFromChipId when loaded.
		dialogSettings.put("selectedChipType", deviceBean.getSelectedChipType().getId());
		dialogSettings.put("verifyHashOnly", bean.isVerifyHashOnly());
		dialogSettings.put("mode", bean.getMode().getName());

		// J-Link target settings are stored only for the SEGGER backend, so a call made while
		// ZALSANIA is selected leaves the older values in place.
		if (bean.getFlasherBackend() == IFlasher.FlasherVendor.SEGGER) {
			dialogSettings.put("targetDevice", jlinkTargetSettingsBean.getTargetDevice().getId());
			dialogSettings.put("targetInterface", jlinkTargetSettingsBean.getTargetInterface().getName());
			dialogSettings.put("targetConnection", jlinkTargetSettingsBean.getTargetConnection().name());
			dialogSettings.put("targetConnectionUsbSn", jlinkTargetSettingsBean.getTargetConnectionUsbSn());
			dialogSettings.put("targetConnectionTcpIp", jlinkTargetSettingsBean.getTargetConnectionTcpIp());
			dialogSettings.put("targetSpeedSetting", jlinkTargetSettingsBean.getTargetSpeedSetting().name());
			dialogSettings.put("targetSpeed", jlinkTargetSettingsBean.getTargetSpeed());
		}
	}

	/**
	 * Each key is applied only if it was saved, so on first use the bean keeps the defaults set in
	 * the constructor.
	 */
	private void loadDialogSettings() {
		IDialogSettings dialogSettings = getDialogSettings();

		if (dialogSettings.get("selectedChipType") != null) {
			int chipTypeId = dialogSettings.getInt("selectedChipType");
			deviceBean.setSelectedChipType(getDeviceTypeFromChipId(chipTypeId));
		}

		if (dialogSettings.get("verifyHashOnly") != null) {
			bean.setVerifyHashOnly(dialogSettings.getBoolean("verifyHashOnly"));
		}

		if (dialogSettings.get("mode") != null) {
			bean.setMode(FlasherFeature.valueOf(dialogSettings.get("mode")));
		}

		if (dialogSettings.get("flasherBackend") != null) {
			// valueOf throws IllegalArgumentException if the stored name is not a FlasherVendor
			// constant.
			bean.setFlasherBackend(IFlasher.FlasherVendor.valueOf(dialogSettings.get("flasherBackend")));
		}
	}
}
