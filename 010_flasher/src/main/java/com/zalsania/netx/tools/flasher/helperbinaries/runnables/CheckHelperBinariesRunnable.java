/*
 * Checks the version of each configured helper binaries collection and writes the result back to
 * the preference bean, running under a JFace progress operation. The constructor copies the bean's
 * collections into a private set. If the flasher tool is not installed, run offers to start its
 * installer and checks nothing. Otherwise it walks the copied set, calls the validator once per
 * location, and stores each status through the realm of the bean's observable set. A validation
 * error is logged and rethrown as an InvocationTargetException.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.runnables;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.helperbinaries.HelperBinariesValidator;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPrefBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Checks the version of the signed helper binaries.
 */
public class CheckHelperBinariesRunnable implements IRunnableWithProgress {

	private final Shell shell;
	private final HelperBinariesPrefBean bean;
	private final HelperBinariesValidator validator;
	/**
	 * A copy taken at construction, so collections added to the bean later are not checked by this
	 * run.
	 */
	private Set<HelperBinaries> allHelperBinaries;

	public CheckHelperBinariesRunnable(Shell shell,
			HelperBinariesPrefBean bean,
			HelperBinariesValidator validator) {
		this.shell = shell;
		this.bean = bean;
		this.validator = validator;
		allHelperBinaries = new HashSet<>(this.bean.getAllHelperBinaries());
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Let the UI process pending events.
		asyncExec(() -> Display.getDefault().readAndDispatch());
		// The flasher is needed for the check; offer to install it if missing.
		if (!FlashPlugin.getDefault().isFlasherInstalled()) {
			// Whether the user accepts or declines, run returns right after this, so no validation
			// status is updated in either case.
			if (MessageDialog.openQuestion(shell, "Helper Binaries", //$NON-NLS-1$
					"The flasher command-line tool is required to check the version of the signed helper binaries. " //$NON-NLS-1$
							+ "Would you like to start the installation wizard now?")) { //$NON-NLS-1$
				FlashPlugin.getDefault().installFlasher();
			}
			return;
		}
		// The status is set within the realm of the observable set.
		Realm helperBinariesRealm = ((IObservableSet) bean.getAllHelperBinaries()).getRealm();
		// Total work is one unit per collection plus one initial unit. For example, three
		// collections give four units, and the worked(1) call below uses up the first.
		SubMonitor subMonitor = SubMonitor.convert(monitor, "Verifying helper binaries...", //$NON-NLS-1$
				allHelperBinaries.size() + 1);
		subMonitor.worked(1);
		try {
			for (HelperBinaries helperBinaries : allHelperBinaries) {
				// On cancel, statuses already written stay in place and the remaining collections
				// are not updated.
				if (subMonitor.isCanceled()) {
					return; // Stop the work as soon as possible
				}
				IStatus status =
						validator.validate(new File(helperBinaries.getLocation()), subMonitor.split(1));
				// The status is set inside the observable set's realm rather than directly on this
				// worker thread. The lambda captures this iteration's location and status.
				helperBinariesRealm.exec(
						() -> bean.setValidationStatus(helperBinaries.getLocation(), status));
				subMonitor.worked(1);
				// Let the UI process pending events to show the progress.
				asyncExec(() -> Display.getDefault().readAndDispatch());
			}
		} catch (FlasherException | IOException e) {
			FlashPlugin.log("Checking helper binaries version failed.", e); //$NON-NLS-1$
			// The first failure ends the loop, so later collections are not checked. The wrapper
			// carries the cause to the caller of the runnable context.
			throw new InvocationTargetException(e);
		} finally {
			// Runs on normal completion, cancel and failure alike, so the task label is cleared
			// and the monitor is closed every time.
			subMonitor.setTaskName(" "); //$NON-NLS-1$
			monitor.done();
		}
	}

	/**
	 * Posts the runnable to the default display's queue without waiting, so the worker thread is
	 * not blocked by the UI.
	 */
	private void asyncExec(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}
}
