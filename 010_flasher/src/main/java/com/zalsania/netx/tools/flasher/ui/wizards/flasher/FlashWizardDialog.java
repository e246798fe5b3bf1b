/*
 * A wizard dialog that lets only one operation run at a time. run sets a running flag, disables
 * Back, Next and Finish, and for FlashWizardTaskRunnable work also notifies listeners and, if the
 * runnable asks to block, disables the current page. It then shows the progress part and runs the
 * work through ModalContext, and its finally block undoes each step whatever the outcome. While
 * the flag is set, close is refused and the buttons stay disabled. The dialog also renames Cancel
 * to Close, keeps its bounds in its own settings section and enforces a minimum initial size.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.WizardDialogWithConsoleView;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTaskRunnable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog of the Flasher wizard that runs one operation at a time and
 * notifies listeners about operation state changes.
 */
public class FlashWizardDialog extends WizardDialogWithConsoleView implements IWizardOperationRunner {

	/**
	 * 830 by 770 are logical sizes that DPIUtil scales for the display.
	 */
	private static final Point MIN_DIALOG_SIZE = new Point(DPIUtil.scale(830), DPIUtil.scale(770));

	private final List<IFlashWizardOperationListener> listeners = new ArrayList<>();

	/**
	 * Set only inside run. updateButtons, close and isOperationRunning read it.
	 */
	private boolean operationRunning;

	public FlashWizardDialog(final Shell parentShell, final FlashWizard flashWizard) {
		super(parentShell, flashWizard);
		setHelpAvailable(false);
	}

	/**
	 * This method moves the dialog to the first page on the wizard.
	 */
	public void moveToFirstPage() {
		// Presses Back once per page, enough to reach the first page from any page. JFace ignores
		// a Back press when there is no previous page.
		for (int i = 0; i < getWizard().getPageCount(); i++) {
			backPressed();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Cancel is renamed Close because the wizard's finish keeps the dialog open, so this
		// button is how the user leaves.
		getButton(IDialogConstants.CANCEL_ID).setText(IDialogConstants.CLOSE_LABEL);
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return FlashPlugin.getDialogSettings(FlashWizardDialog.class.getName());
	}

	@Override
	protected Point getInitialSize() {
		Point initialSize = super.getInitialSize();

		// Each dimension is raised separately. A computed size of 900 by 600 becomes 900 by the
		// scaled 770.
		if (initialSize.x < MIN_DIALOG_SIZE.x) {
			initialSize.x = MIN_DIALOG_SIZE.x;
		}
		if (initialSize.y < MIN_DIALOG_SIZE.y) {
			initialSize.y = MIN_DIALOG_SIZE.y;
		}

		return initialSize;
	}

	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		// A second call while one is running throws, even if the call comes from inside the
		// running runnable.
		if (operationRunning) {
			throw new IllegalStateException("Cannot run more than one operation at a time");
		}

		FlashWizardTaskRunnable flashWizardTaskRunnable = null;
		if (runnable instanceof FlashWizardTaskRunnable) {
			flashWizardTaskRunnable = (FlashWizardTaskRunnable) runnable;
		}

		// A plain runnable never blocks the page and fires no listener events. Only the buttons
		// and progress part are affected.
		boolean blockUI = false;
		if (flashWizardTaskRunnable != null) {
			blockUI = flashWizardTaskRunnable.isBlocking();
		}

		ControlEnableState savedUIState = null;

		try {
			operationRunning = true;
			if (flashWizardTaskRunnable != null) {
				fireOperationStarted(flashWizardTaskRunnable.getTask());
			}
			// Must come after operationRunning is set, so the overridden updateButtons disables
			// Back, Next and Finish.
			updateButtons();

			if (blockUI) {
				// Disable the current page UI while the operation is running
				savedUIState = ControlEnableState.disable(getCurrentPage().getControl());
			}

			// The Cancel button is linked to the progress part only for forked, cancelable runs.
			if (fork && cancelable) {
				progressPart.attachToCancelComponent(getButton(CANCEL));
			}
			progressPart.setVisible(true);
			// Blocks until the runnable returns. With fork false the runnable runs on the UI
			// thread.
			ModalContext.run(runnable, fork, progressPart, getShell().getDisplay());
		} finally {
			// The finally block hides progress and restores the page first, then clears the flag
			// and notifies listeners, so listeners see the progress part hidden. Only after that
			// does updateButtons re-enable the buttons.
			progressPart.setVisible(false);
			progressPart.removeFromCancelComponent(getButton(CANCEL));

			if (savedUIState != null) {
				savedUIState.restore();
			}

			operationRunning = false;
			if (flashWizardTaskRunnable != null) {
				fireOperationFinished(flashWizardTaskRunnable.getTask());
			}
			updateButtons();
		}
	}

	@Override
	public void updateButtons() {
		if (operationRunning) {
			getButton(IDialogConstants.BACK_ID).setEnabled(false);
			getButton(IDialogConstants.NEXT_ID).setEnabled(false);
			getButton(IDialogConstants.FINISH_ID).setEnabled(false);
		} else {
			super.updateButtons();
		}
	}

	@Override
	public boolean close() {
		// Refused while running. Returning false keeps the dialog and the running operation alive.
		if (operationRunning) {
			// Inform the user that the wizard dialog cannot be closed while an operation is running
			MessageDialog.openInformation(getShell(),
					JFaceResources.getString("WizardClosingDialog.title"),
					JFaceResources.getString("WizardClosingDialog.message"));
			return false;
		}
		return super.close();
	}

	@Override
	public boolean isOperationRunning() {
		return operationRunning;
	}

	/**
	 * Set the text of the "Finish" button.
	 *
	 * @param text
	 *            The button text.
	 */
	public void setFinishButtonText(String text) {
		final Button finish = getButton(IDialogConstants.FINISH_ID);
		finish.setText(text);
		// Lays the button out again so that longer text is not clipped.
		setButtonLayoutData(finish);
	}

	private void fireOperationStarted(FlashWizardTask task) {
		// Listeners are called in registration order on the thread that called run.
		for (IFlashWizardOperationListener listener : listeners) {
			listener.onOperationStarted(task);
		}
	}

	private void fireOperationFinished(FlashWizardTask task) {
		for (IFlashWizardOperationListener listener : listeners) {
			listener.onOperationFinished(task);
		}
	}

	@Override
	public void addOperationListener(IFlashWizardOperationListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeOperationListener(IFlashWizardOperationListener listener) {
		listeners.remove(listener);
	}

}
