/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;

/**
 * Starts the GDB server of a launch before GDB connects. Registered under the extension point
 * org.eclipse.cdt.debug.gdbjtag.core.gdbServerProviders and chosen by the launch attribute
 * {@link #ATTR_GDB_SERVER_PROVIDER}.
 */
public interface IGDBServerProvider {
    String ATTR_GDB_SERVER_PROVIDER = "org.eclipse.cdt.debug.gdbjtag.core.gdbServerProvider";

    void startGDBServer(ILaunch launch, IProgressMonitor monitor) throws CoreException;
}
