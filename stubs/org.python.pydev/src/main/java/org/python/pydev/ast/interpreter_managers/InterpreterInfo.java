// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.ast.interpreter_managers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.IModulesManager;

/**
 * An interpreter with the pythonpath it reports.
 */
public class InterpreterInfo implements IInterpreterInfo {

	private final String executable;
	private String name;
	private List<String> pythonpath = List.of();
	private final IModulesManager modulesManager;

	InterpreterInfo(String executable, IModulesManager modulesManager) {
		this.executable = executable;
		this.name = executable;
		this.modulesManager = modulesManager;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getExecutableOrJar() {
		return executable;
	}

	public List<String> getPythonPath() {
		return pythonpath;
	}

	@Override
	public IModulesManager getModulesManager() {
		return modulesManager;
	}

	/**
	 * Asks the interpreter for its sys.path.
	 */
	public void restorePythonpath(IProgressMonitor monitor) {
		try {
			Process process = new ProcessBuilder(executable, "-c", "import sys; print('\\n'.join(p for p in sys.path if p))")
					.redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new RuntimeException("The interpreter " + executable + " failed: " + output);
			}
			pythonpath = output.lines().toList();
		} catch (IOException e) {
			throw new RuntimeException("Cannot run the interpreter " + executable, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}
}
