/*
 * Extends the JFace progress monitor part so that its task label is hidden and takes no layout
 * space, and so that its stop button can first ask an optional confirmation supplier before
 * cancelling. After the superclass builds its controls during initialization, the stop tool item
 * is found as the first item of the first toolbar child, and its existing selection listener is
 * replaced.
 */
package com.zalsania.netx.cdt.shared.wizards.consoleWizard.controls;

import java.util.function.BooleanSupplier;

import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ProgressPart extends ProgressMonitorPart {

	/**
	 * Optional; when null, stop cancels at once, and when it returns false the click is ignored.
	 */
	private BooleanSupplier cancelConfirmation;

	public ProgressPart(Composite parent, Layout layout, boolean createStopButton) {
		super(parent, layout, createStopButton);
	}

	public void setCancelConfirmation(BooleanSupplier cancelConfirmation) {
		this.cancelConfirmation = cancelConfirmation;
	}

	@Override
	protected void initialize(Layout layout, int progressIndicatorHeight) {
		super.initialize(layout, progressIndicatorHeight);
		hideTaskLabel();
		replaceStopButtonSelectionListener(getStopButton());
	}

	private void hideTaskLabel() {
		// Setting exclude makes the grid layout reserve no space for the hidden label.
		fLabel.setVisible(false);
		((GridData) fLabel.getLayoutData()).exclude = true;
	}

	private ToolItem getStopButton() {
		// Returns null when no toolbar child exists, in which case the listener is left unchanged.
		for (Control control : getChildren())
			if (control instanceof ToolBar)
				return ((ToolBar) control).getItem(0);

		return null;
	}

	// Swaps the default stop handler for one that can ask for confirmation before cancelling.
	private void replaceStopButtonSelectionListener(ToolItem stopButton) {
		if (stopButton == null)
			return;

		Listener[] listeners = stopButton.getListeners(SWT.Selection);
		// Removes only the first registered selection listener, which is taken to be the
		// superclass's cancel handler.
		stopButton.removeListener(SWT.Selection, listeners[0]);

		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (cancelConfirmation != null) {
					if (!cancelConfirmation.getAsBoolean()) {
						return;
					}
				}
				setCanceled(true);
				// Disabling the button after cancelling stops the user from sending repeated
				// cancel requests.
				stopButton.setEnabled(false);
			}
		});
	}
}
