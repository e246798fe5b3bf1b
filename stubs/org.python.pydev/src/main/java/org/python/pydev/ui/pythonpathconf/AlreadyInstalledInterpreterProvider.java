// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.ui.pythonpathconf;

import org.python.pydev.ast.interpreter_managers.IInterpreterProvider;

/**
 * An interpreter already on the machine.
 */
public class AlreadyInstalledInterpreterProvider implements IInterpreterProvider {

	private final String name;
	private final String executable;

	private AlreadyInstalledInterpreterProvider(String name, String executable) {
		this.name = name;
		this.executable = executable;
	}

	public static IInterpreterProvider[] create(String name, String executable) {
		return new IInterpreterProvider[] { new AlreadyInstalledInterpreterProvider(name, executable) };
	}

	@Override
	public String getExecutableOrJar() {
		return executable;
	}

	@Override
	public String getName() {
		return name;
	}
}
