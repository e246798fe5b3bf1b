/*
 * Starts the GDB server for a CDT JTAG launch: it reads the server settings from the launch
 * configuration, checks that the selected backend has a non-empty argument list, and hands the
 * launch, the settings and the tools plugin's tools manager to StartGDBServerHandler.
 */
package com.zalsania.netx.cdt.debug.core.server;

import com.zalsania.netx.cdt.debug.core.launch.config.GDBJtagLaunchConfig;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;

import org.eclipse.cdt.debug.gdbjtag.core.IGDBServerProvider;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;

public class GDBServerProvider implements IGDBServerProvider {

  public static final String ID = "com.zalsania.netx.cdt.debug.core.GDBServerProvider";

  @Override
  public void startGDBServer(ILaunch launch, IProgressMonitor monitor) throws CoreException {
    GDBJtagLaunchConfig jtagLaunchConfig = new GDBJtagLaunchConfig(launch.getLaunchConfiguration());
    GDBServerConfig serverConfig = jtagLaunchConfig.getGDBServerConfig();

    // Only OpenOCD and JLink pass; any other backend fails with the same error status, and the GDB
    // switch arguments are not checked here.
    switch (serverConfig.getGdbBackend()) {
    case OpenOCD:
      if (serverConfig.getOpenOcdArgs() == null || serverConfig.getOpenOcdArgs().isEmpty()) {
        throw new CoreException(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core",
            "Invalid launch configuration."));
      }
      break;
    case JLink:
      if (serverConfig.getJlinkArgs() == null || serverConfig.getJlinkArgs().isEmpty()) {
        throw new CoreException(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core",
            "Invalid launch configuration."));
      }
      break;
    default:
      /* Invalid launch configuration. */
      throw new CoreException(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core",
          "Invalid launch configuration."));
    }

    // Reached only after the checks above, so the handler is never started for a configuration
    // whose backend arguments are missing or empty.
    new StartGDBServerHandler(NetXToolsPlugin.getDefault().getToolsManager(), launch, serverConfig)
        .startServer(monitor);
  }

}
