/*
 * Builds a launch configuration for debugging a netX target. It picks the launch type from the
 * target's toolchain and creates the configuration under the underlying project's name. It then
 * records the project name and the target name as attributes, so the launch can find both later.
 */
package com.zalsania.netx.cdt.debug.core;

import com.zalsania.netx.cdt.core.model.ToolchainId;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.launch.config.LaunchConfigUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Creates debug configurations.
 */
public class DebugConfigFactory {

    /* #===============# Public Methods #===============# */

    public ILaunchConfiguration newDebugConfig(final INetXTarget target) {
        // Figure out launch type by toolchain ID.
        String launchType = "com.zalsania.netx.cdt.debug.core.GDBJtagLaunch";
        // Only the MinGW toolchain switches to the MinGW launch type; every other toolchain ID,
        // including null, keeps the GDB JTAG default.
        if (ToolchainId.MINGW.equals(target.getToolchainId())) {
            launchType = "com.zalsania.netx.cdt.debug.core.MinGWLaunch";
        }

        // Create new config.
        final IProject project = target.getProject().getUnderlyingProject();
        final ILaunchConfigurationWorkingCopy launchConfig = LaunchConfigUtils.newConfig(launchType, project.getName());

        // Store CDT project and target as config attributes.
        launchConfig.setAttribute("com.zalsania.netx.cdt.debug.core.project", project.getName());
        launchConfig.setAttribute("com.zalsania.netx.cdt.debug.core.target", target.getName());

        return launchConfig;
    }

}
