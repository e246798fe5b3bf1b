/*
 * Plug-in activator that keeps the running instance in a static field, so static helpers can reach
 * its log, dialog settings and a lazily created resource manager. start must run before any helper
 * that reads plugin, since log, getResourceManager and getDialogSettings dereference it. stop
 * disposes the resource manager and clears the instance. It also resolves files bundled in the
 * plug-in and finds the active workbench shell. Its error dialogs pick their detail text by the
 * kind of exception that caused the failure.
 */
package com.zalsania.netx.tools.security;

import com.zalsania.netx.cdt.shared.dialogs.ErrorDialogWithDetails;
import com.zalsania.netx.cdt.shared.utils.core.logging.PluginLogHelper;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.hboot.compiler.HBootCompilerException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SecurityPlugin extends AbstractUIPlugin {

	/**
	 * Used as the bundle id for status entries, image lookup and platform:/plugin URLs.
	 */
	public static final String PLUGIN_ID = "com.zalsania.netx.tools.security";

	/** General icons. */
	public static ImageDescriptor WIZARD_NETX90_ICON;

	// The shared instance
	private static SecurityPlugin plugin;
	
	/**
	 * Created on the first getResourceManager call and disposed in stop, along with every image
	 * and font it created.
	 */
	private LocalResourceManager resourceManager;
	
	/**
	 * The constructor
	 */
	public SecurityPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		PluginLogHelper.configureLogger(this, Level.INFO);
		// WIZARD_NETX90_ICON stays null until this line has run.
		WIZARD_NETX90_ICON = getImageDescriptor("icons/netx90.png");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if(resourceManager!=null) {
			// Images and fonts handed out by getImage and getBoldFont are released here, so
			// callers must not use them after stop.
			resourceManager.dispose();
		}
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static SecurityPlugin getDefault() {
		return plugin;
	}
	
	public static void log(String message) {
		// Both log overloads record at ERROR severity whatever the message, and need a started
		// plug-in because they dereference plugin.
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}
	
	public static void log(String message, Throwable exception) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, exception));
	}

	public static ImageDescriptor getImageDescriptor(String imageFilePath) {
		return imageDescriptorFromPlugin(PLUGIN_ID, imageFilePath);
	}
	
	public static Image getImage(String imageFilePath) {
		// The image belongs to the resource manager, which caches and disposes it; callers should
		// not dispose it themselves.
		return getResourceManager().create(getImageDescriptor(imageFilePath));
	}
	
	public static Font getBoldFont(Font font) {
		// Derives a bold variant of the given font, held by the same manager.
		return getResourceManager().create(FontDescriptor.createFrom(font).setStyle(SWT.BOLD));
	}
	
	@SuppressWarnings("deprecation")
	public static File getFile(String path) {
		try {
			// path is appended directly after the plug-in id with no separator, so it must start
			// with a slash, as in "/icons/netx90.png".
			URL platformUrl = URI.create("platform:/plugin/" + PLUGIN_ID + path).toURL();
			URL url;
			url = FileLocator.toFileURL(platformUrl);
			return new File(url.getFile());
		} catch (IOException e) {
			// A resolution failure is reported as null rather than as an exception.
			return null;
		}
	}

	public static ResourceManager getResourceManager() {
		if(plugin.resourceManager == null) {
			// Created once and reused; it allocates through the global JFace resource registry.
			plugin.resourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return plugin.resourceManager;
	}
	
	public static IDialogSettings getDialogSettings(String sectionName) {
		IDialogSettings dialogSettings = getDefault().getDialogSettings();
		
		// The section is created on first request, so callers always get a section they can read
		// and write.
		if(dialogSettings.getSection(sectionName) == null) {
			dialogSettings.addNewSection(sectionName);
		}
		
		return dialogSettings.getSection(sectionName);
	}
	
	/**
	 * Open a error dialogue to show exception messages.
	 * @param shell the shell
	 * @param message a description of the error to display
	 * @param e the exception that occurred
	 */
	public static void showErrorDialogWithDetails(Shell shell, String message, Exception e) {
		// For a wrapped cause, the details are the flasher output for FlasherException, the
		// command line plus stderr for HBootCompilerException, and the cause's message otherwise.
		// An unwrapped exception shows its own message.
		if (e instanceof InvocationTargetException) {
			if (e.getCause() instanceof FlasherException) {
				FlasherException flasherException = (FlasherException) e.getCause();
				ErrorDialogWithDetails.openError(
						shell, 
						"Error", 
						message,
						flasherException.getMessage(), 
						flasherException.getFlasherOutput());	
			} else if(e.getCause() instanceof HBootCompilerException) {
				// The detail text is the command line, a blank line, then the compiler's stderr.
				HBootCompilerException hbootCompilerException = 
						(HBootCompilerException) e.getCause();
				ErrorDialogWithDetails.openError(
						shell,
						"Error",
						message,
						hbootCompilerException.getMessage(), 
						hbootCompilerException.cmdLine() + "\n\n" 
							+ hbootCompilerException.stdError());
			}else {
				// No separate reason is given here; only the cause's message appears as details.
				ErrorDialogWithDetails.openError(
						shell, 
						"Error", 
						message,
						null, 
						e.getCause().getMessage());	
			}
		} else {
			ErrorDialogWithDetails.openError(
					shell, 
					"Error", 
					message,
					null, 
					e.getMessage());				
		}
	}
	
	public static void showErrorDialog(Shell shell, String title, String message, String reason, String output) {
		ErrorDialogWithDetails dialog = new ErrorDialogWithDetails(
				shell, title, message, reason, output);
		// Relabels the details toggle so it reads as showing a log.
		dialog.setDetailsButtonLabel("Show Log >>", "<< Show Log");
		dialog.open();
	}
	
	public static void showErrorDialog(Shell shell, String title, String message) {
		// Plain error box without a details section.
		MessageDialog.openError(shell, title, message);					
	}

	/**
	 * Get the current active SWT shell to open new dialogs. This method could be
	 * <code>null</code> if no Eclipse workbench is running (CLI usage). 
	 * 
	 * @return workbench shell or <code>null</code>
	 */
	public Shell getWorkbenchShell() {
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Returns null when no workbench window is active.
		return workbenchWindow != null ? workbenchWindow.getShell() : null;
	}
}
