/*
 * Eclipse plug-in activator that also implements the debug core service interface. start records
 * the running instance for the static accessors, configures logging and creates the two factories
 * that the debug and OpenOCD create methods delegate to. J-Link run configurations and the netX 90
 * auto-flasher check go to static helpers instead. Those two create methods therefore depend on
 * start having run.
 */
package com.zalsania.netx.cdt.debug.core;

import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.launch.netx90.BaseNetX90TargetLauncher;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;
import com.zalsania.netx.cdt.shared.utils.core.logging.PluginLogHelper;

import java.io.File;
import java.util.logging.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;

public class NetXDebugCore extends Plugin implements INetXDebugCore {

    public static final String PLUGIN_ID = "com.zalsania.netx.cdt.debug.core";

    /**
     * Set in start and cleared in stop, so getDefault and log see null outside the plug-in's
     * active lifetime.
     */
    private static NetXDebugCore instance;

    private OpenOcdRunConfigFactory openOcdRunConfigFactory;

    private DebugConfigFactory debugConfigFactory;

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        instance = this;

        // Set up plug-in logging.
        PluginLogHelper.configureLogger(this, Level.INFO);

        // The OpenOCD factory obtains its script runner once here, and every
        // createOpenOcdRunConfig call reuses that runner.
        openOcdRunConfigFactory = new OpenOcdRunConfigFactory();
        debugConfigFactory = new DebugConfigFactory();
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        // Cleared before super.stop, so the static accessors stop handing out this instance while
        // it shuts down.
        instance = null;
        super.stop(context);
    }

    /**
     * Logs the status of the exception in this plug-in's log.
     */
    public static void log(CoreException e) {
        // Writes the exception's status rather than the exception itself, so severity and message
        // come from that status.
        instance.getLog().log(e.getStatus());
    }

    public static NetXDebugCore getDefault() {
        return instance;
    }

    /* #===============# Public Methods #===============# */

    @Override
    public ILaunchConfiguration createDebugConfig(final INetXTarget target) {
        return debugConfigFactory.newDebugConfig(target);
    }

    @Override
    public ILaunchConfiguration createOpenOcdRunConfig(final OpenOcdDebuggerSettings settings, final String[] commands,
            final File script) {
        return openOcdRunConfigFactory.newRunConfig(settings, commands, script);
    }

    @Override
    public ILaunchConfiguration createJLinkRunConfig(final JLinkDebuggerSettings settings, final File script) {
        return JLinkRunConfigFactory.newRunConfig(settings, script);
    }

    @Override
    public boolean isNetX90AutoFlasherEnableAllowed(final INetXTarget target, final DebugSettings debugSettings) {
        return BaseNetX90TargetLauncher.isAutoFlasherEnableAllowed(target, debugSettings);
    }

}
