/* Stand-in for CDT (org.eclipse.cdt.debug.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.debug.core.model.IStackFrame;

/** A C/C++ stack frame: its source file as the debugger names it, for source lookup. */
public interface ICStackFrame extends IStackFrame {
    String getFile();
}
