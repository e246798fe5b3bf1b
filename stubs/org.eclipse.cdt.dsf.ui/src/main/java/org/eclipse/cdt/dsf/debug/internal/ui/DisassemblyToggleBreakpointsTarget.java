/* Stand-in for CDT (org.eclipse.cdt.dsf.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.debug.internal.ui;

import org.eclipse.cdt.debug.internal.ui.actions.breakpoints.ToggleBreakpointAdapter;

/** Toggles breakpoints of {@link #getBreakpointType()} in the disassembly part; with no disassembly view here it acts on file editors. */
public class DisassemblyToggleBreakpointsTarget extends ToggleBreakpointAdapter {
}
