/*
 * Runs a four-page Eclipse wizard that either applies security settings to a connected device or
 * exports them to a .usp file. The pages share one ConfigWizardBean, and its mode, CPU, chip type
 * and settings decide the path that performFinish takes. Applying may first verify the helper
 * binaries. It then compiles and optionally signs a new image, or reuses an imported one, and
 * flashes it with ApplyUSIPRunnable. Exporting compiles, optionally signs and copies the image to
 * a path the user picks. Every runnable runs through the wizard container and reports through the
 * dialog's message service. Each compile registers a fresh compiler among the print clients that
 * the dialog reloads.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IConsoleWizard;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPrefs;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPropertyChangeListener;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.config.ui.wizard.controls.dialogs.ConfirmRestrictionsDialog;
import com.zalsania.netx.tools.security.config.ui.wizard.pages.ApplyExportPage;
import com.zalsania.netx.tools.security.config.ui.wizard.pages.ImportPage;
import com.zalsania.netx.tools.security.config.ui.wizard.pages.InterfacesPage;
import com.zalsania.netx.tools.security.config.ui.wizard.pages.SecuritySettingsPage;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ApplyUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.CompileUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ExportUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.SignUSIPRunnable;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.VerifyHelperSignatureRunnable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ConfigWizard extends Wizard implements IConsoleWizard
{
	/*
	 * @formatter:off
	 *
	 * ###################################
	 * #            Constants            #
	 * ###################################
	 */
	public final static List<String> COM_FIELDS_IDS;
	/**
	 * Field paths handed to CompileUSIPRunnable for the communication side. The list is wrapped
	 * unmodifiable so that callers cannot change the shared constant.
	 */
	static
	{
		List<String> comFields = new ArrayList<>();
		comFields.add( "tComMasterKey.aucKey"                       );
		comFields.add( "tProtectionOptions.ulIntramEcc"             );
		comFields.add( "tStaticDeviceData.aulAnchors[0]"            );
		comFields.add( "tStaticDeviceData.aulAnchors[1]"            );
		comFields.add( "tStaticDeviceData.aulAnchors[2]"            );
		comFields.add( "tStaticDeviceData.aulAnchors[3]"            );
		comFields.add( "tProtectionOptions.usProtectionOptionsFlags" );
		comFields.add( "tProtectionOptions.usDisabledRootKeys"      );
		comFields.add( "tProtectionOptions.ucDisableCM4Debug"       );
		comFields.add( "tFwInformation.tPublicFwKey.aucKey"         );
		COM_FIELDS_IDS = Collections.unmodifiableList(comFields);
	}

	/**
	 * Matches the communication list except that it uses tAppMasterKey and has no ulIntramEcc
	 * entry.
	 */
	public final static List<String> APP_FIELDS_IDS;
	static
	{
		List<String> appFields = new ArrayList<>();
		appFields.add( "tAppMasterKey.aucKey"                       );
		appFields.add( "tStaticDeviceData.aulAnchors[0]"            );
		appFields.add( "tStaticDeviceData.aulAnchors[1]"            );
		appFields.add( "tStaticDeviceData.aulAnchors[2]"            );
		appFields.add( "tStaticDeviceData.aulAnchors[3]"            );
		appFields.add( "tProtectionOptions.usProtectionOptionsFlags" );
		appFields.add( "tProtectionOptions.usDisabledRootKeys"      );
		appFields.add( "tProtectionOptions.ucDisableCM4Debug"       );
		appFields.add( "tFwInformation.tPublicFwKey.aucKey"         );
		APP_FIELDS_IDS = Collections.unmodifiableList(appFields);
	}

	/**
	 * Five fields for each of the two temperature diode entries, at index 0 and index 1.
	 */
	public final static List<String> APP_TEMP_DIODE_FIELDS_IDS;
	static
	{
		List<String> appTempDiodeFields = new ArrayList<>();
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[0].s.aucCalDate"      );
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[0].s.usADCValue"      );
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[0].s.cRefTemperature" );
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[0].s.aucReserved"     );
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[0].s.ulCrc32"         );
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[1].s.aucCalDate"      );
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[1].s.usADCValue"      );
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[1].s.cRefTemperature" );
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[1].s.aucReserved"     );
		appTempDiodeFields.add( "tOtherData.aucOtherData.atTempDiode[1].s.ulCrc32"         );
		APP_TEMP_DIODE_FIELDS_IDS = Collections.unmodifiableList(appTempDiodeFields);
	}

	/*
	 * @formatter:on
	 */

	/*
	 * @formatter:off
	 *
	 * ###################################
	 * #              Fields             #
	 * ###################################
	 */
	private static final String WIZARD_TITLE = "Security Configuration";

	/**
	 * Also serves as the first print client, as the source of chip types, and as the target of
	 * apply.
	 */
	private final IFlasher flasher;
	private final IHBootImageSign hbootImageSign;

	/**
	 * One mapper per supported chip revision. getMapper picks between them by chip type id.
	 */
	private final SecuritySettingsMapper mapperRev1 = new SecuritySettingsMapperRev1();
	private final SecuritySettingsMapper mapperRev2 = new SecuritySettingsMapperRev2();

	private final ConfigWizardBean wizardBean;
	/**
	 * A WritableList so the pages can bind to it. It holds the chip types for ids 0, 14 and 18.
	 */
	private List<com.zalsania.netx.tools.flasher.model.ChipType> chipTypes = new WritableList<com.zalsania.netx.tools.flasher.model.ChipType>( new ArrayList<com.zalsania.netx.tools.flasher.model.ChipType>(), com.zalsania.netx.tools.flasher.model.ChipType.class );
	/**
	 * Filled from the plugin's collections and then kept current by the listener registered on the
	 * helper-binaries preference store.
	 */
	private List<HelperBinaries> helperBinaries = new WritableList<HelperBinaries>( new ArrayList<HelperBinaries>(), HelperBinaries.class );
	private final HelperBinariesPropertyChangeListener helperBinariesListener;
	private final HelperBinariesPrefs helperBinariesPrefs;

	/**
	 * A growable copy starting with the flasher and the signer. newHBootCompiler swaps the current
	 * compiler in and out of it.
	 */
	private final List<ICommandPrintClient> printClients;

	/**
	 * Null until the first compile. It keeps the last compiler created so that the next call can
	 * remove it from the print clients.
	 */
	private IHBootCompiler hbootCompiler;
	/*
	 * @formatter:on
	 */

	/*
	 * ###################################
	 * #            Constructor          #
	 * ###################################
	 */
	public ConfigWizard(final IFlasher flasher, final IHBootImageSign hbootImageSign)
	{
		super();

		setWindowTitle(WIZARD_TITLE);
		setHelpAvailable(false);
		setNeedsProgressMonitor(true);

		this.flasher = flasher;
		this.hbootImageSign = hbootImageSign;
		this.wizardBean = new ConfigWizardBean();

		// Both the secure and reset helper sets default to the first collection. This needs the
		// plugin to provide at least one collection.
		this.wizardBean.setHelperBinaries( FlashPlugin.getDefault().getHelperBinariesCollections().get( 0 ) );
		this.wizardBean.setResetHelperBinaries( FlashPlugin.getDefault().getHelperBinariesCollections().get( 0 ) );

		// Ids 14 and 18 are the cases getMapper handles; any other id in the bean makes getMapper
		// return null.
		this.chipTypes.add(flasher.getChipType(0));
		this.chipTypes.add(flasher.getChipType(14));
		this.chipTypes.add(flasher.getChipType(18));

		this.helperBinaries.addAll( FlashPlugin.getDefault().getHelperBinariesCollections() );
		// The listener receives this same list instance, so preference changes update what the
		// pages show. dispose removes it again.
		helperBinariesListener = new HelperBinariesPropertyChangeListener( helperBinaries );
		helperBinariesPrefs = new HelperBinariesPrefs();
		helperBinariesPrefs.getPreferenceStore().addPropertyChangeListener( helperBinariesListener );

		// Keeps the window title in step with the interface detected on the device.
		wizardBean.addPropertyChangeListener("detectedInterface", e -> updateWizardTitle());

		// Copied into an ArrayList because Arrays.asList is fixed-size, and newHBootCompiler must
		// add and remove entries.
		printClients = new ArrayList<>( Arrays.asList(flasher, hbootImageSign) );
	}

	/*
	 * ###################################
	 * #           Public API            #
	 * ###################################
	 */
	@Override
	public void dispose() {
		// Unregisters before super.dispose so the preference store stops pushing changes into this
		// wizard's list.
		helperBinariesPrefs.getPreferenceStore().removePropertyChangeListener( helperBinariesListener );

		super.dispose();
	}

	private void updateWizardTitle() {
		// With an interface detected, the title reads "<interface> - Security Configuration",
		// using the interface's string form. Otherwise it is the plain title.
		setWindowTitle(
			wizardBean.getDetectedInterface() != null ?
			String.format("%s - %s", wizardBean.getDetectedInterface(), WIZARD_TITLE) :
			WIZARD_TITLE
		);
	}

	@Override
	public void addPages()
	{
		addPage(new InterfacesPage(this));
		addPage(new ImportPage(this));
		addPage(new SecuritySettingsPage(this));
		addPage(new ApplyExportPage(this));
	}

	@Override
	public boolean performFinish()
	{
		// Set to true only when apply or export runs to completion. That triggers the device data
		// reset and the return to the first page below.
		boolean canceled = false;
		try
		{
			// Applying asks the user twice: first a general confirmation, then a warning if any
			// restriction messages apply.
			if (wizardBean.isApply())
			{
				// Ask the user for confirmation.
				if (!askForConfirmation(getShell(), wizardBean.getCPU()))
					return false;

				// If some restrictions apply show a warning dialog.
				String[] messages = getRestrictionMessages(wizardBean.getSecuritySettingsBean());
				// When there are no restriction messages, the second dialog is skipped.
				if (messages.length != 0 && !askForRestrictionsConfirmation(getShell(), messages) )
						return false;

				// apply returns false when the user stops it or the helper signature check fails,
				// so no reset happens.
				canceled = apply();
			}
			else
				canceled = export();
		}
		catch (InvocationTargetException | IOException e)
		{
			String message = String.format("An error occurred while %s security settings", wizardBean.isApply() ? "applying" : "exporting");
			// Unwraps InvocationTargetException so the log shows the runnable's own failure, not
			// the wrapper.
			SecurityPlugin.log(message, e instanceof InvocationTargetException ? e.getCause() : e);
		}
		catch (InterruptedException e)
		{
			getMessagePrintService().printMessage("Cancelled.");
		}

		if( canceled ) {
			clearDeviceData();
			getDialog().moveToFirstPage();
		}

		// Always returns false, so the dialog stays open. After a completed run the bean is
		// cleared and the first page is shown instead of closing.
		return false;
	}

	private boolean apply() throws InvocationTargetException, InterruptedException, IllegalStateException, IOException
	{
		File secFolder   = new File( wizardBean.getHelperBinaries().getLocation() );
		File resetFolder = new File( wizardBean.getResetHelperBinaries().getLocation() );

		// Helper verification runs only when turning security on, meaning the device is currently
		// disabled and the chosen level is not. It checks the reset helper folder.
		if(getDeviceSettings().getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_DISABLED
			&& wizardBean.getSecuritySettingsBean().getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_DISABLED)
		{
			if( !verifyHelperBinariesSignature( resetFolder ) )
				return false;
		}

		File usipFile = null;
		// Every mode except CONNECT_IMPORT_APPLY builds the image from the edited settings.
		if (wizardBean.getWizardMode() != WizardMode.CONNECT_IMPORT_APPLY)
		{
			// Compile the UCI
			usipFile = File.createTempFile("usip_hboot_image", ".usp", SecurityPlugin.getDefault().getStateLocation().toFile());
			CompileUSIPRunnable compileRunnable = createCompileUsipRunnable(usipFile);
			// Runs forked and cancellable. Compiling must finish before signing, because the
			// signer works on the same usipFile.
			getContainer().run(true, true, compileRunnable);

			if (wizardBean.getSignConfigurationSelected())
			{
				// Sign the UCI.
				SignUSIPRunnable signRunnable = new SignUSIPRunnable(
					getHBootImageSign(),
					wizardBean.getSignatureBean().getNetXType(),
					wizardBean.getSignatureBean().getKeyFile(),
					wizardBean.getSignatureBean().getAnchor(),
					wizardBean.getSignatureBean().getAnchorMask(),
					wizardBean.getSignatureBean().getUniqueID(),
					wizardBean.getSignatureBean().getUniqueIDMask(),
					usipFile,
					getMessagePrintService()
				);
				getContainer().run(true, true, signRunnable);
			}
		}
		else
			usipFile = new File(wizardBean.getImportedConfigurationPath());

		// Apply the UCI.
		DeviceInterface detectedInterface = wizardBean.getDetectedInterface();
		ApplyUSIPRunnable applyRunnable = new ApplyUSIPRunnable(flasher, detectedInterface, usipFile, getMessagePrintService());
		applyRunnable.setKekCommand( wizardBean.getSetKEKSelected() );
		// Verification is skipped when the new settings disable the interface the device was
		// detected on: JTAG with debug disabled, or UART with console mode disabled.
		applyRunnable.noVerify(
			InterfacesPage.isJTAG(detectedInterface) && wizardBean.getSecuritySettingsBean().getDisableDebug() ||
			InterfacesPage.isUART(detectedInterface) && wizardBean.getSecuritySettingsBean().getDisableConsoleMode()
		);
		// Both helper folders go to the runnable, the secure set and the reset set.
		applyRunnable.secFolder( secFolder );
		applyRunnable.resetFolder( resetFolder );
		getContainer().run(true, true, applyRunnable);

		// Failures and cancellation reach performFinish as exceptions, not as a false return.
		return true;
	}

	private boolean export() throws IllegalStateException, IOException, InvocationTargetException, InterruptedException
	{
		String path = askForExportPath(getShell());
		// open returns null when the user cancels the file dialog. In that case nothing is
		// compiled and no reset follows.
		if (path == null)
			return false;
		File destFile = new File(path);

		// Compile UCI
		File usipFile = File.createTempFile("usip_hboot_image", ".usp", SecurityPlugin.getDefault().getStateLocation().toFile());
		CompileUSIPRunnable compileRunnable = createCompileUsipRunnable(usipFile);
		getContainer().run(true, true, compileRunnable);

		if (wizardBean.getSignConfigurationSelected())
		{
			// Sign UCI
			SignUSIPRunnable signRunnable = new SignUSIPRunnable(
				getHBootImageSign(),
				wizardBean.getSignatureBean().getNetXType(),
				wizardBean.getSignatureBean().getKeyFile(),
				wizardBean.getSignatureBean().getAnchor(),
				wizardBean.getSignatureBean().getAnchorMask(),
				wizardBean.getSignatureBean().getUniqueID(),
				wizardBean.getSignatureBean().getUniqueIDMask(),
				usipFile,
				getMessagePrintService()
			);
			getContainer().run(true, true, signRunnable);
		}

		// Write the file to the specified path.
		ExportUSIPRunnable exportRunnable = new ExportUSIPRunnable(usipFile, destFile, getMessagePrintService());
		getContainer().run(true, true, exportRunnable);
		return true;
	}

	private void clearDeviceData()
	{
		// In CREATE_EXPORT mode the chip type is cleared to null. Other modes reset it to chip
		// type 0.
		wizardBean.setChipType(wizardBean.getWizardMode() == WizardMode.CREATE_EXPORT ? null : flasher.getChipType(0));
		wizardBean.setSecureBootMode(IFlasher.SecureBootMode.SECURE_BOOT_DISABLED);
		wizardBean.setSecuritySettingsCom(new SecuritySettingsCom());
		wizardBean.setSecuritySettingsApp(new SecuritySettingsApp());
		// The unique ID is reset to a fresh 12-byte array.
		wizardBean.setUniqueID(new byte[12]);
		wizardBean.setDetectedInterface(null);
	}

	public IFlasher getFlasher()
	{
		return flasher;
	}

	public IHBootImageSign getHBootImageSign()
	{
		return hbootImageSign;
	}

	public IHBootCompiler newHBootCompiler()
	{
		// Removes the previous compiler so that only the newest one is listed. reloadPrintClients
		// then refreshes the dialog's view of them.
		if( hbootCompiler != null ) {
			printClients.remove( hbootCompiler );
		}

		this.hbootCompiler = HBootPlugin.getDefault().newHBootCompiler();
		printClients.add( hbootCompiler );
		getDialog().reloadPrintClients();

		return hbootCompiler;
	}

	public ConfigWizardBean getWizardBean()
	{
		return wizardBean;
	}

	public List<HelperBinaries> getHelperBinariesCollections()
	{
		return helperBinaries;
	}

	public List<com.zalsania.netx.tools.flasher.model.ChipType> getChipTypes()
	{
		return chipTypes;
	}

	public SecuritySettingsMapper getMapper()
	{
		// Chip type id 14 selects mapperRev1, 18 selects mapperRev2, and any other id returns
		// null. The bean's chip type must not be null, because getId is called on it.
		switch (wizardBean.getChipType().getId())
		{
		case 14:
			return mapperRev1;

		case 18:
			return mapperRev2;

		default:
			return null;
		}
	}

	public ConfigWizardDialog getDialog()
	{
		// This works only while the container is a ConfigWizardDialog; any other container throws
		// ClassCastException.
		return (ConfigWizardDialog) getContainer();
	}

	/**
	 * Compares only the fields the UI edits. Anchors are compared by content. The keys use
	 * Objects.equals, so two null keys count as equal. settingsA's security level must not be
	 * null.
	 */
	public boolean areUIFieldsEqual(SecuritySettings settingsA, SecuritySettings settingsB)
	{
		if (!settingsA.getSecurityLevel().equals(settingsB.getSecurityLevel()))
			return false;
		if (settingsA.getDisableRootKeys() != settingsB.getDisableRootKeys())
			return false;
		if (settingsA.getDisableDebug() != settingsB.getDisableDebug())
			return false;
		if (!Arrays.equals(settingsA.getAnchor(), settingsB.getAnchor()))
			return false;
		if (!Objects.equals(settingsA.getFirmwareKey(), settingsB.getFirmwareKey()))
			return false;
		if (!Objects.equals(settingsA.getMasterKey(), settingsB.getMasterKey()))
			return false;
		return true;
	}

	/*
	 * ###################################
	 * #        Private API (Misc)       #
	 * ###################################
	 */
	private CompileUSIPRunnable createCompileUsipRunnable(File usipFile)
	{
		SecuritySettingsCom secSettingsCom = null;
		SecuritySettingsApp secSettingsApp = null;
		// The CPU choice decides which settings objects are filled. A side not chosen stays null
		// and is passed to the runnable as null. For both sides, the same bean is exported into
		// each object.
		switch (wizardBean.getCPU())
		{
		case COMMUNICATION:
			secSettingsCom = new SecuritySettingsCom();
			wizardBean.getSecuritySettingsBean().export(secSettingsCom);
			break;

		case APPLICATION:
			secSettingsApp = new SecuritySettingsApp();
			wizardBean.getSecuritySettingsBean().export(secSettingsApp);
			break;

		case COMMUNICATION_AND_APPLICATION:
			secSettingsCom = new SecuritySettingsCom();
			wizardBean.getSecuritySettingsBean().export(secSettingsCom);

			secSettingsApp = new SecuritySettingsApp();
			wizardBean.getSecuritySettingsBean().export(secSettingsApp);
			break;
		}

		// Calls newHBootCompiler on every compile, so each run gets its own compiler registered as
		// a print client.
		return new CompileUSIPRunnable(
			newHBootCompiler(), getMapper(), wizardBean.getChipType(), secSettingsCom, secSettingsApp,
			COM_FIELDS_IDS, APP_FIELDS_IDS,
			usipFile,
			getMessagePrintService()
		);
	}

	private boolean verifyHelperBinariesSignature( File secFolder )
	{
		try
		{
			PublicKey publicKey = wizardBean.getSecuritySettingsBean().getFirmwareKey();
			// The anchor and unique ID are turned into lowercase hex without delimiters; for
			// example, bytes 0x1A 0x2B become "1a2b".
			Bindings bindings = new Bindings(HexFormat.of().formatHex(wizardBean.getSecuritySettingsBean().getAnchor()), HexFormat.of().formatHex(wizardBean.getUniqueID()));
			VerifyHelperSignatureRunnable runnable = new VerifyHelperSignatureRunnable(
				getHBootImageSign(), wizardBean.getChipType(),
				secFolder,
				publicKey, bindings,
				getMessagePrintService()
			);
			// The run blocks until the runnable ends, so getResult reads the finished outcome.
			getContainer().run(true, true, runnable);

			return runnable.getResult();
		}
		catch (InvocationTargetException e)
		{
			SecurityPlugin.log("An error occurred while verifying helper binaries signature.", e.getCause());
			// Both an error and a cancellation count as a failed check, so apply stops before
			// compiling.
			return false;
		}
		catch (InterruptedException e)
		{
			getMessagePrintService().printMessage("Cancelled.");
			return false;
		}
	}

	private SecuritySettings getDeviceSettings()
	{
		// COMMUNICATION_AND_APPLICATION falls to the communication settings, like COMMUNICATION.
		// Only APPLICATION reads the application settings.
		return wizardBean.getCPU() == CPU.APPLICATION ? wizardBean.getSecuritySettingsApp() : wizardBean.getSecuritySettingsCom();
	}

	private static String[] getRestrictionMessages(SecuritySettingsBean settingsBean)
	{
		List<String> messages = new ArrayList<>();
		// With the immutable level, exactly one of the first two messages is added, depending on
		// the root-keys flag. Immutable with root keys disabled yields two messages, and all four
		// flags set yield three.
		if (settingsBean.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_IMMUTABLE && !settingsBean.getDisableRootKeys())
			messages.add("Security settings cannot be updated/restored without the use of the Zalsania root keys");
		if (settingsBean.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_IMMUTABLE && settingsBean.getDisableRootKeys())
			messages.add("Security settings cannot be updated/restored");
		if (settingsBean.getDisableRootKeys())
			messages.add("Zalsania cannot restore the device security settings in case it was accidentally locked");
		if (settingsBean.getDisableDebug() && settingsBean.getDisableConsoleMode())
			messages.add("Security settings cannot be updated without additional support by the firmware");
		return messages.toArray(new String[0]);
	}

	private static boolean askForConfirmation(Shell shell, CPU cpu)
	{
		// For COMMUNICATION_AND_APPLICATION the prompt reads "...on the communication and
		// application sides." A carriage return separates the two sentences.
		String message = String.format("This will apply the selected security settings on the %s sides.\rAre you sure?", cpu.getName().toLowerCase());
		return MessageDialog.openConfirm(shell, "Apply Security Settings", message);
	}

	private static boolean askForRestrictionsConfirmation(Shell shell, String[] messages)
	{
		return ConfirmRestrictionsDialog.open(shell, messages);
	}

	private static String askForExportPath(Shell shell)
	{
		// A save dialog that asks before overwriting and filters for .usp files. It returns null
		// on cancel.
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setOverwrite(true);
		dialog.setText("Save Configuration As");
		dialog.setFilterExtensions(new String[] { "*.usp" });
		return dialog.open();
	}

	/*
	 * ###################################
	 * #      Implementation (Wizard)    #
	 * ###################################
	 */
	@Override
	public boolean canFinish() {
		// Finish is enabled only on ApplyExportPage, and only once that page reports itself
		// complete.
		if( ! (getContainer().getCurrentPage() instanceof ApplyExportPage) )
			return false;

		return getContainer().getCurrentPage().isPageComplete();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		WizardMode mode = wizardBean.getWizardMode();
		// Outside import-and-apply mode, leaving InterfacesPage jumps to the page registered as
		// Settings_Page. It skips the page added right after InterfacesPage.
		if( mode != WizardMode.CONNECT_IMPORT_APPLY ) {
			if( page instanceof InterfacesPage ) {
				return super.getPage( "Settings_Page" );
			}
		}

		return super.getNextPage(page);
	}

	/*
	 * ###################################
	 * #     Implementation (IConsole)   #
	 * ###################################
	 */
	@Override
	public boolean needsProgressMonitor()
	{
		return true;
	}

	@Override
	public ICommandPrintClient[] getPrintClients()
	{
		// Returns a snapshot array, so later compiler swaps do not change what a caller already
		// holds.
		return printClients.toArray(new ICommandPrintClient[printClients.size()]);
	}

	@Override
	public String getToolDirectory(Class<? extends ICommandPrintClient> clientClass)
	{
		return null;
	}

	@Override
	public IMessagePrintService getMessagePrintService()
	{
		// Delegates to the dialog, so it works only once the wizard sits in a ConfigWizardDialog.
		return getDialog().getMessagePrintService();
	}

	@Override
	public boolean isScriptExportMenuEnabled()
	{
		return false;
	}

	@Override
	public Pattern getScriptExportCommandFilter()
	{
		return null;
	}

	@Override
	public boolean isMessagesViewVisible()
	{
		return true;
	}

	@Override
	public boolean isConsoleViewVisible()
	{
		return true;
	}
}
