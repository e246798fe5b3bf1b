package com.zalsania.netx.cdt.debug.core.breakpoints;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.debug.core.model.ICDynamicPrintf;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Breakpoints utility class.
 */
public class BreakpointsUtil {

	private final static Logger logger = Logger.getLogger(BreakpointsUtil.class.getName());
	
	/**
	 * Returns true if the given breakpoint is a line breakpoint (no dynamic printf) of the regular type; else false.
	 * @param breakpoint The breakpoint.
	 * @return Whether the given breakpoint is a regular line breakpoint.
	 */
	public static boolean isRegularBreakpoint(IBreakpoint breakpoint) {
		// Dynamic printf points are line breakpoints too, so both checks are needed to exclude
		// them.
		if (!(breakpoint instanceof ICLineBreakpoint)) {
			return false;
		}
		if (breakpoint instanceof ICDynamicPrintf) {
			return false;
		}
		
		// A null type, from a non-typed breakpoint, an unknown value or a read failure, counts as
		// not regular.
		BreakpointType type = getBreakpointType(breakpoint);
		return BreakpointType.REGULAR.equals(type);
	}

	/**
	 * Converts the types of all applicable breakpoints to the given type.
	 * @param breakpointType The target breakpoint type.
	 */
	public static void convertBreakpointsType(BreakpointType breakpointType) {
		// Only line breakpoints that are not dynamic printf are converted; all others keep their
		// type.
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
		for (IBreakpoint breakpoint : breakpoints) {
			if ((breakpoint instanceof ICLineBreakpoint) && !(breakpoint instanceof ICDynamicPrintf)) {
				setBreakpointType(breakpoint, breakpointType);
			}
		}
	}
	
	/**
	 * Returns the type of a breakpoint.
	 * @param breakpoint The breakpoint.
	 * @return The breakpoint type or null if the breakpoint is of another type.
	 */
	public static BreakpointType getBreakpointType(IBreakpoint breakpoint) {
		if (!(breakpoint instanceof ICBreakpointType)) {
			return null;
		}

		// A read failure is logged and reported as null instead of propagating.
		try {
			int breakpointType = ((ICBreakpointType)breakpoint).getType();
			return BreakpointType.getType(breakpointType);
		} catch (CoreException ex) {
			logger.log(Level.WARNING, "Could not get the breakpoint type", ex);
		}
		return null;
	}

	/**
	 * Sets the type of a breakpoint.
	 * @param breakpoint The breakpoint.
	 * @param breakpointType The new breakpoint type.
	 */
	public static void setBreakpointType(IBreakpoint breakpoint, BreakpointType breakpointType) {
		if (!(breakpoint instanceof ICBreakpointType)) {
			return;
		}

		try {
			// Example: converting a current value of 1 to HARDWARE writes 3, and a current 0
			// writes 2.
			int currentBreakpointType = ((ICBreakpointType) breakpoint).getType();
			
			// The LSB of the current type is kept while the type is changed.
			if ((currentBreakpointType & 1) == 0) {
				((ICBreakpointType) breakpoint).setType(breakpointType.getValue());
			} else {
				((ICBreakpointType) breakpoint).setType(breakpointType.getValue() | 1);
			}
		} catch (CoreException ex) {
			// Failures are only logged, so a bulk conversion continues with the remaining
			// breakpoints.
			logger.log(Level.WARNING, "Could not set the breakpoint type", ex);
		}
	}

}
