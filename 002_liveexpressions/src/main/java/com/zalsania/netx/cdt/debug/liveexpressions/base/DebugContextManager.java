package com.zalsania.netx.cdt.debug.liveexpressions.base;

import org.eclipse.cdt.dsf.debug.service.IRunControl.IResumedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.ISuspendedDMEvent;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

import com.zalsania.netx.cdt.debug.liveexpressions.LiveExpressionsPlugin;

/**
 * Follows the DSF session of the selected debug context: its services and whether its target is
 * suspended, and tells the listener about session changes, suspend, resume and exit.
 */
public class DebugContextManager {

	private final IDebugContextManagerListener listener;
	private DsfSession session;
	private DsfServicesTracker servicesTracker;
	/** Whether the target is suspended, as the session tells; null while it has not stopped or run yet (launching). */
	private volatile Boolean suspended;

	public DebugContextManager(IDebugContextManagerListener listener) {
		this.listener = listener;
	}

	/**
	 * Selects the session of the launch behind the selected element; null or an element of another
	 * debugger ends the current session.
	 */
	public void setContext(Object element) {
		ILaunch launch = getLaunch(element);
		// Only a GdbLaunch that has not terminated yields a session; anything else counts as none.
		DsfSession newSession = launch instanceof GdbLaunch gdbLaunch && !launch.isTerminated() ? gdbLaunch.getSession() : null;
		// Reselecting the same session does nothing; selecting nothing while no session is held
		// does not call handleExited either.
		if (newSession == session) {
			return;
		}
		// The old session's listener and tracker are released before switching, so its events stop
		// reaching the listener.
		disposeSession();
		if (newSession == null) {
			listener.handleExited();
			return;
		}
		session = newSession;
		// The state is read from the debug target before events start updating it.
		suspended = getState(launch.getDebugTarget());
		servicesTracker = new DsfServicesTracker(LiveExpressionsPlugin.getDefault().getBundle().getBundleContext(), session.getId());
		// This registers this object's event handler methods; the null filter accepts every event.
		session.addServiceEventListener(this, null);
		listener.handleSession(session.getId());
	}

	private static ILaunch getLaunch(Object element) {
		if (element instanceof ILaunch launch) {
			return launch;
		}
		if (element instanceof IDebugElement debugElement) {
			return debugElement.getLaunch();
		}
		if (element instanceof IProcess process) {
			return process.getLaunch();
		}
		if (element instanceof IAdaptable adaptable) {
			return adaptable.getAdapter(ILaunch.class);
		}
		return null;
	}

	/** Running, suspended at a frame, or null for a target that has not stopped anywhere yet. */
	private static Boolean getState(IDebugTarget target) {
		try {
			// Suspended with a first thread that has frames gives TRUE; suspended without frames
			// gives null.
			IThread[] threads = target == null ? new IThread[0] : target.getThreads();
			return target == null ? null : !target.isSuspended() ? Boolean.FALSE
					: threads.length > 0 && threads[0].hasStackFrames() ? Boolean.TRUE : null;
		} catch (DebugException e) {
			return null;
		}
	}

	@DsfServiceEventHandler
	public void eventDispatched(ISuspendedDMEvent event) {
		// Events arrive on the session's thread; the field is volatile for the UI and job threads
		// that read it.
		suspended = true;
		listener.handleSuspend();
	}

	@DsfServiceEventHandler
	public void eventDispatched(IResumedDMEvent event) {
		suspended = false;
		listener.handleResume();
	}

	public DsfServicesTracker getServicesTracker() {
		return servicesTracker;
	}

	/** Whether the target is not running: suspended, or its state not told yet. */
	public boolean targetSuspended() {
		// An unknown state (null) counts as not running.
		return suspended != Boolean.FALSE;
	}

	/** Whether the session has told the target's state, so that its data can be read. */
	public boolean targetStateKnown() {
		return suspended != null;
	}

	public void dispose() {
		disposeSession();
	}

	private void disposeSession() {
		if (session != null) {
			session.removeServiceEventListener(this);
			// servicesTracker is set whenever session is, so it is never null here.
			servicesTracker.dispose();
			session = null;
			servicesTracker = null;
		}
	}
}
