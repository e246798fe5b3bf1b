// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.ast.interpreter_managers;

public interface IInterpreterProvider {

	String getExecutableOrJar();

	String getName();
}
