package com.zalsania.netx.cdt.debug.core.launch.services;

import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagDSFLaunchConfigurationDelegate;
import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.macos.MacOSGdbJtagDebugServicesFactory;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Zalsania netX launch configuration delegate, handling to remaining pieces of netX-specific setup for the GDB client
 * 
 *
 */
public class ZalsaniaGDBJtagDSFLaunchConfigurationDelegate extends GDBJtagDSFLaunchConfigurationDelegate {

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
