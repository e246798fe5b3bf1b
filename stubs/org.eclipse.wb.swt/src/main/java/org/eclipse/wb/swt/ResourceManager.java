// Stand-in for WindowBuilder's org.eclipse.wb.swt.ResourceManager: only the members the project calls.
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Loads and caches images that lie in a bundle; {@link #dispose()} frees them and the
 * {@link SWTResourceManager} resources.
 */
public class ResourceManager extends SWTResourceManager {

	private static final Map<String, Image> pluginImages = new HashMap<>();

	/** returns the image at the given path inside the bundle, or null if there is none */
	public static Image getPluginImage(String symbolicName, String path) {
		String key = symbolicName + '/' + path;
		Image image = pluginImages.get(key);
		if (image == null) {
			Bundle bundle = Platform.getBundle(symbolicName);
			URL url = bundle != null ? bundle.getEntry(path) : null;
			if (url == null) {
				return null;
			}
			try (InputStream in = url.openStream()) {
				image = new Image(Display.getCurrent(), in);
			} catch (IOException e) {
				return null;
			}
			pluginImages.put(key, image);
		}
		return image;
	}

	/** disposes every cached image, color and font */
	public static void dispose() {
		pluginImages.values().forEach(Image::dispose);
		pluginImages.clear();
		SWTResourceManager.dispose();
	}
}
