// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.core;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IInterpreterManager {

	/**
	 * Runs the interpreter to learn its pythonpath.
	 */
	IInterpreterInfo createInterpreterInfo(String executable, IProgressMonitor monitor, boolean askUser);

	/**
	 * Replaces the configured interpreters; the first is the default.
	 */
	void setInfos(IInterpreterInfo[] infos, Set<String> interpreterNamesToRestore, IProgressMonitor monitor);

	IInterpreterInfo getDefaultInterpreterInfo(boolean autoConfigureIfNotConfigured) throws MisconfigurationException;
}
