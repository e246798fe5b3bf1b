/* Stand-in for CDT (org.eclipse.cdt.debug.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.ui;

import java.util.Arrays;

import org.eclipse.cdt.debug.ui.debuggerconsole.IDebuggerConsole;
import org.eclipse.cdt.debug.ui.debuggerconsole.IDebuggerConsoleManager;
import org.eclipse.ui.console.ConsolePlugin;

/** The debugger consoles are those of the console manager that are debugger consoles. */
public class CDebugUIPlugin {

    public static IDebuggerConsoleManager getDebuggerConsoleManager() {
        return () -> Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
                .filter(IDebuggerConsole.class::isInstance).map(IDebuggerConsole.class::cast)
                .toArray(IDebuggerConsole[]::new);
    }
}
