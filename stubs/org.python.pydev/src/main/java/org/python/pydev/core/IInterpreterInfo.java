// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.core;

public interface IInterpreterInfo {

	String getName();

	void setName(String name);

	String getExecutableOrJar();

	IModulesManager getModulesManager();
}
