/*
 * Turns J-Link debugger settings and a command script into an Eclipse external-tool launch
 * configuration that runs the J-Link executable on that script. newRunConfig takes the executable
 * and the scripts directory from the J-Link plug-in. It builds the argument string from the
 * options that createTargetConnectionParams assembles in a fixed order: connection, speed,
 * interface, JTAG setup, device. The class keeps no state.
 */
package com.zalsania.netx.cdt.debug.core;

import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettings;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.parser.util.StringUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public final class JLinkRunConfigFactory {

    private JLinkRunConfigFactory() {

    }

    /* #===============# Public Methods #===============# */

    public static ILaunchConfiguration newRunConfig(final JLinkDebuggerSettings settings, final File script) {
        final String jlinkExe = JLinkPlugin.getDefault().getExecutable().getAbsolutePath();
        final String workingDir = JLinkPlugin.getDefault().getScriptsDir().getAbsolutePath();
        // Connection options come first, joined by spaces, then the fixed flags. For example, USB
        // serial 123, fixed speed 4000 and JTAG give -USB 123 -Speed 4000 -If <interface>
        // -JTAGConf "-1 -1" -Device <device> -NoGui 1 -ExitOnError 1 -CommandFile "<script path>".
        // The script path is quoted so that spaces in it stay within one argument.
        final String args = String.format("%s -NoGui 1 -ExitOnError 1 -CommandFile \"%s\"",
                StringUtil.join(createTargetConnectionParams(settings), " "), script.getAbsolutePath());

        try {
            final ILaunchConfigurationType externalToolLaunchConfigType = DebugPlugin.getDefault().getLaunchManager()
                    .getLaunchConfigurationType("org.eclipse.ui.externaltools.ProgramLaunchConfigurationType");
            // Creates an unsaved working copy with no container, named after the script file; it
            // is returned without being saved.
            final ILaunchConfigurationWorkingCopy config = externalToolLaunchConfigType.newInstance(null, script.getName());
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_LOCATION", jlinkExe);
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_WORKING_DIRECTORY", workingDir);
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS", args);
            // Build scope ${none} keeps Eclipse from building any resources before the tool runs.
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE", "${none}");
            return config;
        } catch (final CoreException ex) {
            // CoreException is checked, so it is wrapped unchecked for callers.
            throw new RuntimeException(ex);
        }
    }

    /* #===============# Private Methods #===============# */

    private static List<String> createTargetConnectionParams(final JLinkDebuggerSettings jlinkSettings) {
        final List<String> params = new ArrayList<>();

        // Target connection.
        switch (jlinkSettings.getTargetConnection()) {
        case USB_AUTO:
            break;
        case USB_SN:
            params.add("-USB " + jlinkSettings.getTargetConnectionUsbSn());
            break;
        case TCP_IP:
            params.add("-IP " + jlinkSettings.getTargetConnectionTcpIp());
            break;
        default:
            throw new RuntimeException("Invalid enum value.");
        }

        // Target speed.
        switch (jlinkSettings.getTargetSpeedSetting()) {
        case AUTO_SELECTION:
            params.add("-Speed auto");
            break;
        case ADAPTIVE_CLOCKING:
            params.add("-Speed adaptive");
            break;
        case FIXED:
            params.add("-Speed " + jlinkSettings.getTargetSpeed());
            break;
        default:
            throw new RuntimeException("Invalid enum value.");
        }

        // Target interface.
        if (jlinkSettings.getTargetInterface() == null) {
            throw new RuntimeException("JLink target interface was missing.");
        }
        params.add("-If " + jlinkSettings.getTargetInterface().getName());

        // JTAG config.
        if (jlinkSettings.getTargetInterface() == JLinkTargetInterface.JTAG) {
            params.add("-JTAGConf \"-1 -1\"");
        }

        // Target device.
        params.add("-Device " + jlinkSettings.getTargetDevice().getDevice());

        return params;
    }

}
