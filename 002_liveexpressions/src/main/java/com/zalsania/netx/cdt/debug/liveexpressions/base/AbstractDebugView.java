package com.zalsania.netx.cdt.debug.liveexpressions.base;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that follows the selected debug session: subclasses show its data
 * ({@link #handleDebugContext()}), or nothing for other contexts ({@link #handleUnsupportedContext()}),
 * and refresh it ({@link #updateData()}) after each halt of the target.
 */
public abstract class AbstractDebugView extends ViewPart implements IDebugContextManagerListener {

	private final DebugContextManager contextManager = new DebugContextManager(this);

	/**
	 * This is held in a field so that dispose removes the same listener instance it added.
	 */
	private final IDebugContextListener debugContextListener = this::debugContextChanged;

	private IDebugContextService contextService;

	@Override
	public void createPartControl(Composite parent) {
		contextService = DebugUITools.getDebugContextManager().getContextService(getSite().getWorkbenchWindow());
		contextService.addDebugContextListener(debugContextListener);
		// This shows the context already active when the view opens, rather than waiting for the
		// next selection.
		setContext(contextService.getActiveContext());
	}

	private void debugContextChanged(DebugContextEvent event) {
		// Only activation changes the session; other event flags are ignored.
		if ((event.getFlags() & DebugContextEvent.ACTIVATED) != 0) {
			setContext(event.getContext());
		}
	}

	private void setContext(Object context) {
		// Only the first element of a structured selection counts; any other context becomes null,
		// which ends the session.
		Object element = context instanceof IStructuredSelection selection ? selection.getFirstElement() : null;
		contextManager.setContext(element);
		if (contextManager.getServicesTracker() == null) {
			handleUnsupportedContext();
		}
	}

	protected DebugContextManager getContextManager() {
		return contextManager;
	}

	@Override
	public void handleSession(String sessionID) {
		// This runs later on the UI thread, whichever thread selected the session, so subclasses
		// may touch widgets.
		Display.getDefault().asyncExec(() -> {
			handleDebugContext();
			// Nothing is read while the state is unknown (launching) or the target runs.
			if (contextManager.targetStateKnown() && contextManager.targetSuspended()) {
				scheduleUpdate();
			}
		});
	}

	@Override
	public void handleSuspend() {
		// The update runs in a job, so updateData is off the UI thread.
		scheduleUpdate();
	}

	@Override
	public void handleResume() {
		// subclasses react to a running target
	}

	@Override
	public void handleExited() {
		Display.getDefault().asyncExec(this::handleUnsupportedContext);
	}

	private void scheduleUpdate() {
		Job job = Job.create("Update " + getPartName(), (IProgressMonitor monitor) -> {
			updateData();
			return Status.OK_STATUS;
		});
		// A system job does not show in the progress view.
		job.setSystem(true);
		job.schedule();
	}

	@Override
	public void dispose() {
		// This is null when the part control was never created.
		if (contextService != null) {
			contextService.removeDebugContextListener(debugContextListener);
		}
		contextManager.dispose();
		super.dispose();
	}

	/** The selected context is not a debug session this view supports. */
	public abstract void handleUnsupportedContext();

	/** A supported debug session was selected. */
	public abstract void handleDebugContext();

	/** Refreshes the view's data from the target; called after each halt, off the UI thread. */
	protected abstract void updateData();
}
