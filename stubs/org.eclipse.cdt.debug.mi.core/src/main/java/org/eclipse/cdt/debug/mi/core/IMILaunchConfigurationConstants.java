/* Stand-in for CDT (org.eclipse.cdt.debug.mi.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.mi.core;

public interface IMILaunchConfigurationConstants {
    String ATTR_DEBUG_NAME = "org.eclipse.cdt.debug.mi.core.DEBUG_NAME";
    String ATTR_GDB_INIT = "org.eclipse.cdt.debug.mi.core.GDB_INIT";
    String ATTR_DEBUGGER_COMMAND_FACTORY = "org.eclipse.cdt.debug.mi.core.commandFactory";
    String ATTR_DEBUGGER_PROTOCOL = "org.eclipse.cdt.debug.mi.core.protocol";
    String ATTR_DEBUGGER_VERBOSE_MODE = "org.eclipse.cdt.debug.mi.core.verboseMode";
}
