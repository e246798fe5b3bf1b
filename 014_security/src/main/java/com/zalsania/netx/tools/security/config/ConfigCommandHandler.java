/*
 * Opens the security configuration wizard, wiring a new flasher and the HBoot image signer into
 * it. Without a workbench shell it does nothing. When the flasher tool is missing, it offers to
 * install it and returns without opening the wizard.
 */
package com.zalsania.netx.tools.security.config;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizard;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizardDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This plugin class handles the request
 * for the Configuration Wizard.
 */
public class ConfigCommandHandler extends AbstractHandler {

	public ConfigCommandHandler() {
		
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
        Shell shell = SecurityPlugin.getDefault().getWorkbenchShell();
     // console
        if(shell==null) {
        	return null;
        }
        
		if(!FlashPlugin.getDefault().isFlasherInstalled()) {
			boolean install = MessageDialog.openQuestion(shell, "Security Configuration",
					"To use the Security Configuration you need the flasher command-line tool. Would you like to start the installation wizard now?");
			if(install) {
				FlashPlugin.getDefault().installFlasher();
			}
			// The command returns even after installFlasher, so the user has to run it again to
			// reach the wizard.
			return null;
		}
		
		// A fresh flasher is created for each run; the signer is fetched from HBootPlugin.
		IFlasher flasher = FlashPlugin.getDefault().newFlasher();
		IHBootImageSign hbootImageSign = HBootPlugin.getDefault().getHBootImageSign();
		ConfigWizard wizard = new ConfigWizard(flasher, hbootImageSign);
		ConfigWizardDialog dialog = new ConfigWizardDialog(shell, wizard);
		// create builds the dialog before open shows it.
		dialog.create();
		dialog.open();
        return null;
	}

}
