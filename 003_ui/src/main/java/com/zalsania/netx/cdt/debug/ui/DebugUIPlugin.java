package com.zalsania.netx.cdt.debug.ui;

import com.zalsania.netx.cdt.shared.utils.core.logging.PluginLogHelper;
import com.zalsania.netx.cdt.ui.NetXUIPlugin;
import com.zalsania.netx.tools.jlink.JLinkDevice;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;
import com.zalsania.netx.tools.openocd.model.DebugAdapter;
import com.zalsania.netx.tools.openocd.model.TargetBoard;
import com.zalsania.netx.tools.openocd.model.TargetCPU;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DebugUIPlugin extends AbstractUIPlugin {

	/* PROPERTIES */
	// the plug-in ID
	public static final String PLUGIN_ID = "com.zalsania.netx.cdt.debug.ui"; //$NON-NLS-1$

	// the shared instance
	private static DebugUIPlugin instance;

	// local resource manager
	private LocalResourceManager resourceManager;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The superclass must start first so the bundle is active before the shared instance is
		// published and the logger is configured.
		super.start(context);

		// set the plug-in instance
		instance = this;

		// configure logger for this plugin
		PluginLogHelper.configureLogger(this, Level.INFO);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// dispose local resource manager
		if (resourceManager != null) {
			// Releases every image and font created through getResourceManager, since they are
			// owned by this manager and not by callers.
			resourceManager.dispose();
		}

		// reset the plug-in instance
		instance = null;

		// The superclass stops last, after the instance is cleared, so no new resources are
		// created through a stopped plug-in.
		super.stop(context);
	}

	// ////////////////////////////////////////////// ACCESSORS /////////////////////////////////////////////////////////

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static DebugUIPlugin getDefault() {
		// Null before start and after stop; callers reached outside that window get null.
		return instance;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 * 
	 * @param imageFilePath the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String imageFilePath) {
		return imageDescriptorFromPlugin(DebugUIPlugin.PLUGIN_ID, imageFilePath);
	}

	/**
	 * Get JFace image for a resource path.
	 * 
	 * @param imageFilePath path to resource file
	 * @return Image
	 */
	public static Image getImage(String imageFilePath) {
		// The returned image is shared and owned by the resource manager; callers must not dispose
		// it.
		return getResourceManager().create(getImageDescriptor(imageFilePath));
	}

	public static Font getBoldFont(Font font) {
		// Derives a bold variant of the given font; the result is cached and disposed with the
		// plug-in, not by the caller.
		return getResourceManager().create(FontDescriptor.createFrom(font).setStyle(SWT.BOLD));
	}

	/**
	 * Get file from plugin
	 * 
	 * @param path Path to file
	 * @return File or null
	 */
	public static File getFile(String path) {
		try {
			// The path is appended directly to the plug-in ID, so it must begin with a slash, e.g.
			// "/templates/x.cfg".
			URL url = URI.create("platform:/plugin/" + DebugUIPlugin.PLUGIN_ID + path).toURL(); //$NON-NLS-1$
			// Resolving to a file URL may extract the resource from a packed bundle to a local
			// file.
			url = FileLocator.toFileURL(url);
			return new File(url.getFile());
		} catch (IOException e) {
		}
		// Reached when the URL cannot be resolved; callers must handle null.
		return null;
	}

	/**
	 * Return {@link ResourceManager}
	 * 
	 * @return ResourceManager
	 */
	public static ResourceManager getResourceManager() {
		// Created lazily on first use; throws NullPointerException if called while the plug-in is
		// not started.
		if (instance.resourceManager == null) {
			instance.resourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return instance.resourceManager;
	}

	/**
	 * Get list of supported jlink devices
	 * 
	 * @return List of devices
	 */
	public List<JLinkDevice> getSupportedJLinkDevices() {
		// Copies the list so removing entries does not change the list held by the J-Link plug-in.
		List<JLinkDevice> supportedDevices = new ArrayList<JLinkDevice>(JLinkPlugin.getDefault().getJLinkDevices());

		if (!NetXUIPlugin.getDefault().isXpicSupportEnabled()) {
			// Filters by ID suffix, so only IDs ending in "_xpic" are dropped.
			supportedDevices.removeIf(t -> t.getId().endsWith("_xpic"));
		}

		if (!NetXUIPlugin.getDefault().isNetX90COMSupportEnabled()) {
			// Matches "_com" anywhere in the ID, not only at the end.
			supportedDevices.removeIf(t -> t.getId().contains("_com"));
		}

		return supportedDevices;
	}

	/**
	 * Same filtering as for J-Link devices, applied to a copy of the OpenOCD CPU list.
	 */
	public List<TargetCPU> getSupportedOpenOCDCPUs() {
		List<TargetCPU> supportedCPUs = new ArrayList<TargetCPU>(OpenOcdPlugin.getDefault().getTargetCPUs());

		if (!NetXUIPlugin.getDefault().isXpicSupportEnabled()) {
			supportedCPUs.removeIf(t -> t.getId().endsWith("_xpic"));
		}

		if (!NetXUIPlugin.getDefault().isNetX90COMSupportEnabled()) {
			supportedCPUs.removeIf(t -> t.getId().contains("_com"));
		}

		return supportedCPUs;
	}

	public List<TargetBoard> getSupportedTargetBoardsByTargetCPU(TargetCPU targetCPU) {
		return OpenOcdPlugin.getDefault().getTargetBoardsByTargetCPU(targetCPU);
	}

	public List<DebugAdapter> getSupportedDebuggers() {
		return OpenOcdPlugin.getDefault().getDebugAdapters();
	}

	public List<DebugAdapter> getSupportedDebugAdaptersByTargetBoard(TargetBoard targetBoard) {
		return OpenOcdPlugin.getDefault().getDebugAdaptersByTargetBoard(targetBoard);
	}
}
