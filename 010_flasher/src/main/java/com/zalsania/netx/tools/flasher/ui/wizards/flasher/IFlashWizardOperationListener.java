package com.zalsania.netx.tools.flasher.ui.wizards.flasher;

import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

/**
 * A listener to listen for operation state changes. Instances of this
 * interface can be registered to a {@link IWizardOperationRunner}.
 */
public interface IFlashWizardOperationListener {

	/**
	 * Called when the operation starts to run.
	 *
	 * @param task
	 *            The task that starts running.
	 */
	public default void onOperationStarted(FlashWizardTask task) {
	}

	/**
	 * Called when the operation finished running. The progress monitor is
	 * already hidden at this point of time.
	 *
	 * @param task
	 *            The task that finished running.
	 */
	public default void onOperationFinished(FlashWizardTask task) {
	}

}
