/*
 * Handles the New, Add, Remove and Update actions of the helper-binaries preference page and keeps
 * the Remove and Update buttons in step with the table selection. All state lives in the shared
 * bean: wizard results are written into its observable set, and its validation statuses, keyed by
 * location, decide whether Update is offered. New, Add and Update first require the flasher
 * command-line tool and offer to install it when it is missing. Dialogs get their parent shell
 * from the supplier each time one opens.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.preferences;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.helperbinaries.HelperBinariesValidator;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.runnables.DeleteHelperBinariesRunnable;
import com.zalsania.netx.tools.flasher.helperbinaries.wizards.addWizard.AddHelperBinariesWizard;
import com.zalsania.netx.tools.flasher.helperbinaries.wizards.newWizard.NewHelperBinariesWizard;
import com.zalsania.netx.tools.flasher.helperbinaries.wizards.updateWizard.UpdateHelperBinariesWizard;
import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class HelperBinariesPrefController {
	private final HelperBinariesPrefBean bean;
	private final HelperBinariesValidator validator;
	/**
	 * Queried each time a dialog opens rather than captured once, so the shell current at that
	 * moment is used.
	 */
	private final Supplier<Shell> shellSupplier;

	public HelperBinariesPrefController(final HelperBinariesPrefBean bean, final HelperBinariesValidator validator,
			final Supplier<Shell> shellSupplier) {
		super();
		this.bean = bean;
		this.validator = validator;
		this.shellSupplier = shellSupplier;

		// Every selection change recomputes both button states. Other changes, such as a new
		// validation status, do not trigger this listener.
		this.bean.addPropertyChangeListener(HelperBinariesPrefBean.TABLE_VIEWER_SELECTION_PROP_NAME,
				e -> updateButtons());

	}

	public void onNewButtonPressed() {
		// When the tool is missing, the method returns whether or not the user starts the
		// installer, so the wizard never opens on the same click.
		if (!FlashPlugin.getDefault().isFlasherInstalled()) {
			if (MessageDialog.openQuestion(this.shellSupplier.get(), "Helper Binaries", //$NON-NLS-1$
					"The flasher command-line tool is required to create a new collection of signed helper binaries. Would you like to start the installation wizard now?")) { //$NON-NLS-1$
				FlashPlugin.getDefault().installFlasher();
			}
			return;
		}

		final File defaultHelperBinariesLocation = FlashPlugin.getDefault().getFlasherHelperBinariesDir();
		final IHBootImageSign hbootImageSign = HBootPlugin.getDefault().getHBootImageSign();

		final NewHelperBinariesWizard wizard = new NewHelperBinariesWizard(hbootImageSign,
				defaultHelperBinariesLocation);
		final WizardDialog wizardDialog = new WizardDialog(this.shellSupplier.get(), wizard);
		wizardDialog.setHelpAvailable(false);
		wizardDialog.open();

		// A null result leaves the set unchanged. A non-null result goes into the observable set,
		// where an entry equal to an existing one is not added twice.
		final HelperBinaries helperBinaries = wizard.getHelperBinaries();
		if (helperBinaries != null) {
			this.bean.getAllHelperBinaries().add(helperBinaries);
		}
	}

	public void onAddButtonPressed() {
		if (!FlashPlugin.getDefault().isFlasherInstalled()) {
			if (MessageDialog.openQuestion(this.shellSupplier.get(), "Helper Binaries", //$NON-NLS-1$
					"The flasher command-line tool is required to add an existing collection of signed helper binaries. Would you like to start the installation wizard now?")) { //$NON-NLS-1$
				FlashPlugin.getDefault().installFlasher();
			}
			return;
		}

		// Unlike New and Update, adding an existing collection takes the validator instead of the
		// signer and the default location.
		final AddHelperBinariesWizard wizard = new AddHelperBinariesWizard(this.validator);
		final WizardDialog wizardDialog = new WizardDialog(this.shellSupplier.get(), wizard);
		wizardDialog.setHelpAvailable(false);
		wizardDialog.open();

		final HelperBinaries helperBinaries = wizard.getHelperBinaries();
		if (helperBinaries != null) {
			this.bean.getAllHelperBinaries().add(helperBinaries);
		}
	}

	public void onRemoveButtonPressed() {
		final Set<HelperBinaries> allHelperBinaries = this.bean.getAllHelperBinaries();
		// Relies on a row being selected; updateButtons disables Remove whenever the selection is
		// null.
		final HelperBinaries toRemove = this.bean.getTableViewerSelection();

		// The toggle starts unchecked and decides whether the directory on disk is deleted as well
		// as the list entry.
		final MessageDialogWithToggle dialog = new MessageDialogWithToggle(this.shellSupplier.get(),
				"Remove", null, "Are you sure you want to remove the selected item?", //$NON-NLS-1$ //$NON-NLS-2$
				MessageDialog.CONFIRM, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0,
				String.format("Delete the '%s' directory from the file system", toRemove.getLocation()), false); //$NON-NLS-1$

		if (dialog.open() != Window.OK) {
			return;
		}

		if (dialog.getToggleState()) {
			try {
				final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(
						this.shellSupplier.get());
				// Runs the deletion in a forked, cancelable progress dialog.
				progressMonitorDialog.run(true, true,
						new DeleteHelperBinariesRunnable(new File(toRemove.getLocation())));
			} catch (final InvocationTargetException e) {
				FlashPlugin.log("Deleteing the helper binaries location failed", e.getCause()); //$NON-NLS-1$
				FlashPlugin.showErrorDialogWithDetails(this.shellSupplier.get(),
						"An error occurred while deleting the helper binaries location.", e); //$NON-NLS-1$
			} catch (final InterruptedException e) {
				// ignored
			}
		}
		allHelperBinaries.remove(toRemove);
		// Resets the status stored for that location to OK, so no stale status for the removed
		// entry stays in the bean.
		this.bean.setValidationStatus(toRemove.getLocation(), Status.OK_STATUS);
	}

	public void onUpdateButtonPressed() {
		if (!FlashPlugin.getDefault().isFlasherInstalled()) {
			if (MessageDialog.openQuestion(this.shellSupplier.get(), "Helper Binaries", //$NON-NLS-1$
					"The flasher command-line tool is required to update the signed helper binaries. Would you like to start the installation wizard now?")) { //$NON-NLS-1$
				FlashPlugin.getDefault().installFlasher();
			}
			return;
		}

		final File defaultHelperBinariesLocation = FlashPlugin.getDefault().getFlasherHelperBinariesDir();
		final IHBootImageSign hbootImageSign = HBootPlugin.getDefault().getHBootImageSign();

		// The wizard receives the currently selected entry as the one to update.
		final UpdateHelperBinariesWizard wizard = new UpdateHelperBinariesWizard(hbootImageSign,
				this.bean.getTableViewerSelection(), defaultHelperBinariesLocation);
		final WizardDialog wizardDialog = new WizardDialog(this.shellSupplier.get(), wizard);
		wizardDialog.setHelpAvailable(false);
		wizardDialog.open();

		final HelperBinaries helperBinaries = wizard.getHelperBinaries();

		if (helperBinaries == null) {
			return;
		}

		// The new entry's location is marked OK before the entry is added, replacing any earlier
		// status such as the new-version message.
		this.bean.setValidationStatus(helperBinaries.getLocation(), Status.OK_STATUS);

		// The old selection is removed before the new entry is added. If the two are equal by the
		// set's equality, this order stores the new object instead of keeping the old one.
		this.bean.getAllHelperBinaries().remove(this.bean.getTableViewerSelection());
		this.bean.getAllHelperBinaries().add(helperBinaries);
		// Also recorded in updatedHelperBinaries, which this class only ever adds to.
		this.bean.getUpdatedHelperBinaries().add(helperBinaries);

	}

	/**
	 * Example: a selected row whose status message equals the new-version message and which is not
	 * in the install list gets both buttons enabled. If the same row is in the install list, only
	 * Update is enabled.
	 */
	private void updateButtons() {

		if (this.bean.getTableViewerSelection() == null) {
			this.bean.setRemoveButtonEnabled(false);
			this.bean.setUpdateButtonEnabled(false);
			return;
		}

		//If an item is selected for install, disable the remove button. If an item is not selected for install, enable the remove button.
		this.bean.setRemoveButtonEnabled(this.bean.getSelectedHelperBinariesList() == null ||
				!this.bean.getSelectedHelperBinariesList().contains(this.bean.getTableViewerSelection()) );

		//If the currently-selected row has a new version available, enable the Update button. Otherwise, disable it.
		this.bean.setUpdateButtonEnabled(this.bean.getValidationStatus(
				this.bean.getTableViewerSelection().getLocation()).getMessage().equals(
						HelperBinariesValidator.HELPER_BINARIES_NEW_VERSION_MESSAGE));
	}

}
