/*
 * Configures a default Python interpreter for PyDev at workbench startup. The constructor installs
 * this class's interpreter manager into PyDev. earlyStartup then asks that manager for a default
 * interpreter and, if none exists, schedules a background job. The job builds interpreter info
 * from DefaultInterpreterProviderFactory's default provider and stores it as the manager's single
 * interpreter.
 */
package com.zalsania.netx.cdt.pydev;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.python.pydev.ast.interpreter_managers.IInterpreterProvider;
import org.python.pydev.ast.interpreter_managers.IInterpreterProviderFactory;
import org.python.pydev.ast.interpreter_managers.InterpreterInfo;
import org.python.pydev.ast.interpreter_managers.InterpreterManagersAPI;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.IInterpreterManager;
import org.python.pydev.core.MisconfigurationException;
import org.python.pydev.core.preferences.PydevPrefs;

public class PydevStartup implements IStartup {
	
	public static final String PLUGIN_ID = "com.zalsania.netx.cdt.pydev";
	
	protected final IInterpreterManager interpreterManager = new DefaultPythonInterpreterManager(PydevPrefs.getEclipsePreferences());
	
	/**
	 * Registering here makes PyDev use this manager even when no configuration turns out to be
	 * needed.
	 */
	public PydevStartup() {
		InterpreterManagersAPI.setPythonInterpreterManager(interpreterManager);
	}

	@Override
	public void earlyStartup() {
		if (alreadyConfigured()) {
			return;
		}
		final Job job = new Job("Configure Python Interpreter") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return configureInterpreter();
			}
		};
		// As a system job it stays out of the user's progress views, and the work runs off the
		// startup thread.
		job.setSystem(true);
		job.schedule();
	}
	
	protected IStatus configureInterpreter() {
		try {
			final IInterpreterInfo info = createInterpreterInfo();
			saveInterpreterInfo(info);
			return Status.OK_STATUS;
		} catch (RuntimeException ex) {
			return new Status(IStatus.ERROR, PLUGIN_ID, ex.getMessage(), ex);
		}
	}
	
	protected IInterpreterInfo createInterpreterInfo() throws RuntimeException {
		final IInterpreterProviderFactory interpreterFactory = new DefaultInterpreterProviderFactory();
		final IInterpreterProvider defaultInterpreterProvider = interpreterFactory.getDefaultInterpreterProvider();
		final IProgressMonitor monitor = new NullProgressMonitor();
		final IInterpreterInfo result = interpreterManager.createInterpreterInfo(defaultInterpreterProvider.getExecutableOrJar(), monitor, false);
		result.setName(defaultInterpreterProvider.getName());
		return result;
	}
	
	protected void saveInterpreterInfo(IInterpreterInfo interpreterInfo) {
		final IProgressMonitor monitor = new NullProgressMonitor();
		// Only concrete InterpreterInfo instances get their pythonpath restored and their modules
		// manager saved before storing; other implementations are stored unchanged.
		if (interpreterInfo instanceof InterpreterInfo) {
			final InterpreterInfo ii = (InterpreterInfo) interpreterInfo;
			ii.restorePythonpath(monitor);
			interpreterInfo.getModulesManager().save();
		}
		interpreterManager.setInfos(new IInterpreterInfo[] { interpreterInfo }, null, monitor);
	}
	
	protected boolean alreadyConfigured() {
		try {
			// A null default and a MisconfigurationException both mean there is no usable
			// interpreter, so configuration proceeds.
			final IInterpreterInfo info = interpreterManager.getDefaultInterpreterInfo(false);
			if (info != null) {
				return true;
			}
		} catch (MisconfigurationException ex) {
			// no usable default interpreter: treat as not configured
		}
		return false;
	}

}
