package com.zalsania.netx.cdt.debug.core.launch.services;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateDataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.GDBProcesses_7_2_1;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;

/**
 * Process service adapted for netX using a second GDB backend. Restart is only enabled
 * when a GDB server provider is configured.
 *
 */
@SuppressWarnings("restriction")
public class ZalsaniaGDBJtagProcesses extends GDBProcesses_7_2_1 {

	public ZalsaniaGDBJtagProcesses(DsfSession session) {
		super(session);
	}

	
	/**
	 * Allow to restart the JTAG server when GDB server provider is used. 
	 */
	@Override
	public void canRestart(IRunControl.IContainerDMContext containerDmc, DataRequestMonitor<Boolean> rm) {
		
		// Restart is offered only when a GDB server provider id is set in the launch
		// configuration.
		GdbLaunch fLaunch = (GdbLaunch)getSession().getModelAdapter(ILaunch.class);
		try {
			String providerId = fLaunch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.gdbServerProvider", (String)null);
			if (providerId == null) {
				rm.setData(false);
				rm.done();
				return;
			}
		} catch (CoreException e) {
		}

		rm.setData(true);
		rm.done();
	}

	
	/**
	 * Shows a user job while the restart sequence runs. 
	 */
	@Override
	public void restart(IRunControl.IContainerDMContext containerDmc, 
			Map<String, Object> attributes,
			DataRequestMonitor<IRunControl.IContainerDMContext> rm) {

		// Create a job to restart the session
		final DummyJob restartJob = new DummyJob("Restarting");
		// The job is scheduled before the restart begins, so the user sees progress for the whole
		// sequence.
		restartJob.setUser(true);
		restartJob.schedule();

		// Start the restart process, but stop the job when done
		super.restart(containerDmc, attributes, new ImmediateDataRequestMonitor<IRunControl.IContainerDMContext>(rm) {
			// Runs on success and on failure alike, so the job never waits forever; the wrapped
			// monitor passes the result on to rm.
			@Override
			protected void handleCompleted() {
				restartJob.finish();
				super.handleCompleted();
			}
		});
	}

	/**
	 * Use our own implementation for the "restart" sequence
	 */
	@Override
	protected Sequence getStartOrRestartProcessSequence(DsfExecutor executor, IRunControl.IContainerDMContext containerDmc, Map<String, Object> attributes, boolean restart, DataRequestMonitor<IRunControl.IContainerDMContext> rm) {
		// Only restarts use the netX sequence with board reset; the first start keeps the base
		// sequence.
		if (restart) {
			return new ZalsaniaGDBJtagDSFRestartProcessSequence(executor, containerDmc, attributes, restart, rm);
		}
		return super.getStartOrRestartProcessSequence(executor, containerDmc, attributes, restart, rm);
	}

	/**
	 * This job runs until it receives a notify.
	 */
	private static class DummyJob extends Job {

		private boolean finished;

		public DummyJob(String name) {
			super(name);
		}

		@Override
		protected synchronized IStatus run(IProgressMonitor monitor) {
			try {
				monitor.beginTask("Restarting the debug target...", 2); //$NON-NLS-1$
				monitor.worked(1);
				// Blocks until finish() is called, or returns at once if it was already called.
				while (!finished) {
					wait();
				}
				monitor.worked(1);
				return Status.OK_STATUS;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return Status.CANCEL_STATUS;
			}
		}

		public synchronized void finish() {
			finished = true;
			this.notify();
		}
	};

}
