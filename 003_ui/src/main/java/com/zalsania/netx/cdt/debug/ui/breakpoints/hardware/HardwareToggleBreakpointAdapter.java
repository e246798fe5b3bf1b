/*
 * Toggle breakpoint adapter whose breakpoints are created as hardware breakpoints; all other
 * behavior is inherited from the CDT adapter.
 */
package com.zalsania.netx.cdt.debug.ui.breakpoints.hardware;

import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.debug.internal.ui.actions.breakpoints.ToggleBreakpointAdapter;

/**
 * HardwareToggleBreakpointAdapter
 */
@SuppressWarnings("restriction")
public class HardwareToggleBreakpointAdapter extends ToggleBreakpointAdapter {

	/**
	 * Create hardware breakpoints
	 */
	@Override
	protected int getBreakpointType() {
		return ICBreakpointType.HARDWARE;
	}
}
