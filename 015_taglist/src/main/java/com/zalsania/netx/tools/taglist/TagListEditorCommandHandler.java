/*
 * Command handler that asks the user for a file through an SWT open dialog and, if that file
 * exists, opens it in the tag list editor of the active workbench page. It returns null on every
 * path. A missing window, shell or page, or a cancelled dialog, ends the command without any
 * message, while a missing file shows an error dialog naming it.
 */
package com.zalsania.netx.tools.taglist;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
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

public class TagListEditorCommandHandler extends AbstractHandler {
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (window == null) {
      return null;
    }

    final Shell shell = window.getShell();
    if (shell == null) {
      return null;
    }

    // Try to open a file dialog
    final FileDialog openFileDialog = new FileDialog(shell, SWT.OPEN);
    openFileDialog.setText("Open File");
    // The first filter entry joins several extensions with semicolons so they show together; the
    // second entry lets the user pick any file.
    openFileDialog.setFilterExtensions(new String[] { "*.bin;*.nxf;*.nxi;*.nxe;*.mxf;*.nai;*.nae", "*.*" });

    // Get the file from the dialog
    final String tagListFilePath = openFileDialog.open();
    // open() returns null when the user cancels the dialog.
    if (tagListFilePath == null) {
      return null;
    }

    // Check the file if it exists
    final File tagListFile = new File(tagListFilePath);
    if (!tagListFile.exists()) {
      ErrorDialog.openError(
        shell,
        "Open File",
        null,
        new Status(
          IStatus.ERROR,
          TagListPlugin.PLUGIN_ID,
          String.format("The file '%s' could not be found.", tagListFile.getName()),
          null));
      return null;
    }

    IWorkbenchPage page = window.getActivePage();
    if (page == null) {
      return null;
    }

    // Open the tag list editor
    try {
      // The editor is opened by the file's URI, so the file does not have to be in the workspace;
      // true activates the editor.
      IDE.openEditor(page, tagListFile.toURI(), TagListPlugin.TAGLIST_EDITOR_ID, true);
    } catch (PartInitException e) {}
    return null;
  }
}
