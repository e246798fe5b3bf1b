/*
 * Turns OpenOCD debugger settings, extra commands and a script into an external-tool launch
 * configuration that runs OpenOCD. A single script runner, taken from the OpenOCD plug-in at
 * construction, supplies the full command line from the debug adapter, JTAG speed, commands and
 * script. newRunConfig splits that command line into executable, working directory and argument
 * string, and stores them as launch attributes.
 */
package com.zalsania.netx.cdt.debug.core;

import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;
import com.zalsania.netx.tools.openocd.OpenOcdScriptRunner;

import java.io.File;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class OpenOcdRunConfigFactory {

    private final OpenOcdScriptRunner scriptRunner;

    public OpenOcdRunConfigFactory() {
        this.scriptRunner = OpenOcdPlugin.getDefault().newScriptRunner();
    }

    /* #===============# Public Methods #===============# */

    public ILaunchConfiguration newRunConfig(final OpenOcdDebuggerSettings settings, final String[] commands, final File script) {
        // Get OpenOCD command line.
        final CommandLine cmdLine = scriptRunner.getCommandLine(settings.getDebugAdapter(), settings.getJtagSpeed(),
                commands, script);
        final String openOcdExe = cmdLine.getExecutable();
        // The working directory is the folder that holds the OpenOCD executable; for example,
        // /opt/openocd/bin/openocd gives /opt/openocd/bin.
        final String openOcdDir = new File(openOcdExe).getParentFile().getAbsolutePath();
        // The arguments are rejoined with single spaces into one string, the form that the
        // external-tool arguments attribute holds.
        final String openOcdArgs = StringUtils.join(cmdLine.getArguments(), " ");

        try {
            final ILaunchConfigurationType externalToolLaunchConfigType = DebugPlugin.getDefault().getLaunchManager()
                    .getLaunchConfigurationType("org.eclipse.ui.externaltools.ProgramLaunchConfigurationType");
            final ILaunchConfigurationWorkingCopy config = externalToolLaunchConfigType.newInstance(null, script.getName());
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_LOCATION", openOcdExe);
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_WORKING_DIRECTORY", openOcdDir);
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS", openOcdArgs);
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE", "${none}");
            return config;
        } catch (final CoreException ex) {
            // A checked CoreException from the launch manager is rethrown unchecked, as in the
            // J-Link factory.
            throw new RuntimeException(ex);
        }
    }

}
