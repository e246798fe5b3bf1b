/*
 * Opens the flash wizard in a modal dialog over the active workbench window's shell when the
 * Eclipse command runs, and always returns null as the command result.
 */
package com.zalsania.netx.tools.flasher;

import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizardDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class FlashCommandHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = FlashPlugin.getDefault().getWorkbenchShell();
		// With no active workbench window the shell is null, so no dialog can be parented and the
		// command ends without showing anything.
		if(shell == null)
			return null;
		WizardDialog dialog = new FlashWizardDialog(shell, new FlashWizard());
		dialog.create();
		dialog.open();
		return null;
	}

}
