/*
 * Supplies PyDev with Python interpreter providers built from the executable reported by the NetX
 * tools manager, under a fixed display name. Subclasses can override the name and the executable
 * lookup; getDefaultInterpreterProvider reuses getInterpreterProviders rather than building its
 * own provider.
 */
package com.zalsania.netx.cdt.pydev;

import com.zalsania.netx.cdt.tools.NetXToolsPlugin;

import java.io.File;

import org.python.pydev.ast.interpreter_managers.IInterpreterProvider;
import org.python.pydev.ast.interpreter_managers.IInterpreterProviderFactory;
import org.python.pydev.ui.pythonpathconf.AlreadyInstalledInterpreterProvider;

public class DefaultInterpreterProviderFactory implements IInterpreterProviderFactory {
	
	public static final String DEFAULT_INTERPRETER_NAME = "Python 2.7";

	@Override
	public IInterpreterProvider[] getInterpreterProviders(
			InterpreterType interpreterType) {
		// Only Python interpreters are offered; any other type gets null, so callers must handle a
		// null array.
		if (interpreterType != InterpreterType.PYTHON) {
			return null;
		}
		final String name = getInterpreterName();
		final String executable = getPythonExe().getAbsolutePath();
		return AlreadyInstalledInterpreterProvider.create(name, executable);
	}

	@Override
	public IInterpreterProvider getDefaultInterpreterProvider() {
		// Takes the first Python provider and assumes the returned array is non-null and
		// non-empty.
		return getInterpreterProviders(InterpreterType.PYTHON)[0];
	}

	protected String getInterpreterName() {
		return DEFAULT_INTERPRETER_NAME;
	}

	protected File getPythonExe() {
		return NetXToolsPlugin.getDefault().getToolsManager().getPythonExe();
	}

}
