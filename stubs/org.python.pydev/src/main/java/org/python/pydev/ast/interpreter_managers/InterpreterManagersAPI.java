// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.ast.interpreter_managers;

import org.python.pydev.core.IInterpreterManager;

public class InterpreterManagersAPI {

	private static IInterpreterManager pythonInterpreterManager;

	public static void setPythonInterpreterManager(IInterpreterManager manager) {
		pythonInterpreterManager = manager;
	}
}
