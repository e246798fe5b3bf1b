/*
 * Puts the 7.7 variant of the netX final launch sequence into CDT's GDB JTAG command control.
 * Construction and command handling stay CDT's. The only change is the sequence handed out for
 * complete initialization, which is built from the control's session and the caller's attributes
 * and monitor.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import java.util.Map;

import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.GDBJtagControl;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * GDB JTAG command control whose initialization runs the netX final launch sequence
 * ({@link ZalsaniaGDBJtagDSFFinalLaunchSequence_7_7}).
 */
public class ZalsaniaGDBJtagControl_7_7 extends GDBJtagControl {

	public ZalsaniaGDBJtagControl_7_7(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
		super(session, config, factory);
	}

	@Override
	public Sequence getCompleteInitializationSequence(Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		// Each call builds a new, unstarted sequence; whoever runs it gets completion through rm.
		return new ZalsaniaGDBJtagDSFFinalLaunchSequence_7_7(getSession(), attributes, rm);
	}
}
