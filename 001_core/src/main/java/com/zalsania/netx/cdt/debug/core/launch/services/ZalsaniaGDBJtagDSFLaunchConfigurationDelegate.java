package com.zalsania.netx.cdt.debug.core.launch.services;

import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagDSFLaunchConfigurationDelegate;
import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.macos.MacOSGdbJtagDebugServicesFactory;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.zalsania.netx.cdt.debug.core.launch.GdbJtagConfigFactory;
import com.zalsania.netx.cdt.debug.core.launch.config.GDBJtagLaunchConfig;
import com.zalsania.netx.cdt.debug.core.launch.netx90.BaseNetX90TargetLauncher;
import com.zalsania.netx.cdt.debug.core.server.GDBServerProvider;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.DebuggerUtils;
import com.zalsania.netx.cdt.debug.core.settings.LaunchDebugSettings;
import com.zalsania.netx.tools.jlink.TargetChipType;

/**
 * Zalsania netX launch configuration delegate, handling to remaining pieces of netX-specific setup for the GDB client
 * 
 *
 */
public class ZalsaniaGDBJtagDSFLaunchConfigurationDelegate extends GDBJtagDSFLaunchConfigurationDelegate {

	/**
	 * A launch configured by the debug UI's OpenOCD or J-Link tabs keeps its settings as launch
	 * attributes: the GDB server they select is set up here, as the netX launchers do from the
	 * target's settings.
	 */
	@Override
	public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		if (LaunchDebugSettings.isTabConfiguration(config)) {
			DebugSettings settings = LaunchDebugSettings.load(config);
			GDBJtagLaunchConfig jtagConfig = new GDBJtagLaunchConfig(config.getWorkingCopy());
			jtagConfig.setGdbServerProvider(settings.getStartGdbServer() ? GDBServerProvider.ID : null);
			if (settings.getStartGdbServer()) {
				String cpu = config.getAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.targetCPU", ""); //$NON-NLS-1$ //$NON-NLS-2$
				jtagConfig.setGDBServerConfig(new GdbJtagConfigFactory().createGDBServerConfig(settings,
						jtagConfig.getProject(), cpu.toLowerCase().endsWith("_xpic"))); //$NON-NLS-1$
				// The Launching tab's hardware configuration check of netX 90 programs, as the netX 90 target launchers make it
				if (settings.getMode() == DebugSettings.Mode.RUN && config.getAttribute("com.zalsania.netx.cdt.debug.core.validateHwcEnable", true) //$NON-NLS-1$
						&& DebuggerUtils.getChipTypeFromDebuggerSettings(settings) == TargetChipType.NETX_90) {
					BaseNetX90TargetLauncher.validateHardwareConfig(jtagConfig.getProject(), new Path(jtagConfig.getProgramPath()), settings, monitor);
				}
			}
			jtagConfig.save();
		}
		return super.preLaunchCheck(config, mode, monitor);
	}

	@Override
	protected IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
		
		IDsfDebugServicesFactory defaultFactory = super.newServiceFactory(config, version);
		
		// The macOS factory is returned unchanged, so on that platform the netX services are not
		// installed.
		if(defaultFactory instanceof MacOSGdbJtagDebugServicesFactory) {
			return defaultFactory;
		}
		
		return new ZalsaniaGdbJtagDebugServicesFactory(version);
	}
	
	@Override
	protected Sequence getServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor rm) {

		// Other launch types get the standard services sequence, without the netX live data steps.
		if(launch instanceof GdbLaunch) {
			return new ZalsaniaDsfServicesLaunchSequence(session, (GdbLaunch)launch, rm);
		}
		
		return super.getServicesSequence(session, launch, rm);
	}
}
