/*
 * Controls processes in two ways. By name, taskkill runs taskkill /F /IM on Windows or pkill on
 * Linux through Apache Commons Exec, discarding their output. By id, it uses ProcessHandle to kill
 * the process forcibly and waits for it to exit. tasklist scans every process ProcessHandle can
 * see and matches on file names only.
 */
package com.zalsania.netx.cdt.shared.process;

import com.zalsania.netx.cdt.shared.preference.util.EclipseUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.management.openmbean.InvalidOpenTypeException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.output.NullOutputStream;

/**
 * Lists processes and kills them by image name through the platform's own command, or by id.
 */
public class ProcessUtil {

	/**
	 * Exit codes counted as success: taskkill's 128 and pkill's 1 both mean nothing matched, so an
	 * absent process is not an error.
	 */
	private static final int TASKKILL_SUCCESS = 0;
	private static final int TASKKILL_NO_SUCH_PROCESS = 128;
	private static final int TASKKILL_NO_SUCH_PROCESS_LINUX = 1;

	private ProcessUtil() {
		// disable ctor
	}

	/**
	 * Returns true when the command exits with an accepted code. Any other exit code arrives as
	 * ExecuteException and becomes false. An OS other than Windows or Linux throws
	 * InvalidOpenTypeException.
	 */
	public static boolean taskkill(String processName) throws IOException {
		try {
			if (EclipseUtils.isWindows()) {
				return taskkill_windows(processName);
			} else if (EclipseUtils.isLinux()) {
				return taskkill_linux(processName);
			} else {
				throw new InvalidOpenTypeException(
						"Could not run com.zalsania.netx.cdt.shared.process.ProcessUtil.taskkill(...). Unsupported OS detected.");
			}
		} catch (ExecuteException e) {
			return false;
		}
	}

	/**
	 * Returns the ids of the running processes whose program file is named processName; a script
	 * counts under its own name, not its interpreter's: any argument before the first option names
	 * it (e.g. "env python3 script -c cmd").
	 */
	public static List<Integer> tasklist(String processName) {
		List<Integer> pids = new ArrayList<>();
		ProcessHandle.allProcesses().forEach(p -> {
			ProcessHandle.Info info = p.info();
			// Info fields are optional. With no arguments available, only the command path is
			// checked.
			String[] arguments = info.arguments().orElse(new String[0]);
			boolean named = isNamed(info.command(), processName);
			// Stops at the first match or at the first argument starting with '-'. For "python3
			// tool.py -v", "tool.py" is checked, and "-v" ends the scan.
			for (int i = 0; i < arguments.length && !named && !arguments[i].startsWith("-"); i++) {
				named = isNamed(Optional.of(arguments[i]), processName);
			}
			if (named) {
				pids.add((int) p.pid());
			}
		});
		return pids;
	}

	private static boolean isNamed(Optional<String> path, String processName) {
		// Compares only the last path element, exactly and case-sensitively, so "/usr/bin/java"
		// matches "java" but "java.exe" does not.
		return path.map(p -> new File(p).getName().equals(processName)).orElse(false);
	}

	/**
	 * Kills the process; returns false if it is still running afterwards.
	 */
	public static boolean taskkill(Integer pid) throws IOException {
		Optional<ProcessHandle> process = ProcessHandle.of(pid);
		// A pid with no live handle counts as already gone, so the method reports success.
		if (process.isEmpty()) {
			return true;
		}
		// destroyForcibly returns false when no kill request could be made. The result then just
		// reflects whether the process has exited anyway.
		if (!process.get().destroyForcibly()) {
			return !process.get().isAlive();
		}
		try {
			// Blocks with no timeout. A failed or interrupted wait is rethrown as IOException.
			process.get().onExit().get();
		} catch (Exception ex) {
			throw new IOException("Failed to kill process " + pid, ex);
		}
		return !process.get().isAlive();
	}

	private static boolean taskkill_linux(String processName) throws IOException, ExecuteException {
		CommandLine taskkill = new CommandLine("pkill").addArgument(processName);
		Executor executor = new DefaultExecutor();
		executor.setExitValues(new int[] { TASKKILL_SUCCESS, TASKKILL_NO_SUCH_PROCESS_LINUX });
		executor.setStreamHandler(new PumpStreamHandler(NullOutputStream.INSTANCE));
		executor.execute(taskkill);
		return true;
	}

	private static boolean taskkill_windows(String processName) throws IOException, ExecuteException {
		// /F forces termination and /IM selects by image name, so every process with that name is
		// killed.
		CommandLine taskkill = new CommandLine("taskkill")
				.addArgument("/F")
				.addArgument("/IM")
				.addArgument(processName);

		Executor executor = new DefaultExecutor();
		executor.setExitValues(new int[] { TASKKILL_SUCCESS, TASKKILL_NO_SUCH_PROCESS });
		executor.setStreamHandler(new PumpStreamHandler(NullOutputStream.INSTANCE));

		executor.execute(taskkill);

		return true;
	}
}
