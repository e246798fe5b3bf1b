/*
 * Fills a launch configuration working copy for MinGW debugging: the project, the program path in
 * OS form, stop-at-main turned off, CDT's DSF local C launch delegate as the preferred delegate,
 * and the Cygwin MI command factory. It does not save the copy; the caller has to save it.
 */
package com.zalsania.netx.cdt.debug.core.launch;

import com.zalsania.netx.cdt.debug.core.launch.config.CDTLaunchConfig;
import com.zalsania.netx.cdt.debug.core.launch.config.LaunchConfigUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Class for creating MinGW launch configurations.
 */
class MinGWConfigFactory
{
    public CDTLaunchConfig createDebugConfig(ILaunchConfigurationWorkingCopy config, IProject project,
            IPath executablePath)
    {
        final CDTLaunchConfig debugConfig = LaunchConfigUtils.newCDTLaunchConfig(config);
        debugConfig.setProject(project);
        debugConfig.setProgramPath(executablePath.toOSString());

        // disable stop at main
        debugConfig.setStopAtEnabled(false);

        // set preferred debugger launch delegate
        debugConfig.setPreferredDebugLaunchDelegate("org.eclipse.cdt.dsf.gdb.launch.localCLaunch");

        // set MI command factory
        debugConfig.setMICommandFactoryName("org.eclipse.cdt.debug.mi.core.cygwinCommandFactory");

        return debugConfig;
    }
}
