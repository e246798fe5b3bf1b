/*
 * Makes toggling a breakpoint in the disassembly view create hardware breakpoints; all other
 * behavior is inherited from the CDT DSF superclass.
 */
package com.zalsania.netx.cdt.debug.ui.breakpoints.hardware;

import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.dsf.debug.internal.ui.DisassemblyToggleBreakpointsTarget;

/**
 * ToggleBreakpointsTarget for disassembly
 */
@SuppressWarnings({ "restriction" })
public class HardwareDisassemblyToggleBreakpointsTarget extends DisassemblyToggleBreakpointsTarget {

	/**
	 * Create hardware breakpoints
	 */
	@Override
	protected int getBreakpointType() {
		return ICBreakpointType.HARDWARE;
	}
}
