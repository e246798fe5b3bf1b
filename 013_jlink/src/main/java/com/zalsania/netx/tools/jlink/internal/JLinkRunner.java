/*
 * Runs the J-Link executable in batch mode on a list of J-Link commands and returns its output.
 * execJLinkCommands writes the commands to a temporary command file and builds a command line that
 * also passes a fixed reset script. exec then starts the process in the home directory through
 * ProcessRunner, forwards each output line to the optional print service, and throws on a non-zero
 * exit. getVersion takes the same path with no commands and parses the version from the output.
 * The print service and console must be set before a run for it to use them.
 */
package com.zalsania.netx.tools.jlink.internal;

import com.zalsania.netx.cdt.shared.exec.ExecUtil;
import com.zalsania.netx.cdt.shared.exec.ProcessRunner;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintService;
import com.zalsania.netx.tools.jlink.IJLinkRunner;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.JLinkRunnerException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class JLinkRunner implements IJLinkRunner {

	private static final String JLINK_RESET_SCRIPT = "netx90_com_reset_hwc_bp.JLinkScript";

	private static final Pattern JFLASHER_COMMAND_LINE_PATTERN = Pattern.compile("(.*JLink.exe.*)", Pattern.MULTILINE);

	/**
	 * DOTALL lets the version be found anywhere in multi-line output; "DLL version V7.22b" gives
	 * "V7.22b", with exactly one word character after the minor number.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile(".*DLL version (?<ver>V\\d+\\.\\d+\\w).*", Pattern.DOTALL);

	private final File jlinkExe;
	private final File homeDir;

	private ICommandPrintService printService;
	private INetXConsole netXConsole;

	public JLinkRunner(File jlinkExe, File homeDir) {
		this.jlinkExe = jlinkExe;
		this.homeDir = homeDir;
	}

	@Override
	public String getVersion() throws IOException, JLinkRunnerException {
		// An empty list still yields a command file holding "ExitOnError 1" and "Exit", so J-Link
		// just starts and quits; the result is null if the output has no version line.
		String output = execJLinkCommands(new ArrayList<>(), null);

		Matcher matcher = VERSION_PATTERN.matcher(output);
		return matcher.find() ? matcher.group("ver") : null;
	}

	@Override
	public String execJLinkCommands(List<String> jLinkCommands, IProgressMonitor monitor) throws IOException, JLinkRunnerException {
		return execJLinkCommands(jLinkCommands, true, monitor);
	}

	@Override
	public String execJLinkCommands(List<String> jLinkCommands, boolean stopOnError, IProgressMonitor monitor) throws IOException, JLinkRunnerException {
		if (stopOnError) {
			// Inserted first so that it comes before every following command.
			jLinkCommands.add(0, "ExitOnError 1");
		}

		jLinkCommands.add("Exit");

		JLinkPlugin.logInfo(String.format("Building JLink commands: %s", String.join(" | ", jLinkCommands)));
		File jLinkCommandFile = buildJLinkCommandFile(jLinkCommands);
		File jLinkScriptFile = new File(JLinkPlugin.getDefault().getScriptsDir(), JLINK_RESET_SCRIPT);

		List<String> cmd = new ArrayList<String>();
		cmd.add(jlinkExe.getAbsolutePath());
		cmd.add("-NoGui");
		cmd.add("1");
		cmd.add("-CommandFile");
		cmd.add(jLinkCommandFile.getAbsolutePath());
		cmd.add("-JLinkScriptFile");
		cmd.add(jLinkScriptFile.getAbsolutePath());

		String output = null;
		try {
			output = exec(cmd, monitor);
		} finally {
			// Deleted in finally so the temporary file is removed even when exec throws.
			jLinkCommandFile.delete();
		}

		return output;
	}

	public void setCommandPrintService(ICommandPrintService printService) {
		this.printService = printService;
	}

	public Pattern[] getErrorColorPattern() {
		return new Pattern[] { };
	}

	public Pattern[] getInfoColorPattern() {
		return new Pattern[] { JFLASHER_COMMAND_LINE_PATTERN };
	}

	public void setNetXConsole(INetXConsole console) {
		this.netXConsole = console;
	}

	private File buildJLinkCommandFile(List<String> commands) {
		File commandFile = null;
		try {
			// Written with the platform default charset; an IOException here surfaces as an
			// unchecked RuntimeException, not as the declared IOException.
			commandFile = File.createTempFile("jlink-cmd-script-", ".jlink");
			Files.write(commandFile.toPath(), String.join("\n", commands).getBytes());
		} catch (IOException e) {
			throw new RuntimeException("Failed to craete .jlink temp file.", e);
		}

		return commandFile;
	}

	private String exec(List<String> cmd, IProgressMonitor monitor) throws IOException, JLinkRunnerException {
		// Lets callers pass null, as getVersion does.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		ProcessRunner processRunner = new ProcessRunner(cmd);
		processRunner.setConsole(netXConsole);
		processRunner.setCombinedOutput(true);

		ProcessBuilder processBuilder = processRunner.getProcessBuilder();
		processBuilder.directory(homeDir);

		processRunner.setOutputLineCallback((line) -> {
			if (printService != null) {
				printService.onOutputLine(line);
			}
		});

		// Makes the dynamic loader search homeDir for shared libraries.
		if (SystemUtils.IS_OS_LINUX) {
			processBuilder.environment().put("LD_LIBRARY_PATH", homeDir.getAbsolutePath());
		}

		if (printService != null) {
			printService.onCommand(cmd, getClass());
		}

		JLinkPlugin.logInfo(String.format("Executing:%n%s", ExecUtil.formatCmdLine(cmd)));

		long startTime = System.nanoTime();
		processRunner.run(monitor);
		// Checked before stopTime is taken, so the duration is logged only for successful runs;
		// the same output is passed twice to the exception.
		if (processRunner.getExitValue() != 0) {
			String output = processRunner.getOutput();
			throw new JLinkRunnerException(cmd, processRunner.getExitValue(), output, output);
		}
		long stopTime = System.nanoTime();
		long duration = stopTime - startTime;
		JLinkPlugin.logInfo("Flasher operation finished in " + TimeUnit.NANOSECONDS.toMillis(duration) + " milliseconds.");

		return processRunner.getOutput();
	}

}
