package com.zalsania.netx.tools.fdl;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.cdt.shared.utils.core.logging.PluginLogHelper;
import com.zalsania.netx.tools.fdl.io.DeviceLabelReader;
import com.zalsania.netx.tools.fdl.io.DeviceLabelWriter;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class FDLPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.zalsania.netx.tools.fdl"; //$NON-NLS-1$

	// The FDL editor ID
	public static final String FDL_EDITOR_ID = "com.zalsania.netx.tools.fdl.editor";

	// The shared instance
	private static FDLPlugin plugin;

	/**
	 * The constructor
	 */
	public FDLPlugin() {
		// ignore
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The shared instance is set only after the superclass has started, and the logger is
		// configured after that.
		super.start(context);
		plugin = this;

		PluginLogHelper.configureLogger(this, Level.INFO);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the superclass stops, so getDefault returns null
		// while stopping.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static FDLPlugin getDefault() {
		return plugin;
	}

	/**
	 * Reads a FDL device label from a given file.
	 *
	 * @param file
	 *            The FDL file
	 * @return The FDL device label
	 * @throws IOException
	 *             If label reading fails
	 */
	public DeviceLabel readFDL(File file) throws IOException {

		// A realm is created only when none exists yet, so an existing default realm is left
		// untouched.
		DefaultRealm realm = null;
		try {
			if (Realm.getDefault() == null) {
				realm = new DefaultRealm();
			}

			DeviceLabelReader labelReader = new DeviceLabelReader();
			return labelReader.readLabel(file);
		} finally {
			// Only a realm this method created is disposed, even when reading throws.
			if (realm != null) {
				realm.dispose();
			}
		}
	}

	/**
	 * Writes a label to the given FDL file.
	 *
	 * @param file
	 *            The FDL file
	 * @param label
	 *            The FDL device label to be written
	 * @throws IOException
	 *             If label writing fails
	 */
	public void writeFDL(File file, DeviceLabel label) throws IOException {

		// Same realm handling as readFDL: create one only if missing and dispose only that one.
		DefaultRealm realm = null;
		try {
			if (Realm.getDefault() == null) {
				realm = new DefaultRealm();
			}

			DeviceLabelWriter labelWriter = new DeviceLabelWriter();
			labelWriter.writeLabel(file, label);
		} finally {
			if (realm != null) {
				realm.dispose();
			}
		}
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative
	 * path
	 *
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public File getFile(String resourcePath) {
		try {
			// Resolves a path inside this plug-in's bundle, so resourcePath must begin with a
			// slash.
			URL url = URI.create("platform:/plugin/" + PLUGIN_ID + resourcePath).toURL();
			// Converts the bundle URL into a local file URL, which may extract the resource to
			// disk.
			url = FileLocator.toFileURL(url);
			return new File(url.getFile());

		} catch (IOException e) {
			// Returns null when the resource cannot be resolved, so callers must check for null.
			return null;
		}
	}

	/**
	 * Opens an error dialog to display an error message.
	 *
	 * @param shell
	 *            Shell to be used
	 * @param title
	 *            Dialog title
	 * @param message
	 *            Error message to be displayed
	 * @param throwable
	 *            Exception which caused the error
	 */
	public static void showErrorDialog(final Shell shell, final String title, final String message,
			final Throwable throwable) {
		// The dialog runs later on the UI thread, so this method may be called from any thread and
		// returns at once.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (shell != null) {
					// The dialog detail comes from the cause's message, not from the throwable
					// itself.
					if (throwable.getCause() == null) {
						MessageDialog.openError(shell, title, message);
					} else {
						Status status = new Status(Status.ERROR, PLUGIN_ID, 0, throwable.getCause().getMessage(),
								null);
						ErrorDialog.openError(shell, title, message, status);
					}
				}
			}
		});
	}

}
