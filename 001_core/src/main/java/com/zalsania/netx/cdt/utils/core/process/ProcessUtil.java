package com.zalsania.netx.cdt.utils.core.process;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Lists and kills processes by process id.
 */
public class ProcessUtil {

	private ProcessUtil() {
		// disable ctor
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
			String[] arguments = info.arguments().orElse(new String[0]);
			boolean named = isNamed(info.command(), processName);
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
		return path.map(p -> new File(p).getName().equals(processName)).orElse(false);
	}

	/**
	 * Kills the process; returns false if it is still running afterwards.
	 */
	public static boolean taskkill(Integer pid) throws IOException {
		Optional<ProcessHandle> process = ProcessHandle.of(pid);
		if (process.isEmpty()) {
			return true;
		}
		process.get().destroyForcibly();
		try {
			process.get().onExit().get();
		} catch (Exception ex) {
			throw new IOException("Failed to kill process " + pid, ex);
		}
		return !process.get().isAlive();
	}
}
