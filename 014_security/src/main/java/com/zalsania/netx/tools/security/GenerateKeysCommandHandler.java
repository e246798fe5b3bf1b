/*
 * Asks the user where to save a public and a private RSA key file, then generates the key pair
 * into them inside a progress dialog, using the bit length from the command's keyStrength
 * parameter. execute finds the workbench shell and hands off to generateKeys. generateKeys shows
 * the two save dialogs in turn and stops if either is cancelled, before any key work starts. Key
 * write failures are logged and shown to the user; other failures come back as an
 * ExecutionException.
 */
package com.zalsania.netx.tools.security;

import com.zalsania.netx.cdt.shared.crypto.KeyUtil;
import com.zalsania.netx.cdt.shared.crypto.KeyWriteException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class GenerateKeysCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Without an active workbench window there is no shell to parent dialogs, so the command
		// does nothing.
		Shell shell = SecurityPlugin.getDefault().getWorkbenchShell();
		// console
		if(shell == null) {
			return null;
		}

		// get the key strength parameter:
		int keyStrength = Integer.parseInt(event.getParameter("keyStrength")); 
		
		// open dialog, progress monitor
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
		// keyStrength comes from Integer.parseInt, so a missing or non-numeric parameter throws
		// NumberFormatException before this call.
		generateKeys(shell, keyStrength, progressDialog);

		return null;
	}

	private static void generateKeys(Shell shell,int keyStrength, ProgressMonitorDialog progressDialog) throws ExecutionException {
		try {
			// open save as dialogs for public and private key.
			File publicKeyFile = openSaveAsDialog(shell, String.format("public_key_%s.pem", keyStrength));
			// With keyStrength 2048 the suggested names are public_key_2048.pem and
			// private_key_2048.pem; a null result means the user cancelled.
			if(publicKeyFile==null) return; 
			File privateKeyFile = openSaveAsDialog(shell, String.format("private_key_%s.pem", keyStrength));
			if(privateKeyFile==null) return; 
			
			// generate the keys
			progressDialog.run(true, true, new IRunnableWithProgress() {
				// run(true, true, …) forks this onto a non-UI thread and allows cancelling; the
				// task has two units, one reported before and one after generation, so the bar
				// sits at half while the key is made.
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						// change task name
						monitor.beginTask(String.format("Generating %s-bit RSA key pair...", keyStrength), 2);
						monitor.worked(1);
						KeyUtil.generateRSAKeyPair(publicKeyFile,privateKeyFile, keyStrength);
						monitor.worked(1);
					}  catch(KeyWriteException e1) {
					 // Wrapping is needed because run may only throw InvocationTargetException;
					 // the outer catch unwraps it with getCause.
					 throw new InvocationTargetException(e1);
					} finally {
						// Runs on success and failure alike, so the monitor is always finished.
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			SecurityPlugin.log("Generating keys failed", e.getCause());
			// The dialog gets the wrapper, so the cause's message becomes the detail text.
			SecurityPlugin.showErrorDialogWithDetails(shell, "An error occurred while generating the keys.", e);
		} catch (Exception e) {
			// Any other exception, such as InterruptedException from run, is rethrown as the
			// command framework's ExecutionException.
			throw new ExecutionException("Generating keys failed", e);
		} 
		

		
	}

	private static File openSaveAsDialog(Shell shell, String fileName) {
		// Save-mode dialog offering .pem and .der filters, prefilled with fileName;
		// setOverwrite(true) makes it ask for confirmation before an existing file is chosen.
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[] {"*.pem", "*.der"});
		dialog.setFileName(fileName);
		dialog.setOverwrite(true);
		String path = dialog.open();
		// open returns null on cancel, which the caller treats as an abort.
		if(path!=null) {
			return new File(path);
		} else {
			return null;
		}
	}

}
