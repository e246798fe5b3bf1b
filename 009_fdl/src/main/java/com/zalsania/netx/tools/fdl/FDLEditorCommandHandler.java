/*
 * Asks the user for a file through a native open dialog filtered to "*.fdl" (or all files), then
 * opens that file in the FDL editor on the active workbench page. A missing active window, a
 * missing shell, a cancelled dialog or a missing active page ends the command quietly with null. A
 * path that does not exist shows an error dialog naming the file. A failure to open the editor is
 * swallowed.
 */
package com.zalsania.netx.tools.fdl;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class FDLEditorCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}

		Shell shell = window.getShell();
		if (shell == null) {
			return null;
		}

		// Select file to be opened
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		dlg.setText("Open File");
		dlg.setFilterExtensions(new String[] { "*.fdl", "*.*" });
		// This call blocks until the user chooses a file or cancels, and null means the user
		// cancelled.
		String filePath = dlg.open();
		if (filePath == null) {
			return null;
		}

		// Check if file to be opened exists
		File fdlFile = new File(filePath);
		if (!fdlFile.exists()) {
			ErrorDialog.openError(shell, "Open File", null,
					new Status(Status.ERROR, FDLPlugin.PLUGIN_ID,
							String.format("The file '%s' could not be found.", fdlFile.getName()), null));
			return null;
		}

		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return null;
		}

		// Open FDL file within FDL editor
		try {
			// Opening by file URI needs no workspace resource, so any file system path works, and
			// true activates the editor.
			IDE.openEditor(page, fdlFile.toURI(), FDLPlugin.FDL_EDITOR_ID, true);
		} catch (PartInitException e) {
			// ignore
		}

		return null;
	}

}
