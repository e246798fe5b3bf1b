/*
 * Maps three breakpoint kinds (regular, hardware and dynamic printf) to the IDs of their toggle
 * breakpoints targets, and lets a caller make one of them the preferred target. setAsDefault
 * collects every constant's ID into a sorted set and hands that set, with this constant's ID, to
 * the platform's target manager, so one call sets the preference for the whole group of targets.
 */
package com.zalsania.netx.cdt.debug.ui.breakpoints;

import com.zalsania.netx.cdt.debug.ui.breakpoints.hardware.HardwareToggleCBreakpointsTargetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.cdt.debug.internal.ui.actions.breakpoints.ToggleCBreakpointsTargetFactory;
import org.eclipse.cdt.debug.internal.ui.actions.breakpoints.ToggleCDynamicPrintfTargetFactory;
import org.eclipse.debug.internal.ui.actions.ToggleBreakpointsTargetManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetManager;

public enum ToggleBreakpointType {
	REGULAR(ToggleCBreakpointsTargetFactory.TOGGLE_C_BREAKPOINT_TARGET_ID),
	HARDWARE(HardwareToggleCBreakpointsTargetFactory.TOGGLE_C_BREAKPOINT_TARGET_ID),
	DYNAMIC_PRINTF(ToggleCDynamicPrintfTargetFactory.TOGGLE_C_DYNAMICPRINTF_TARGET_ID);

	private final String breakpointTargetID;

	/**
	 * @param breakpointTargetID ID of the toggle breakpoints target
	 */
	private ToggleBreakpointType(String breakpointTargetID) {
		this.breakpointTargetID = breakpointTargetID;
	}

	/**
	 * Set this breakpoint type as preferred toggle breakpoints target
	 */
	public void setAsDefault() {
		IToggleBreakpointsTargetManager manager = DebugUITools.getToggleBreakpointsTargetManager();
		
		// Only the internal manager implementation offers setPreferredTarget, so with any other
		// manager the call silently does nothing.
		if (!(manager instanceof ToggleBreakpointsTargetManager)) {
			return;
		}

		((ToggleBreakpointsTargetManager) manager).setPreferredTarget(new TreeSet<String>(getTargetIDs()),
				breakpointTargetID);
	}

	/**
	 * @return IDs of all toggle breakpoints targets
	 */
	private static List<String> getTargetIDs() {
		List<String> targetIDs = new ArrayList<String>();

		// The order of values() does not matter here, because setAsDefault copies the IDs into a
		// TreeSet.
		for (ToggleBreakpointType t : ToggleBreakpointType.values()) {
			targetIDs.add(t.breakpointTargetID);
		}

		return targetIDs;
	}

}
