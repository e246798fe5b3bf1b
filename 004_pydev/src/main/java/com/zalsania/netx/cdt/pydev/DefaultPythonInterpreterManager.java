package com.zalsania.netx.cdt.pydev;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.python.pydev.ast.interpreter_managers.PythonInterpreterManager;

/**
 * PyDev's Python interpreter manager, installed by PydevStartup in place of PyDev's own.
 */
public class DefaultPythonInterpreterManager extends PythonInterpreterManager {

	/**
	 * The preferences go unchanged to PyDev's manager; this class adds no behaviour of its own.
	 */
	public DefaultPythonInterpreterManager(IEclipsePreferences prefs) {
		super(prefs);
	}
}
