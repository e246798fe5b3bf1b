package com.zalsania.netx.cdt.debug.liveexpressions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This class controls all aspects of the plug-in's life cycle.
 */
public class LiveExpressionsPlugin extends AbstractUIPlugin {

  /*
   * Our plug-in ID.
   */
  public static final String PLUGIN_ID = "com.zalsania.netx.cdt.debug.liveexpressions"; //$NON-NLS-1$
  
  // The shared instance
  private static LiveExpressionsPlugin plugin;
  
  private ResourceManager resourceManager;

  /**
   * The constructor.
   */
  public LiveExpressionsPlugin() {
    super();
  }
  
  @Override
  public void start(BundleContext bundleContext) throws Exception {
    super.start(bundleContext);
    LiveExpressionsPlugin.plugin = this;
  }

  /**
   * This method is called upon plug-in shutdown
   */
  @Override
  public void stop(BundleContext bundleContext) throws Exception {
    // Disposing the local manager releases every image created through getImage, so those images
    // must not be used after shutdown.
    if (resourceManager != null) {
      resourceManager.dispose();
    }
    // Cleared before super.stop so getDefault returns null once shutdown has begun.
    plugin = null;
    super.stop(bundleContext);
  }

  /**
   * Returns the shared plug-in instance.
   * 
   * @return the shared instance
   */
  public static LiveExpressionsPlugin getDefault() {
    return plugin;
  }
  
  /**
   * Returns the resource manager of this plug-in.
   * 
   * @return the resource manager
   */
  public static ResourceManager getResourceManager() {
    // The manager is created lazily on first request and wraps the global JFace resources; it
    // reads the shared instance, so this must only be called between start and stop.
    if (LiveExpressionsPlugin.plugin.resourceManager == null) {
      LiveExpressionsPlugin.plugin.resourceManager = new LocalResourceManager(JFaceResources.getResources());
    }
    return LiveExpressionsPlugin.plugin.resourceManager;
  }
  
  /**
   * Returns an image descriptor for the image file at the given
   * plug-in relative path.
   *
   * @param imageFilePath the image file path
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String imageFilePath) {
    return imageDescriptorFromPlugin(PLUGIN_ID, imageFilePath);
  }
  
  /**
   * Returns an image denoted by the given image descriptor path.
   *
   * @param imageDescPath the image descriptor path
   * @return the image
   */
  public static Image getImage(String imageDescPath)  {
    // The resource manager caches and owns the image; callers must not dispose it themselves.
    return getResourceManager().create(getImageDescriptor(imageDescPath));
  }
  
}
