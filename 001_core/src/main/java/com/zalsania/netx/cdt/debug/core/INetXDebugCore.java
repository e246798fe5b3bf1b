/*
 * Declares what the debug core plug-in offers: a debug launch configuration for a target, run
 * configurations that execute an OpenOCD or J-Link script, and a check of whether the netX 90 auto
 * flasher may be enabled for a target's debug settings.
 */
package com.zalsania.netx.cdt.debug.core;

import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;

import java.io.File;

import org.eclipse.debug.core.ILaunchConfiguration;

public interface INetXDebugCore {

    ILaunchConfiguration createDebugConfig(INetXTarget target);

    ILaunchConfiguration createOpenOcdRunConfig(final OpenOcdDebuggerSettings settings, final String[] commands, final File script);

    ILaunchConfiguration createJLinkRunConfig(final JLinkDebuggerSettings settings, final File script);

    boolean isNetX90AutoFlasherEnableAllowed(final INetXTarget target, final DebugSettings debugSettings);

}
