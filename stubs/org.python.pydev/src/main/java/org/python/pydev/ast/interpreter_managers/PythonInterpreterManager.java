// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.ast.interpreter_managers;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.IInterpreterManager;
import org.python.pydev.core.MisconfigurationException;

/**
 * Keeps the configured Python interpreters in the given preferences: one "name|executable" a line,
 * the default first, and each one's pythonpath under its executable.
 */
public class PythonInterpreterManager implements IInterpreterManager {

	private static final String INTERPRETERS = "INTERPRETER_PATH_NEW";

	private final IEclipsePreferences prefs;

	public PythonInterpreterManager(IEclipsePreferences prefs) {
		this.prefs = prefs;
	}

	@Override
	public IInterpreterInfo createInterpreterInfo(String executable, IProgressMonitor monitor, boolean askUser) {
		InterpreterInfo info = newInfo(executable);
		info.restorePythonpath(monitor);
		return info;
	}

	@Override
	public void setInfos(IInterpreterInfo[] infos, Set<String> interpreterNamesToRestore, IProgressMonitor monitor) {
		StringBuilder value = new StringBuilder();
		for (IInterpreterInfo info : infos) {
			value.append(info.getName()).append('|').append(info.getExecutableOrJar()).append('\n');
		}
		prefs.put(INTERPRETERS, value.toString());
		flush();
	}

	@Override
	public IInterpreterInfo getDefaultInterpreterInfo(boolean autoConfigureIfNotConfigured) throws MisconfigurationException {
		String first = prefs.get(INTERPRETERS, "").lines().findFirst().orElse(null);
		if (first == null) {
			throw new MisconfigurationException("No Python interpreter is configured.");
		}
		InterpreterInfo info = newInfo(first.substring(first.indexOf('|') + 1));
		info.setName(first.substring(0, first.indexOf('|')));
		return info;
	}

	private InterpreterInfo newInfo(String executable) {
		InterpreterInfo[] info = new InterpreterInfo[1];
		info[0] = new InterpreterInfo(executable, () -> {
			prefs.put("PYTHONPATH_" + executable, String.join("\n", info[0].getPythonPath()));
			flush();
		});
		return info[0];
	}

	private void flush() {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw new RuntimeException(e);
		}
	}
}
