/*
 * Handles the signing command by opening the signing wizard dialog. It reads an optional operation
 * name from the command parameter keyed by the Operation class name. The selected workspace files
 * are collected only when that name matches an operation; otherwise the wizard starts with SIGN.
 * The wizard gets the image signer from the HBoot plugin and a new flasher from the flash plugin.
 */
package com.zalsania.netx.tools.security.signing;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizard;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizardDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class SigningCommandHandler extends AbstractHandler {
  
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell shell = SecurityPlugin.getDefault().getWorkbenchShell();
    // Without a workbench shell there is nothing to parent the dialog, so the command ends without
    // doing anything.
    if (shell == null) {
      return null;
    }
    // A missing or unknown parameter value gives null here, since getOperationByName only matches
    // an exact name such as "Verify".
    Operation operation = Operation.getOperationByName(event.getParameter(Operation.class.getName()));
    // The selection is ignored when no operation was named, so the wizard then starts with no
    // files.
    List<String> selectedFiles = operation == null ? new ArrayList<>() : getSelectedFiles(event);

    IHBootImageSign hbootImageSign = HBootPlugin.getDefault().getHBootImageSign();
    IFlasher flasher = FlashPlugin.getDefault().newFlasher();
    SigningWizardDialog dialog = new SigningWizardDialog(shell, new SigningWizard(selectedFiles, operation == null ? Operation.SIGN : operation, 
        hbootImageSign, flasher));
    // create builds the dialog's controls before open shows it; open's return value is not used.
    dialog.create();
    dialog.open();
    return null;
  }
  
  /**
   * Returns a list of all selected files.
   * @param event The execution event that contains the user selection.
   * @return The list of strings with the selected file names.
   */
  private List<String> getSelectedFiles(ExecutionEvent event) {
    List<String> selectedFiles = new ArrayList<String>();
    ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
    // A selection that is not structured, such as a text selection, gives an empty list.
    if (!(currentSelection instanceof IStructuredSelection)) {
      return selectedFiles;
    }
    
    IStructuredSelection selection = (IStructuredSelection) currentSelection;
        
    List<?> selectionList = selection.toList();
    
    for (Object selectionEntry : selectionList) {
      // Entries that are not files, such as folders or projects, are skipped.
      if (selectionEntry instanceof IFile) {
        IFile selectedFile = (IFile) selectionEntry;
        // Stores the absolute file system path, not the workspace path.
        selectedFiles.add(selectedFile.getLocation().toOSString());
      }
    }   
    
    return selectedFiles;
  }
}
