/* Stand-in for CDT (org.eclipse.cdt.debug.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ILineBreakpoint;

public interface ICLineBreakpoint extends ILineBreakpoint, ICBreakpointType {
    String SOURCE_HANDLE = "org.eclipse.cdt.debug.core.sourceHandle";
    String TYPE = "org.eclipse.cdt.debug.core.breakpointType";

    String getSourceHandle() throws CoreException;
}
