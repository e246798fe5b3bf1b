/*
 * Debugs targets that use the MinGW toolchain by handing each launch phase to CDT's DSF
 * GdbLaunchDelegate. Before that, preLaunchCheck resolves the executable, saves the debug
 * settings, rewrites and saves the configuration, and calls stopActiveLaunches. finalLaunchCheck
 * checks the binary only after the delegate accepts the launch. Unlike the GDB/JTAG launcher, it
 * never prompts for settings.
 */
package com.zalsania.netx.cdt.debug.core.launch;

import com.zalsania.netx.cdt.core.model.ToolchainId;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunchDelegate;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;

/**
 * Launcher for debugging MinGW projects. It just makes sure the executable is present and then delegates to CDT
 * launcher.
 */
public class MinGWTargetLauncher extends AbstractTargetLauncher
{

    /**
     * Each launcher creates its own GdbLaunchDelegate, instead of sharing a static instance as the
     * GDB/JTAG launcher does.
     */
    private final ILaunchConfigurationDelegate2 cdtLaunchDelegate = new GdbLaunchDelegate();
    private static final MinGWConfigFactory launchConfigFactory = new MinGWConfigFactory();

    public MinGWTargetLauncher(IProject project, INetXTarget target)
    {
        super(project, target);
        // Building this launcher for any other toolchain fails the assertion at once.
        Assert.isTrue(target.getToolchainId().equals(ToolchainId.MINGW));
    }

    @Override
    public ILaunch getLaunch(ILaunchConfiguration config, String mode) throws CoreException
    {
        return cdtLaunchDelegate.getLaunch(config, mode);
    }

    @Override
    public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        // The settings are loaded fresh for each check and kept local.
        final DebugSettings settings = prefs.load();
        final IPath executablePath = getExecutablePath(settings);
        if (executablePath == null)
        {
            return false;
        }

        // save debug settings
        saveDebugSettings(settings);

        final ILaunchConfigurationWorkingCopy configWC = config.getWorkingCopy();

        // update the generated configuration
        launchConfigFactory.createDebugConfig(configWC, project, executablePath);
        // The working copy is written back, and the same working copy is what the delegate
        // receives below.
        configWC.doSave();

        // stop launches that are still active
        stopActiveLaunches();

        return cdtLaunchDelegate.preLaunchCheck(configWC, mode, monitor);
    }

    @Override
    public boolean buildForLaunch(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        return cdtLaunchDelegate.buildForLaunch(config, mode, monitor);
    }

    @Override
    public boolean finalLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        // The binary is checked only after CDT's own final check passes; otherwise the result is
        // false.
        if (cdtLaunchDelegate.finalLaunchCheck(config, mode, monitor))
        {
            verifyBinary(config);
            return true;
        }
        return false;
    }

    @Override
    public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException
    {
        cdtLaunchDelegate.launch(config, mode, launch, monitor);

        if (inReleaseMode())
        {
            showReleaseInfoMsg();
        }
    }
}
