package com.zalsania.netx.cdt.shared.exec;

import com.zalsania.netx.cdt.shared.SharedPlugin;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Creates and setup a process by passing a ProcessBuilder.<br>
 * <br>
 * To run a process use one of the run() methods.<br>
 * If a console is set, it will show information about the execution.
 * The process output can be handled by passing a consumer.
 */
public class ProcessRunner {

	private final CommandLine cmdLine;
	private final ProcessBuilder procBuilder;
	private Process proc;
	private INetXConsole console;
	private int exitValue;
	private String output;
	private String errorOutput;
	private boolean waitForProcess = true;
	private boolean combinedOutput;
	private Consumer<String> outputLineCallback;

	public ProcessRunner(File executable, String... args) {
		this.cmdLine = new CommandLine(executable);
		this.cmdLine.addArguments(args);
		this.procBuilder = new ProcessBuilder(cmdLine.toStrings());
	}

	/**
	 * Create a process runner for the given command line.
	 * 
	 * @param cmdLine the command line to execute
	 */
	public ProcessRunner(CommandLine cmdLine) {
		this.cmdLine = cmdLine;
		this.procBuilder = new ProcessBuilder(cmdLine.toStrings());
	}

	/**
	 * Create a process runner with quoting handling enabled for the given command list.
	 * 
	 * @param command the command list to execute
	 */
	public ProcessRunner(List<String> command) {
		this(command, true);
	}
	
	/**
	 * Creates a process runner with quoting mechanism enabled/disabled for the given command list.
	 * 
	 * @param command the command list to execute
	 * @param handleQuoting set to true if special characters with the command should by escaped (if required) by surrounding with quotes
	 *        or set to false if the command including already should be quoted correctly if required.
	 */
	public ProcessRunner(List<String> command, boolean handleQuoting) {
		// The list is joined to one string and parsed again, so the quoting from formatCmdLine
		// decides how the arguments are split.
		this.cmdLine = CommandLine.parse(ExecUtil.formatCmdLine(command, handleQuoting));
		this.procBuilder = new ProcessBuilder(cmdLine.toStrings());
		
	}
	
	public CommandLine getCmdLine() {
		return cmdLine;
	}
	
	public String getCmdLineString() {
		return ExecUtil.formatCmdLine(cmdLine);
	}

	public ProcessBuilder getProcessBuilder() {
		return procBuilder;
	}

	public void setOutputLineCallback(Consumer<String> outputLineCallback) {
		this.outputLineCallback = outputLineCallback;
	}

	public void setWaitForProcess(boolean waitForProcess) {
		this.waitForProcess = waitForProcess;
	}
	
	/**
	 * A combined output means after execution just the {@link #getOutput()} is available combining both streams.
	 * The {@link #getErrorOutput()} will always be null within this case.
	 */
	public boolean isCombinedOutput() {
		return combinedOutput;
	}

	/**
	 * A combined output means after execution just the {@link #getOutput()} is available combining both streams.
	 * The {@link #getErrorOutput()} will always be null within this case.
	 */
	public void setCombinedOutput(boolean combinedOutput) {
		this.combinedOutput = combinedOutput;
	}

	public Process getProcess() {
		return proc;
	}

	public INetXConsole getConsole() {
		return console;
	}

	public void setConsole(INetXConsole console) {
		this.console = console;
	}

	/**
	 * Runs the process with {@code procBuilder} and, if {@code waitForProcess} is {@code true},
	 * waits until ending the process.
	 * Both output a handled as long as the execution is waiting for the process end.
	 * 
	 * @param monitor the progress monitor to use for reporting progress to the user.
	 * 				  Accepts null, indicating that no progress should be reported and that the operation cannot be cancelled.
	 * @return returns ProcessRunner containing the internal process
	 * @throws IOException 
	 * @throws OperationCanceledException
	 */
	public ProcessRunner run(IProgressMonitor monitor) throws IOException, OperationCanceledException {
		IProgressMonitor internalMon = monitor;
		if (internalMon == null) {
			internalMon = new NullProgressMonitor();
		}
		// Both streams stay piped so waitForProcess can pump them; if waitForProcess is off,
		// nothing reads them and the caller must drain them.
		procBuilder.redirectOutput(ProcessBuilder.Redirect.PIPE);
		procBuilder.redirectError(ProcessBuilder.Redirect.PIPE);
		String executableName = FilenameUtils.getName(cmdLine.getExecutable());
		internalMon.beginTask("Running " + executableName, IProgressMonitor.UNKNOWN);
		List<String> commandLine = procBuilder.command();
		// Remove the surrounding quotes added by the command line from all command elements before starting the process.
		for (int i = 0; i < commandLine.size(); i++) {
			String arg = commandLine.get(i);
			if (arg.length() > 1 && ((arg.startsWith("\"") && arg.endsWith("\"")) || (arg.startsWith("'") && arg.endsWith("'")))) {
				commandLine.set(i, arg.substring(1, arg.length() - 1));
			}
		}
		proc = procBuilder.start();
		if (this.waitForProcess) {
			waitForProcess(internalMon);
		}
		return this;
	}

	/**
	 * Runs the process with {@code procBuilder} and, if {@code waitForProcess} is {@code true}, <br>
	 * waits until ending the process.
	 * @throws IOException 
	 */
	public ProcessRunner run() throws IOException {
		return run(null);
	}

	/**
	 * waits until the given process is finished.
	 * 
	 * @param monitor
	 * @throws IOException 
	 * @throws OperationCanceledException
	 */
	private void waitForProcess(IProgressMonitor monitor) throws OperationCanceledException, IOException {
		OutputHandler outputHandler = new OutputHandler(outputLineCallback);
		// In combined mode both streams feed the same handler, giving a single output text and a
		// null errorOutput.
		OutputHandler errorOutputHandler = combinedOutput ? outputHandler : new OutputHandler(outputLineCallback);
		TeeOutputStream teeOutputStream = null;
		TeeOutputStream teeErrorOutputStream = null;
		if (console != null) {
			OutputStream fileStream = console.getFileStream();
			// When the console has a file stream, both stdout and stderr go to it instead of the
			// console streams.
			teeOutputStream = new TeeOutputStream(fileStream == null ? console.getOutStream() : fileStream, outputHandler);
			teeErrorOutputStream = new TeeOutputStream(fileStream == null ? console.getErrStream() : fileStream, errorOutputHandler);
		}
		PumpStreamHandler pumpStreamHandler = new PumpStreamHandler(
				teeOutputStream == null ? outputHandler : teeOutputStream,
				teeErrorOutputStream == null ? errorOutputHandler : teeErrorOutputStream);
		pumpStreamHandler.setProcessOutputStream(proc.getInputStream());
		pumpStreamHandler.setProcessErrorStream(proc.getErrorStream());

		if (console != null) {
			console.printStartCommand(cmdLine);
		}
		pumpStreamHandler.start();
		try {
			// Busy wait: polls without sleeping until the process ends or the monitor is
			// cancelled.
			while (proc.isAlive() && !monitor.isCanceled()) {
				// wait for process
			}
			if (monitor.isCanceled()) {
				if (console != null) {
					console.printCancelledCommand();
				}
				throw new OperationCanceledException();
			}
			// Stopping the pump joins its threads, so the handlers hold all output before their
			// contents are read.
			pumpStreamHandler.stop();
			exitValue = proc.exitValue();
			output = outputHandler.getContents();
			// On cancellation these fields keep their earlier values, since the exception skips
			// them.
			errorOutput = combinedOutput ? null : errorOutputHandler.getContents();
		} finally {
			// A cancelled process is still alive here and is killed before the streams are closed.
			if (proc.isAlive()) {
				proc.destroy();
			}
			// close output handler streams and occurring exceptions
			try {
				// Closing flushes any last line without a newline into processLine; in combined
				// mode the same handler is closed twice.
				outputHandler.close();
				errorOutputHandler.close();
			} catch (IOException e) {
				SharedPlugin.log(e.getMessage(), e);
			}
			pumpStreamHandler.stop();
			monitor.done();
		}
		if (console != null) {
			// Not reached on cancellation, because the OperationCanceledException leaves the
			// method first.
			if (exitValue == 0) {
				console.printFinishedCommand();
			} else {
				console.printFailedCommand();
				console.showOnFail(); // show console on failure
			}
		}
	}

	public int getExitValue() {
		return exitValue;
	}

	public String getOutput() {
		return output;
	}

	/**
	 * A combined output means after execution just the {@link #getOutput()} is available combining both streams. 
	 * The {@link #getErrorOutput()} will always be null within this case.
	 */
	public String getErrorOutput() {
		return errorOutput;
	}


}
