/*
 * Extends the GDB JTAG DSF services factory so the session gets Zalsania implementations. It picks
 * the command control and processes services by GDB version, compared number by number. When asked
 * for the secondary GDB backend, secondary command control, live data or message filter
 * interfaces, it builds their services. Any other request, or one lacking a needed launch
 * configuration argument, goes to the base factory.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import com.zalsania.netx.cdt.debug.core.launch.services.livedata.GdbLiveDataService;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.GdbMessageFilterService;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.IGdbLiveDataService;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.IGdbMessageFilterService;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.ISecondGdbBackend;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.ISecondGdbCommandControl;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.SecondGdbBackend;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.SecondGdbCommandControl;

import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.GdbJtagDebugServicesFactory;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.command.CommandFactory_6_8;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class ZalsaniaGdbJtagDebugServicesFactory extends GdbJtagDebugServicesFactory {

	public ZalsaniaGdbJtagDebugServicesFactory(String version) {
		super(version);
	}

	@Override
	protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
		// The newest matching threshold is tested first; a version below "7.2" falls through to the
		// base factory.
		if (compareVersions("7.7", getVersion()) <= 0) {
			// compareVersions(threshold, version) <= 0 means the running version is at least the
			// threshold, e.g. "12.1" picks the 7.7 control.
			return new ZalsaniaGDBJtagControl_7_7(session, config, new CommandFactory_6_8());
		} else if (compareVersions("7.4", getVersion()) <= 0) {
			return new ZalsaniaGDBJtagControl_7_4(session, config, new CommandFactory_6_8());
		} else if (compareVersions("7.2", getVersion()) <= 0) {
			return new ZalsaniaGDBJtagControl_7_2(session, config, new CommandFactory_6_8());
		}
		return super.createCommandControl(session, config);
	}

	@Override
	protected IProcesses createProcessesService(DsfSession session) {
		// Processes are replaced for "7.2" and later; older versions keep the base implementation.
		if (compareVersions("7.2", getVersion()) <= 0) {
			return new ZalsaniaGDBJtagProcesses(session);
		}
		return super.createProcessesService(session);
	}

	/**
	 * Compares GDB versions such as "7.7" and "12.1" number by number.
	 */
	private static int compareVersions(String v1, String v2) {
		// Splitting on runs of non-digits yields the numeric parts. A missing or empty part counts
		// as 0, so "7.7" equals "7.7.0" and "7.7" is below "7.7.1". Comparing "12.1" with "7.7"
		// stops at 12 against 7, giving a positive result. A leading non-digit adds an empty first
		// part, so "v7.2" reads as 0, 7, 2.
		String[] a = v1.split("\\D+");
		String[] b = v2.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
		// isAssignableFrom also matches requests for subtypes of each interface. The backend,
		// command control and live data services are created only if an ILaunchConfiguration is
		// among the optional arguments; the first one found is used.
		if (ISecondGdbBackend.class.isAssignableFrom(clazz)) {
			for (Object arg : optionalArguments) {
				if (arg instanceof ILaunchConfiguration)
					return (V) new SecondGdbBackend(session, (ILaunchConfiguration)arg);
			}
		} else if (ISecondGdbCommandControl.class.isAssignableFrom(clazz)) {
			for (Object arg : optionalArguments) {
				if (arg instanceof ILaunchConfiguration)
					return (V) new SecondGdbCommandControl(session, (ILaunchConfiguration)arg, new CommandFactory_6_8());
			}
		} else if (IGdbLiveDataService.class.isAssignableFrom(clazz)) {
			for (Object arg : optionalArguments) {
				if (arg instanceof ILaunchConfiguration)
					return (V) new GdbLiveDataService(session, (ILaunchConfiguration)arg);
			}
		} else if (IGdbMessageFilterService.class.isAssignableFrom(clazz)) {
			// The message filter needs only the session, so it is created whatever arguments are
			// passed.
			return (V) new GdbMessageFilterService(session);
		}
	
		// Reached for other service types and when no launch configuration argument was supplied.
		return super.createService(clazz, session, optionalArguments);
	}
	
	
}
