package com.zalsania.netx.tools.openocd;

import java.io.File;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.eclipse.core.runtime.IProgressMonitor;

import com.zalsania.netx.cdt.shared.exec.ProcessRunner;
import com.zalsania.netx.tools.openocd.model.DebugAdapter;

/**
 * Runs OpenOCD on a script with the interface script of a debug adapter.
 */
public class OpenOcdScriptRunner {

	/**
	 * What OpenOCD prints when it finds no adapter or no target on the JTAG chain.
	 */
	private static final String[] NO_DEVICE_MESSAGES = { "no device found", "unable to open ftdi device",
			"JTAG scan chain interrogation failed" };

	private final File openOcdExe;
	private final File configDir;
	private final File scriptsDir;

	public OpenOcdScriptRunner(File openOcdExe, File configDir, File scriptsDir) {
		this.openOcdExe = openOcdExe;
		this.configDir = configDir;
		this.scriptsDir = scriptsDir;
	}

	/**
	 * Returns the command line that runs the script: search paths, the JTAG speed (when positive),
	 * the adapter's interface script, the commands, then the script.
	 */
	public CommandLine getCommandLine(DebugAdapter debugAdapter, int speed, String[] cmds, File script) {
		// OpenOCD handles its options in order, so the search paths and JTAG_SPEED come before the
		// scripts that use them.
		CommandLine cmdLine = new CommandLine(openOcdExe);
		cmdLine.addArgument("-s").addArgument(configDir.getAbsolutePath());
		cmdLine.addArgument("-s").addArgument(scriptsDir.getAbsolutePath());
		if (speed > 0) {
			cmdLine.addArgument("-c").addArgument("set JTAG_SPEED " + speed);
		}
		cmdLine.addArgument("-f").addArgument(OpenOcdPlugin.getInterfaceConfig(configDir, debugAdapter).getAbsolutePath());
		if (cmds != null) {
			for (String cmd : cmds) {
				cmdLine.addArgument("-c").addArgument(cmd);
			}
		}
		cmdLine.addArgument("-f").addArgument(script.getAbsolutePath());
		return cmdLine;
	}

	/**
	 * Runs a script of the scripts directory, e.g. launch/netx90_verify_image.cfg, and returns what
	 * OpenOCD printed.
	 */
	public String runScript(DebugAdapter debugAdapter, String[] cmds, String scriptName, IProgressMonitor monitor)
			throws OpenOcdRunnerNoDeviceException, OpenOcdRunnerException, IOException {
		// Speed 0 leaves JTAG_SPEED unset.
		CommandLine cmdLine = getCommandLine(debugAdapter, 0, cmds, new File(scriptsDir, scriptName));
		ProcessRunner runner = new ProcessRunner(cmdLine);
		runner.getProcessBuilder().directory(openOcdExe.getParentFile());
		// Combined output, so a no-device message is found whichever stream it is printed to.
		runner.setCombinedOutput(true);
		runner.run(monitor);
		String output = runner.getOutput();
		if (runner.getExitValue() != 0) {
			// Messages are checked only after a failed run; the first match turns it into a
			// no-device failure.
			for (String message : NO_DEVICE_MESSAGES) {
				if (output.contains(message)) {
					throw new OpenOcdRunnerNoDeviceException(runner.getExitValue(), output);
				}
			}
			throw new OpenOcdRunnerException(runner.getExitValue(), output);
		}
		return output;
	}
}
