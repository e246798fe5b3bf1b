/* Stand-in for CDT (org.eclipse.cdt.debug.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.ui.debuggerconsole;

public interface IDebuggerConsoleManager {
    IDebuggerConsole[] getConsoles();
}
