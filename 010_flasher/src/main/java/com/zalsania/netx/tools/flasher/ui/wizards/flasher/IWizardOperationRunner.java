package com.zalsania.netx.tools.flasher.ui.wizards.flasher;

/**
 * Interface for querying the state of operations in the wizard dialog and to
 * register/unregister listeners for state changes of those operations.
 */
public interface IWizardOperationRunner {

	/**
	 * Check if there is currently an operation running.
	 *
	 * @return <code>true</code> if there is an operation running.
	 */
	public boolean isOperationRunning();

	/**
	 * Listeners are notified in the order they were registered; registering the same listener
	 * twice leads to duplicate calls.
	 */
	public void addOperationListener(IFlashWizardOperationListener listener);

	public void removeOperationListener(IFlashWizardOperationListener listener);

}
