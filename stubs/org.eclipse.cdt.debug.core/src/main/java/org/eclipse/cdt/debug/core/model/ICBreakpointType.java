/* Stand-in for CDT (org.eclipse.cdt.debug.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICBreakpointType {
    int REGULAR = 0x0;
    int TEMPORARY = 0x1;
    int HARDWARE = 0x1 << 1;
    int SOFTWARE = 0x1 << 2;

    int getType() throws CoreException;

    void setType(int type) throws CoreException;
}
