package com.zalsania.netx.tools.taglist;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsania.netx.cdt.shared.extensions.ProviderExtension;
import com.zalsania.netx.cdt.shared.extensions.ProvidersExtensionPoint;
import com.zalsania.netx.cdt.shared.utils.core.logging.PluginLogHelper;
import com.zalsania.netx.tools.taglist.model.ModelTemplate;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class TagListPlugin extends AbstractUIPlugin {
  /**
   * Both files are read from the bundle root at start; if either is missing, getEntry returns null
   * and start fails.
   */
  private static final String MODEL_FILE = "model.json";
  private static final String DEVICE_HEADER_FILE = "dev_header.json";

  // The plug-in ID
  public static final String PLUGIN_ID = "com.zalsania.netx.tools.taglist";

  // The taglist editor ID
  public static final String TAGLIST_EDITOR_ID = PLUGIN_ID + ".editor";

  // The shared instance
  private static TagListPlugin plugin;

  // The resource manager
  private LocalResourceManager resourceManager;

  // The tag list template
  private ModelTemplate modelTemplate;

  // The tagtool providers extension point
  private ProvidersExtensionPoint tagtoolProviders =
    new ProvidersExtensionPoint("com.zalsania.netx.tools.taglist.TagToolProviders");

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // The shared instance is set before the template is loaded, so getDefault works even if the
    // load below throws.
    plugin = this;

    PluginLogHelper.configureLogger(this, Level.INFO);

    // Load the tag list template
    final URL modelURL = context.getBundle().getEntry(MODEL_FILE);
    final URL devHeaderURL = context.getBundle().getEntry(DEVICE_HEADER_FILE);
    final JsonObject model;
    try (Reader reader = new InputStreamReader(modelURL.openStream())) {
      // The cast assumes the top-level JSON value is an object; an array or primitive throws
      // ClassCastException.
      model = (JsonObject) JsonParser.parseReader(reader);
    }
    final JsonObject devHeader;
    try (Reader readerDevHeader = new InputStreamReader(devHeaderURL.openStream())) {
      devHeader = (JsonObject) JsonParser.parseReader(readerDevHeader);
    }
    modelTemplate = ModelTemplate.fromJson(model);
    // The device header entries are merged into the model template, so any entry with the same key
    // as a model entry replaces it.
    modelTemplate.putAll(ModelTemplate.fromJson(devHeader));

    // Providers are created only after the template is ready. getTagToolProvider returns nothing
    // useful before this runs.
    tagtoolProviders.createProviders();
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    // The resource manager is created lazily, so it may never have been made; disposing it also
    // frees every image handed out by getImage.
    if (resourceManager != null) {
      resourceManager.dispose();
    }
    plugin = null;
    modelTemplate = null;
    super.stop(context);
  }

  /**
   * Returns the tag list template.
   */
  public ModelTemplate getModelTemplate() {
    return modelTemplate;
  }

  /**
   * Returns the shared instance.
   */
  public static TagListPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns the tag tool provider.
   */
  public ITagToolProvider getTagToolProvider() {
    // Extensions are tried in iteration order and the first non-null provider is returned. Returns
    // null when none is registered, so callers must handle null.
    Iterator<ProviderExtension> providerExtensions = tagtoolProviders.getExtensions().iterator();

    // If a tagtool provider is registered, return this provider
    while (providerExtensions.hasNext()) {
      ProviderExtension providerExtension = providerExtensions.next();
      ITagToolProvider tagtoolProvider = (ITagToolProvider) providerExtension.getProvider();
      if (tagtoolProvider != null) {
        return tagtoolProvider;
      }
    }

    // No tag tool provider found
    return null;
  }

  /**
   * Returns the resource manager for this plug-in.
   */
  public static ResourceManager getResourceManager() {
    // This fails with NullPointerException if called before start or after stop, because plugin is
    // null then. It is not synchronized, so it is meant for the UI thread.
    if (plugin.resourceManager == null) {
      plugin.resourceManager = new LocalResourceManager(JFaceResources.getResources());
    }

    return plugin.resourceManager;
  }

  /**
   * Returns an image for the given file. Images will be disposed by the plug-in. 
   */
  public static Image getImage(String imageFilePath) {
    // Callers must not dispose the returned image; it is owned by the resource manager and freed
    // in stop.
    return getResourceManager().create(getImageDescriptor(imageFilePath));
  }

  /**
   * Returns an image descriptor for the given file.
   */
  public static ImageDescriptor getImageDescriptor(String imageFilePath) {
    return imageDescriptorFromPlugin(PLUGIN_ID, imageFilePath);
  }
}
