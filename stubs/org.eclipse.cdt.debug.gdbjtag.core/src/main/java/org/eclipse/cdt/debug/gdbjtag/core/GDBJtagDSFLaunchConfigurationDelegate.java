/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core;

import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.GdbJtagDebugServicesFactory;
import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.macos.MacOSGdbJtagDebugServicesFactory;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunchDelegate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/** The hardware debugging launch: starts the GDB server of the configured provider, then GDB. */
public class GDBJtagDSFLaunchConfigurationDelegate extends GdbLaunchDelegate {

    @Override
    public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {
        String providerId = config.getAttribute(IGDBServerProvider.ATTR_GDB_SERVER_PROVIDER, (String) null);
        if (providerId != null) {
            findProvider(providerId).startGDBServer(launch, monitor);
        }
        super.launch(config, mode, launch, monitor);
    }

    private static IGDBServerProvider findProvider(String id) throws CoreException {
        for (IConfigurationElement e : Platform.getExtensionRegistry()
                .getConfigurationElementsFor(Activator.PLUGIN_ID, "gdbServerProviders")) {
            if (id.equals(e.getAttribute("id"))) {
                return (IGDBServerProvider) e.createExecutableExtension("class");
            }
        }
        throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "No GDB server provider " + id));
    }

    @Override
    protected IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
        if (Platform.OS_MACOSX.equals(Platform.getOS())) {
            return new MacOSGdbJtagDebugServicesFactory(version);
        }
        return new GdbJtagDebugServicesFactory(version);
    }
}
