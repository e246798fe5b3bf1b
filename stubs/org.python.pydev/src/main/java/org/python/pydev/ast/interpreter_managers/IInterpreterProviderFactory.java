// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.ast.interpreter_managers;

public interface IInterpreterProviderFactory {

	enum InterpreterType {
		PYTHON
	}

	IInterpreterProvider[] getInterpreterProviders(InterpreterType type);

	IInterpreterProvider getDefaultInterpreterProvider();
}
