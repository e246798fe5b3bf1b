/*
 * Serves as the OSGi bundle activator that keeps the running instance in a static field and
 * creates providers for two extension points when the bundle starts. Tool locations come from
 * those providers. The compiler home directory resolves to a new compiler, the template XML files
 * and the bootswitch binary, all under its "_internal" subtree. The signing tool directory yields
 * a lazily cached signer. The static log methods and getDefault only work between start and stop,
 * because they read the static instance.
 */
package com.zalsania.netx.tools.hboot;

import com.zalsania.netx.cdt.shared.extensions.ProviderExtension;
import com.zalsania.netx.cdt.shared.extensions.ProvidersExtensionPoint;
import com.zalsania.netx.tools.console.NetXToolsConsoleFactory;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.compiler.internal.HBootCompiler;
import com.zalsania.netx.tools.hboot.internal.HBootCompilerProvider;
import com.zalsania.netx.tools.hboot.internal.HBootImageSignProvider;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.internal.HBootImageSign;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class HBootPlugin extends Plugin {

  public static final String PLUGIN_ID = "com.zalsania.netx.tools.hboot";
  private static final String HWC_TOP_LEVEL_XML_FILENAME = "top_hboot_image_hwc.xml";
  private static final String MWC_TOP_LEVEL_XML_FILENAME = "top_hboot_image_mwc.xml";
  private static final String BOOT_SWITCH_FILENAME = "BootSwitch_intflash_netXStudio_v1.0.2.bin";

  /**
   * Set in start and cleared in stop; log dereferences it without a check, so logging outside that
   * window throws NullPointerException.
   */
  private static HBootPlugin plugin;

  /**
   * Extension point ids are prefixed with PLUGIN_ID, e.g.
   * "com.zalsania.netx.tools.hboot.HBootCompilerProviders".
   */
  private ProvidersExtensionPoint hbootCompilerProviders = new ProvidersExtensionPoint(PLUGIN_ID + ".HBootCompilerProviders");
  private ProvidersExtensionPoint hbootImageSignProviders = new ProvidersExtensionPoint(PLUGIN_ID + ".HBootImageSignProviders");

  /**
   * Created on first getHBootImageSign call and reused afterwards, so the signing tool directory
   * is resolved only once per plugin lifetime.
   */
  private HBootImageSign hbootImageSign;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
    // The static instance is already assigned when the providers are created, so getDefault
    // returns this instance during creation.
    hbootCompilerProviders.createProviders();
    hbootImageSignProviders.createProviders();
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  public static HBootPlugin getDefault() {
    return plugin;
  }

  /**
   * Always logs at ERROR severity, including the "Executing" command lines that HBootCompiler logs
   * before each run.
   */
  public static void log(String message) {
    plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
  }

  public static void log(String message, Throwable ex) {
    plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, ex));
  }

  /**
   * Each call returns a fresh compiler with its own option state, with patch tables expected under
   * "<home>/_internal/patch_tables".
   */
  public IHBootCompiler newHBootCompiler() {
    final Path compilerPath = getHBootCompilerHomeDir().toPath();
    final Path patchTablesPath = compilerPath.resolve("_internal/patch_tables");
    final IHBootCompiler hbootCompiler = new HBootCompiler(compilerPath, patchTablesPath);
    hbootCompiler.setNetXConsole(NetXToolsConsoleFactory.getConsole());
    return hbootCompiler;
  }

  /**
   * Only the communication compiler directory is used here; throws IllegalStateException when no
   * provider is registered.
   */
  public File getHBootCompilerHomeDir() {
    return getHBootCompilerProvider(hbootCompilerProviders).getHBootCommunicationCompilerDir();
  }

  /**
   * Resolves e.g. "<home>/_internal/templates/com/top_hboot_image_hwc.xml"; the file is not
   * checked for existence.
   */
  public File getHwcTopLevelXmlFile() {
    final Path compilerPath = getHBootCompilerHomeDir().toPath();
    final Path templatesPath = compilerPath.resolve("_internal/templates").resolve("com");
    return new File(templatesPath.toFile(), HWC_TOP_LEVEL_XML_FILENAME);
  }

  public File getMwcTopLevelXmlFile() {
    final Path compilerPath = getHBootCompilerHomeDir().toPath();
    final Path templatesPath = compilerPath.resolve("_internal/templates").resolve("com");
    return new File(templatesPath.toFile(), MWC_TOP_LEVEL_XML_FILENAME);
  }

  /**
   * Resolves "<home>/_internal/bootswitch/" plus the fixed bootswitch file name.
   */
  public File getBootSwitchFile() {
    final Path compilerPath = getHBootCompilerHomeDir().toPath();
    final Path bootswitchPath = compilerPath.resolve("_internal/bootswitch");
    return new File(bootswitchPath.toFile(), BOOT_SWITCH_FILENAME);
  }

  public File getHBootImageSignHomeDir() {
    return getHBootImageSignProvider(hbootImageSignProviders).getToolDir();
  }

  public IHBootImageSign getHBootImageSign() {
    if (hbootImageSign == null) {
      hbootImageSign = new HBootImageSign(getHBootImageSignHomeDir());
      hbootImageSign.setNetXConsole(NetXToolsConsoleFactory.getConsole());
    }
    return hbootImageSign;
  }

  /**
   * Walks extensions in registry order and picks the first "pathProvider" element. A "path"
   * attribute wins and is wrapped in HBootCompilerProvider; otherwise a non-null provider object
   * is used. Elements with neither are skipped, and if none qualify an IllegalStateException
   * naming the extension point id is thrown.
   */
  private static IHBootCompilerProvider getHBootCompilerProvider(ProvidersExtensionPoint point) {
    for (ProviderExtension extension : point.getExtensions()) {
      if (extension.getConfig().getName().equals("pathProvider")) {
        final String path = extension.getAttribute("path");
        if (path != null) {
          return new HBootCompilerProvider(path);
        } else {
          final IHBootCompilerProvider provider = (IHBootCompilerProvider) extension.getProvider();
          if (provider != null) {
            return provider;
          }
        }
      }
    }
    throw new IllegalStateException(String.format("Could not find any provider for '%s' extension point.", point.getExtensionPointId()));
  }

  /**
   * Applies the same selection rules as getHBootCompilerProvider, for the image signing tool.
   */
  private static IHBootImageSignProvider getHBootImageSignProvider(ProvidersExtensionPoint point) {
    for (ProviderExtension extension : point.getExtensions()) {
      if (extension.getConfig().getName().equals("pathProvider")) {
        final String path = extension.getAttribute("path");
        if (path != null) {
          return new HBootImageSignProvider(path);
        } else {
          final IHBootImageSignProvider provider = (IHBootImageSignProvider) extension.getProvider();
          if (provider != null) {
            return provider;
          }
        }
      }
    }
    throw new IllegalStateException(String.format("Could not find any provider for '%s' extension point.", point.getExtensionPointId()));
  }

}
