/* Stand-in for CDT (org.eclipse.cdt.debug.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.internal.ui.actions.breakpoints;

public class ToggleCDynamicPrintfTargetFactory {
    public static final String TOGGLE_C_DYNAMICPRINTF_TARGET_ID = "org.eclipse.cdt.debug.ui.toggleCDynamicPrintfTarget";
}
