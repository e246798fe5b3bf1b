/* Stand-in for CDT (org.eclipse.cdt.debug.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICDynamicPrintf extends ICLineBreakpoint {
    String PRINTF_STRING = "org.eclipse.cdt.debug.core.printf_string";

    /** The format string in quotes, e.g. {@code "Hit line 5 of main.c\n"}. */
    String getPrintfString() throws CoreException;
}
