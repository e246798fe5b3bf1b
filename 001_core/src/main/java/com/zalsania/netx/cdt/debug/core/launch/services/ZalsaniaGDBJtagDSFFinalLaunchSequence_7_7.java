/*
 * Extends the GDB 7.7 JTAG final launch sequence with the same three steps in the JTAG group. The
 * GDB message filter start and the secondary GDB connection follow the target connection, and the
 * secondary symbol load follows the primary one. The step methods only forward the sequence
 * attributes, the launch and, where needed, the executor to LaunchSequenceUtils.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import com.zalsania.netx.cdt.debug.core.launch.LaunchSequenceStepList;

import java.util.Map;

import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagDSFFinalLaunchSequence_7_7;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;

/**
 * Final launch sequence adapted for netX with a second GDB backend
 * 
 *
 */
@SuppressWarnings("restriction")
public class ZalsaniaGDBJtagDSFFinalLaunchSequence_7_7 extends GDBJtagDSFFinalLaunchSequence_7_7 {

	private final GdbLaunch fLaunch;

	public ZalsaniaGDBJtagDSFFinalLaunchSequence_7_7(DsfSession session, Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		super(session, attributes, rm);
	
		// Taken from the session's model adapter for ILaunch; the cast expects the session to
		// belong to a GdbLaunch.
		fLaunch = (GdbLaunch)getSession().getModelAdapter(ILaunch.class);
	}

	@Override
	protected String[] getExecutionOrder(String group) {
		if ("GROUP_JTAG".equals(group)) {
			LaunchSequenceStepList list = new LaunchSequenceStepList(super.getExecutionOrder(group));
			// Each insertion anchors on the step added just before it, so the filter starts before
			// the secondary GDB connects.
			list.addAfter("stepConnectToTarget", "stepStartGdbMessageFilter");
			list.addAfter("stepStartGdbMessageFilter", "stepConnectToSecondaryGDB");
			list.addAfter("stepLoadSymbols", "stepLoadSecondaryGDBSymbols");
			return list.toArray();
		}

		return super.getExecutionOrder(group);
	}
	
	@Execute
	public void stepStartGdbMessageFilter(RequestMonitor rm) {
		LaunchSequenceUtils.stepStartGdbMessageFilter(rm, getAttributes(), fLaunch);
	}

	@Execute
	public void stepConnectToSecondaryGDB(RequestMonitor rm) {
		LaunchSequenceUtils.stepConnectToSecondaryGDB(rm, getAttributes(), fLaunch, getExecutor());
	}

	@Execute
	public void stepLoadSecondaryGDBSymbols(RequestMonitor rm) {
		LaunchSequenceUtils.stepLoadSecondaryGDBSymbols(rm, getAttributes(), fLaunch, getExecutor());
	}

}
