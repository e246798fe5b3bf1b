package com.zalsania.netx.tools.flasher;

import com.zalsania.netx.cdt.shared.dialogs.ErrorDialogWithDetails;
import com.zalsania.netx.cdt.shared.extensions.ProviderExtension;
import com.zalsania.netx.cdt.shared.extensions.ProvidersExtensionPoint;
import com.zalsania.netx.cdt.shared.utils.core.logging.PluginLogHelper;
import com.zalsania.netx.tools.console.NetXToolsConsoleFactory;
import com.zalsania.netx.tools.flasher.helperbinaries.model.ChipType;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPrefs;
import com.zalsania.netx.tools.flasher.wfpbuilder.WfpMarkersManager;
import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.jlink.JLinkPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class FlashPlugin extends AbstractUIPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.zalsania.netx.tools.flasher"; //$NON-NLS-1$

	/**
	 * Preference key for a user-chosen flasher directory; a non-empty value overrides the
	 * provider's home directory in getFlasherHomeDir.
	 */
	public static final String PREF_KEY_FLASHER_LOCATION = "FLASHER_LOCATION";
	public static final String PREF_KEY_NETX4K_SUPPORT_ENABLED = "NETX4K_SUPPORT_ENABLED";
	public static final String PREF_KEY_SHOW_HIDDEN_FLASH_INTERFACES = "SHOW_HIDDEN_FLASH_INTERFACES";

	public static final String HBOOT_FOLDER_PATH = "netx/hboot"; 
	public static final String HBOOT_UNSIGNED_FOLDER_PATH = Flasher.HBOOT_UNSIGNED_FOLDER_PATH;
	
	public static final String WFP_EDITOR_ID
	= "com.zalsania.netx.tools.wfp.editor";	
	
	public static final String WFP_CONTROL_FILE_EDITOR_ID 
	= "com.zalsania.netx.tools.wfp.controlfile.editor";

	public static ImageDescriptor FLASHER_ICON_LARGE;


	/**
	 * Every message logged here is recorded with ERROR severity, even when it is informational.
	 */
	public static void log(String msg) {
		plugin.getLog().log(new Status(Status.ERROR, PLUGIN_ID, msg));
	}
	
	public static void log(String msg, Throwable ex) {
		plugin.getLog().log(new Status(Status.ERROR, PLUGIN_ID, msg, ex));
	}

	// The shared instance
	private static FlashPlugin plugin;
	/**
	 * Created lazily by getResourceManager and disposed in stop; images and colors handed out
	 * through it become invalid after stop.
	 */
	private LocalResourceManager resourceManager;
	private ProvidersExtensionPoint flashToolProviders = new ProvidersExtensionPoint(
			FlashPlugin.PLUGIN_ID + ".FlashToolProviders");
	private final WfpMarkersManager markersManager = new WfpMarkersManager();
	
	/**
	 * The constructor
	 */
	public FlashPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set before the providers and markers are initialized, so code
		// they run can already call getDefault.
		plugin = this;
		PluginLogHelper.configureLogger(this, Level.INFO);
		
		// Cache images for eclipse wizards
		FLASHER_ICON_LARGE = getImageDescriptor("icons/flash_large.png");
		
		// Search for all external/internal flash tools 
		flashToolProviders.createProviders();
		
		// Create and begin to update WFP markers (for validation purposes of the Wfp
		// Builder)
		markersManager.init();
	}
	
	/**
	 * Shows error dialog with details. It handles exceptions thrown from the some
	 * netx.jar methods, like flashDevice(...). In that case, it displays
	 * <i>'flasherOutput'</i> of the FlasherException as a detailed message in the
	 * <i>details</i> area of the dialog.
	 * 
	 * @param shell
	 *            Parent shell of the dialog
	 * @param msg
	 *            Title message of the dialog (in error icon area)
	 * @param ex
	 *            Exception that was thrown
	 */
	public static void showErrorDialogWithDetails(
			Shell shell,
			String msg,
			Exception ex) {
		if (shell == null)
			return;
		
		// Wrapped exceptions are unwrapped so that signing and flasher failures can show their
		// tool output in the details area.
		if (ex instanceof InvocationTargetException) {
			if (ex.getCause() instanceof HBootImageSignException) {
				HBootImageSignException hBootException = (HBootImageSignException) ex
						.getCause();
				ErrorDialogWithDetails.openError(
						shell,
						"Error",
						msg,
						hBootException.getMessage(),
						hBootException.getHBootImageSignErrorOutput());
			} else if (ex.getCause() instanceof FlasherException) {
				FlasherException flasherException = (FlasherException) ex
						.getCause();
				
				// using ErrorDialogWithDetails to allow setting button text for show/hide error log
				ErrorDialogWithDetails dld = new ErrorDialogWithDetails(shell,
					"Error",
					msg,
					flasherException.getMessage(),
					flasherException.getFlasherOutput());
				dld.setDetailsButtonLabel("Show Log >>", "<< Show Log");
				dld.open();
			} else {
				// Assumes an InvocationTargetException always carries a cause; a null cause would
				// throw here.
				ErrorDialogWithDetails.openError(
						shell,
						"Error",
						msg,
						null,
						ex.getCause().getMessage());
			}
		} else {
			ErrorDialogWithDetails.openError(shell, "Error", msg, null, ex
					.getMessage());
		}
	}
	
	/**
	 * Shows simple error dialog with info message
	 * 
	 * @param shell
	 *            Parent shell of the dialog
	 * @param title
	 *            Title of the dialog
	 * @param msg
	 *            Message of the dialog
	 */
	public static void showErrorDialog(Shell shell, String title, String msg) {
		MessageDialog.openError(shell, title, msg);
	}
	
	public Shell getWorkbenchShell() {
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow != null) {
			return workbenchWindow.getShell();
		} else	{
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Resources are released before the shared instance is cleared, so nothing created here
		// outlives the plug-in.
		if (resourceManager != null)
			resourceManager.dispose();
		
		// Dispose all predefined markers managers of WFP files
		if (markersManager != null) {
			markersManager.dispose();
		}
		
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static FlashPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns a <code>File</code> that corresponds to the specified path, which
	 * is relative to the plugin path. This method returns null if no file can
	 * be found.
	 * 
	 * @param relativePath
	 *            Path relative to the plugin path
	 * @return the corresponding file, or null
	 */
	public File getFile(String relativePath) {
		try {

	        // relativePath is appended directly after the plug-in id, so it must start with a
	        // slash, as in "/flasher.xml".
	        URL url = URI.create("platform:/plugin/" + PLUGIN_ID + relativePath).toURL();
	        // Resolves the platform URL to a local file URL; for a jarred plug-in the file may be
	        // extracted to a cache first.
	        url = FileLocator.toFileURL(url);
	        return new File(url.getFile()); 
	        
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param imageFilePath path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String imageFilePath) {
		return imageDescriptorFromPlugin(PLUGIN_ID, imageFilePath);
	}

	/**
	 * Returns an image for the image file at the given path. This method takes image from
	 * the resource manager to do not create the same image each time.
	 * @param imageFilePath path
	 * @return the image
	 */
	public static Image getImage(String imageFilePath)	{
		final ResourceManager resourceManager = getResourceManager();
		final ImageDescriptor imageDescriptor = getImageDescriptor(imageFilePath);
		return resourceManager.create(imageDescriptor);
	}
	
	/**
	 * Returns a color for the rgb at the given RGB value
	 * @param color rgb
	 * @return the color
	 */
	public static Color getColor(RGB color)	{
		final ResourceManager resourceManager = getResourceManager();
		return resourceManager.createColor(color);
	}
	
	/**
	 * Return the resource manager of the plugin
	 * @return the resource manager
	 */
	public static ResourceManager getResourceManager() {
		// Relies on the plug-in having been started; before start or after stop, plugin is null
		// and this throws.
		if (plugin.resourceManager == null)
			plugin.resourceManager = new LocalResourceManager(JFaceResources.getResources());
		return plugin.resourceManager;
	}
	
	public WfpMarkersManager getMarkersManager()	{
		return markersManager;
	}
	
	public static IDialogSettings getDialogSettings(String key)	{
		IDialogSettings settings = getDefault().getDialogSettings();
		return DialogSettings.getOrCreateSection(settings, key);
	}
	
	/**
	 * Returns the first "pathProvider" extension that yields something: a path attribute takes
	 * priority over the contributed provider object. Providers that return null are skipped.
	 */
	public IFlashToolProvider getFlashToolProvider()	{
		for(ProviderExtension pe: flashToolProviders.getExtensions())	{
			if(pe.getConfig().getName().equals("pathProvider"))	{
				String path = pe.getAttribute("path");
				// if the path attribute is not null we use it, if this is null we use the provider itself
				if (path != null)	{
					return new FlashToolPathProvider(path);
				} else	{
					IFlashToolProvider provider = (IFlashToolProvider) pe.getProvider();
					if (provider != null)	{
						return provider;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only the first "installerProvider" extension is used, even if its provider is null.
	 */
	public IFlashToolInstaller getFlashToolInstaller()	{
		for(ProviderExtension pe: flashToolProviders.getExtensions())	{
			if(pe.getConfig().getName().equals("installerProvider"))	{
				return (IFlashToolInstaller) pe.getProvider();
			}
		}
		return null;
	}	
	
	public File getFlasherHelperBinariesDir(){
		return new File(getFlasherHomeDir(), HBOOT_UNSIGNED_FOLDER_PATH);	
	}

	public List<HelperBinaries> getHelperBinariesCollections() {
		HelperBinariesPrefs helperBinariesPrefs = new HelperBinariesPrefs();
		List<HelperBinaries> helperBinariesCollection = new ArrayList<HelperBinaries>();
		// The unsigned helper binaries from the flasher installation are always listed first,
		// followed by the collections saved in preferences.
		helperBinariesCollection.add(new HelperBinaries("-- Unsigned --", getFlasherHelperBinariesDir().getAbsolutePath(), ChipType.NETX90));
		helperBinariesCollection.addAll(Arrays.asList(helperBinariesPrefs.getHelperBinaries()));
		return helperBinariesCollection;
	}
	
	/**
	 * A provider must exist even when the preference overrides the location; otherwise a
	 * RuntimeException is thrown.
	 */
	public File getFlasherHomeDir() {
		IFlashToolProvider flashToolProvider = getFlashToolProvider();
		if (flashToolProvider == null) {
			throw new RuntimeException("No flash tool provider found.");
		}
		
		IPreferenceStore prefStore = FlashPlugin.getDefault().getPreferenceStore();
		String flashLocationPref = prefStore.getString(FlashPlugin.PREF_KEY_FLASHER_LOCATION);
		// getString returns an empty string for an unset key, which counts as "not configured".
		if(!flashLocationPref.isEmpty()) {
			return new File(flashLocationPref);
		}
				
		return flashToolProvider.getFlasherHomeDir();
		
	}

	public boolean isFlasherInstalled() {	
		return true;
	}
	
	public boolean installFlasher()	{
		IFlashToolInstaller flashInstaller = getFlashToolInstaller();
		if (flashInstaller == null)	{
			return false;
		}
		return flashInstaller.install();
	}
	
	public IFlasher newFlasher() {
		File flasherFile = getFlasherHomeDir();
		// The flasher configuration file is looked up inside this plug-in; if it cannot be found,
		// null is passed on.
		IFlasher flasher = new Flasher(flasherFile, getFile("/flasher.xml"));
		flasher.setNetXConsole(NetXToolsConsoleFactory.getConsole());
		return flasher;
	}
	
	
	public boolean configureJLinkFlasher()	{
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getWorkbenchShell(), "com.zalsania.netx.tools.jlink.JLinkPreferencePage", null, null); 
		// Returns true only if the user closed the J-Link preference page with OK.
		if ( dialog.open() == Dialog.OK )   {
			return true;
		}
		return false;
	}

	public boolean isJLinkFlasherInstalled() {	
		return JLinkPlugin.getDefault().isJLinkInstalled();
	}
	
	public IFlasher newJLinkFlasher() {
		IFlasher flasher = new JFlash(getFile("/flasher.xml"));
		flasher.setNetXConsole(NetXToolsConsoleFactory.getConsole());
		return flasher;
	}
	
}
