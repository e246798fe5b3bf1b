/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.internal.ui.console;

import org.eclipse.cdt.debug.ui.debuggerconsole.IDebuggerConsole;

public interface IGDBDebuggerConsole extends IDebuggerConsole {
}
