/* Stand-in for CDT (org.eclipse.cdt.debug.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.core.model;

public interface ICDynamicPrintf extends ICLineBreakpoint {
}
