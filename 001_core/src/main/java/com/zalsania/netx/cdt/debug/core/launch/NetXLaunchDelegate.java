/*
 * Entry point for netX launch types. getLaunch picks a target launcher from the configuration's
 * project, target and stored debug settings, and caches it per configuration. The other phases
 * look up that cached launcher, so getLaunch has to run first for a configuration, or the lookup
 * returns null. The choice goes in order: the MinGW launch type, then a netX 90 with a started
 * gdbServer using the OpenOCD or J-Link backend, and otherwise the generic GDB/JTAG launcher.
 */
package com.zalsania.netx.cdt.debug.core.launch;

import com.zalsania.netx.cdt.core.NetXCorePlugin;
import com.zalsania.netx.cdt.core.projects.INetXProjectManager;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.launch.netx90.JLinkNetX90TargetLauncher;
import com.zalsania.netx.cdt.debug.core.launch.netx90.OpenOcdNetX90TargetLauncher;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettingsPrefStore;
import com.zalsania.netx.tools.jlink.TargetChipType;
import com.zalsania.netx.cdt.shared.utils.core.resources.ProjectsUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;

/**
 * Delegate class for all supported netX launch configurations. It delegates each call to corresponding
 * {@linkplain AbstractTargetLauncher launcher}.
 */
public class NetXLaunchDelegate implements ILaunchConfigurationDelegate2
{

    /**
     * Entries are replaced by the next getLaunch for an equal configuration and are never removed.
     */
    private final Map<ILaunchConfiguration, AbstractTargetLauncher> launchers = new HashMap<ILaunchConfiguration, AbstractTargetLauncher>();

    @Override
    public ILaunch getLaunch(ILaunchConfiguration config, String mode) throws CoreException
    {
        // A new launcher is built on every getLaunch, so settings changed between launches take
        // effect.
        createLauncher(config);
        return launchers.get(config).getLaunch(config, mode);
    }

    @Override
    public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        return launchers.get(config).preLaunchCheck(config, mode, monitor);
    }

    @Override
    public boolean buildForLaunch(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        return launchers.get(config).buildForLaunch(config, mode, monitor);
    }

    @Override
    public boolean finalLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        return launchers.get(config).finalLaunchCheck(config, mode, monitor);
    }

    @Override
    public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException
    {

        // The launch is registered with the launch manager before the launcher starts working on
        // it.
        DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
        launchers.get(config).launch(config, mode, launch, monitor);
    }

    protected void createLauncher(ILaunchConfiguration config) throws CoreException
    {
        AbstractTargetLauncher launcher = getLauncher(config);
        launchers.put(config, launcher);
    }

    /**
     * Depending on project's target settings it returns a concrete launcher capable of launching it.
     *
     * @param config
     *            launch configuration
     * @return instance of a launcher
     */
    private static AbstractTargetLauncher getLauncher(ILaunchConfiguration config) throws CoreException
    {
        // Missing attributes default to empty names, which are passed on unchanged to the project
        // and target lookups.
        final String projectName = config.getAttribute(INetXLaunchConstants.ATTR_PROJECT_NAME, "");
        final String targetName = config.getAttribute(INetXLaunchConstants.ATTR_TARGET_NAME, "");

        final INetXProjectManager projectManager = NetXCorePlugin.getDefault().getProjectManager();

        final IProject project = ProjectsUtil.getProject(projectName);
        final INetXTarget target = projectManager.getProject(project).getTargetByName(targetName);

        // The settings are loaded here only to choose a launcher; each launcher loads them again
        // itself.
        final DebugSettingsPrefStore prefs = new DebugSettingsPrefStore(target);
        final DebugSettings debuggerSettings = prefs.load();

        // The launch type is checked first, so a MinGW configuration gets the MinGW launcher
        // whatever the debug settings say.
        if (config.getType().getIdentifier().equals(INetXLaunchConstants.NETX_LAUNCH_TYPE_MINGW))
        {
            return new MinGWTargetLauncher(project, target);
        }

        // Both conditions must hold. A netX 90 that does not start a gdbServer, or any other chip
        // type, falls through to the generic launcher.
        if (debuggerSettings.getStartGdbServer()
                && target.getDefaultSettings().getChipType() == TargetChipType.NETX_90)
        {
            if (debuggerSettings.getGdbBackend() == DebugSettings.GdbBackend.OpenOCD)
            {
                return new OpenOcdNetX90TargetLauncher(project, target);
            }
            if (debuggerSettings.getGdbBackend() == DebugSettings.GdbBackend.JLink)
            {
                return new JLinkNetX90TargetLauncher(project, target);
            }
            // Any other backend value throws an unchecked exception rather than a CoreException.
            throw new RuntimeException("Error: Invalid GDB Backend server.");
        }

        // This covers every case not matched above.
        return new GdbJtagTargetLauncher(project, target);
    }
}
