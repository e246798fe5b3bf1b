/*
 * Activator that stores the running instance in a static field between start and stop and offers
 * static helpers for error logging, images, colors and dialog settings. Every helper reaches
 * through that static field, so it works only while the bundle is started. Images and colors come
 * from one lazily created resource manager layered on the JFace global resources, and stop
 * disposes it.
 */
package com.zalsania.netx.cdt.shared;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SharedPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.zalsania.netx.cdt.shared";

	// The shared instance
	private static SharedPlugin plugin;

	/**
	 * Stays null until getResourceManager first runs, which is why stop checks it before
	 * disposing.
	 */
	private LocalResourceManager resourceManager;

	@Override
  public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start, so the static helpers see the instance only once base
		// startup has finished.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (resourceManager != null) {
			// Releases every image and color handed out by getImage and getColor, so callers must
			// not keep using them after stop.
			resourceManager.dispose();
		}

		// From here on, log, getImage, getColor and getResourceManager throw NullPointerException,
		// since they dereference plugin.
		plugin = null;
		super.stop(context);
	}

	public static void log(String message) {
		// Always logs at ERROR severity, whatever the message says.
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	public static void log(String message, Throwable ex) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, ex));
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static SharedPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 *
	 * @param imageFilePath the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String imageFilePath) {
		return imageDescriptorFromPlugin(PLUGIN_ID, imageFilePath);
	}

	public static Image getImage(String imageFilePath) {
		// The image belongs to the shared resource manager and lives until stop disposes it, so
		// callers should not dispose it themselves.
		return getResourceManager().create(getImageDescriptor(imageFilePath));
	}

	public static Color getColor(RGB rgb) {
		return getResourceManager().createColor(rgb);
	}

	public static ResourceManager getResourceManager() {
		// Created on first request rather than in start.
		if (plugin.resourceManager == null) {
			plugin.resourceManager = new LocalResourceManager(JFaceResources.getResources());
		}

		return plugin.resourceManager;
	}

	public static IDialogSettings getDialogSettings(String sectionName) {
		IDialogSettings dialogSettings = getDefault().getDialogSettings();
		// Returns the existing section with this name or creates it, so calls with the same name
		// share stored values.
		return DialogSettings.getOrCreateSection(dialogSettings, sectionName);
	}
}
