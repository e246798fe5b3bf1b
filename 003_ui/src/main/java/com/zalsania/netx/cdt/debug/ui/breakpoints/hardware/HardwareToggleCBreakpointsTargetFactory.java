/*
 * Offers the debug UI two hardware toggle-target IDs and maps each one back to an implementation.
 * getToggleTargets returns exactly one ID for any part, chosen by whether the part is a text
 * editor, and createToggleTarget turns that ID into a new target object.
 */
package com.zalsania.netx.cdt.debug.ui.breakpoints.hardware;

import java.util.Set;

import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Offers the hardware breakpoint targets: in text editors the line breakpoint adapter, in other
 * parts (the disassembly view) the disassembly target.
 */
@SuppressWarnings("restriction")
public class HardwareToggleCBreakpointsTargetFactory implements IToggleBreakpointsTargetFactory {

	public static final String TOGGLE_C_BREAKPOINT_TARGET_ID = "com.zalsania.netx.cdt.debug.ui.toggleHardwareCBreakpointTarget"; //$NON-NLS-1$

	public static final String TOGGLE_DISASSEMBLY_BREAKPOINT_TARGET_ID = "com.zalsania.netx.cdt.debug.ui.toggleHardwareDisassemblyBreakpointTarget"; //$NON-NLS-1$

	@Override
	public Set<String> getToggleTargets(IWorkbenchPart part, ISelection selection) {
		// The selection is ignored; any part that is not an ITextEditor gets the disassembly ID.
		return Set.of(part instanceof ITextEditor ? TOGGLE_C_BREAKPOINT_TARGET_ID : TOGGLE_DISASSEMBLY_BREAKPOINT_TARGET_ID);
	}

	@Override
	public String getDefaultToggleTarget(IWorkbenchPart part, ISelection selection) {
		// No preferred target, since each part is offered only a single ID anyway.
		return null;
	}

	@Override
	public IToggleBreakpointsTarget createToggleTarget(String targetID) {
		if (TOGGLE_C_BREAKPOINT_TARGET_ID.equals(targetID)) {
			return new HardwareToggleBreakpointAdapter();
		}
		if (TOGGLE_DISASSEMBLY_BREAKPOINT_TARGET_ID.equals(targetID)) {
			return new HardwareDisassemblyToggleBreakpointsTarget();
		}
		// Any other ID yields no target.
		return null;
	}

	@Override
	public String getToggleTargetName(String targetID) {
		// Both IDs share this name and the description below.
		return "C/C++ Hardware Breakpoints";
	}

	@Override
	public String getToggleTargetDescription(String targetID) {
		return "Hardware C/C++ breakpoint type";
	}
}
