/*
 * Eclipse command handler that builds a writable flasher package archive from the first selected
 * workspace file. execute needs an active shell, a selected IFile and an installed flasher tool,
 * optionally saves dirty editors of that file, then calls buildWfpControlFile. That method clears
 * old markers, runs BuildWfpArchiveOperation into a temporary file inside a progress dialog, asks
 * where to save the result, copies it there and deletes the temporary file. Build errors reported
 * by the operation become problem markers on the input file plus an error dialog; other exceptions
 * propagate as ExecutionException.
 */
package com.zalsania.netx.tools.flasher.commands;

import com.zalsania.netx.cdt.shared.file.FilenameUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.wfpbuilder.BuildWfpArchiveOperation;
import com.zalsania.netx.tools.flasher.wfpbuilder.WfpMarkersManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class BuildWfpCtrlFileHandler extends AbstractHandler {
  private final static Logger logger = Logger.getLogger(BuildWfpCtrlFileHandler.class.getName());
  /**
   * Shared markers manager from the plugin, used both to clear old build markers and to create new
   * ones from error messages.
   */
  private final WfpMarkersManager markersManager = FlashPlugin.getDefault().getMarkersManager();

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell shell = HandlerUtil.getActiveShell(event);
    if(shell == null) {
      return null;
    }

    IFile selectedFile = getSelectedFile(event);
    if(selectedFile == null) {
      return null;
    }

    // Without the tool the build is abandoned even when the user agrees to install, so the command
    // must be run again afterwards.
    if(!FlashPlugin.getDefault().isFlasherInstalled()) {
      boolean installFlasher = MessageDialog.openQuestion(shell, "Writable Flasher Package", "The flasher command-line tool is required to build a writable flasher package. Would you like to start the installation wizard now?");
      if(installFlasher) {
        FlashPlugin.getDefault().installFlasher();
      }
      return null;
    }

    // Follows the workbench preference to save before builds, so the archive is built from the
    // content the editor shows rather than stale disk content.
    if(shouldSaveAutomaticallyBeforeBuild()) {
      saveDirtyEditorsOpenedWithFile(selectedFile);
    }
    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);

    buildWfpControlFile(shell, progressDialog, selectedFile, FlashPlugin.getDefault().newFlasher());

    return null;
  }

  private void buildWfpControlFile(Shell shell, ProgressMonitorDialog progressDialog, IFile input, IFlasher flasher) throws ExecutionException {
    File wfpArchive = null;
    try {
      // A failure to clear markers is only logged so it cannot block a new build.
      markersManager.clearMarkers(input, progressDialog.getProgressMonitor());
    }
    catch (CoreException e) {
      logger.log(Level.SEVERE, "Could not clear WFP build markers", e);
    }

    try {
      // The archive is built into a temporary file first, so nothing lands in the workspace until
      // the user picks a destination; cancelling the save dialog just discards it.
      wfpArchive = File.createTempFile("wfp_", ".wfp");

      // Runs forked and cancellable; exceptions thrown by the operation arrive wrapped in
      // InvocationTargetException, while a cancel surfaces as InterruptedException and reaches the
      // generic catch below.
      progressDialog.run(true, true, new BuildWfpArchiveOperation(input.getLocation().toFile(), wfpArchive, flasher));

      IFile wfpArchiveOutput = showWfpArchiveSaveAsDialog(shell, input);
      if(wfpArchiveOutput != null) {
        FileUtils.copyFile(wfpArchive, wfpArchiveOutput.getLocation().toFile());
        // The copy went through java.io, so the resource is refreshed for the workspace to see the
        // new or changed file.
        wfpArchiveOutput.refreshLocal(IResource.DEPTH_ONE, null);
      }
    }
    catch (InvocationTargetException e) {
      logger.log(Level.SEVERE, "Build WFP failed", e.getCause());
      createErrorMarker(e.getCause().getMessage(), input);
      FlashPlugin.showErrorDialogWithDetails(shell, "An error occured while building the writable flasher package.", new Exception(e.getCause()));
      return;
    } catch (Exception e) {
      throw new ExecutionException("Building writable flasher package failed", e);
    } finally {
      // Runs on every path, including the early return after a build error; wfpArchive is still
      // null only if creating the temporary file itself failed.
      if(wfpArchive != null && !wfpArchive.delete()) {
        FlashPlugin.log("Could not delete the temporary WFP file");
      }
    }
  }

  private boolean shouldSaveAutomaticallyBeforeBuild() {
    ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.ui.ide");
    return store.getBoolean("SAVE_ALL_BEFORE_BUILD");
  }

  // Save all dirty editors opened with the given file
  private void saveDirtyEditorsOpenedWithFile(IFile file) {
    // Only editors whose input is exactly this workspace file are saved; other dirty editors stay
    // untouched.
    IEditorPart[] dirtyEditors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getDirtyEditors();

    NullProgressMonitor monitor = new NullProgressMonitor();
    for(IEditorPart editorPart : dirtyEditors) {
      IEditorInput input = editorPart.getEditorInput();
      if(input instanceof IFileEditorInput) {
        IFile editorFile = ((IFileEditorInput)input).getFile();
        if(file.equals(editorFile)) {
          editorPart.doSave(monitor);
        }
      }
    }
  }

  /**
   * Returns null for a non-structured selection or a first element that is not an IFile, which
   * makes execute do nothing.
   */
  private IFile getSelectedFile(ExecutionEvent event) {
    ISelection selection = HandlerUtil.getCurrentSelection(event);
    if (!(selection instanceof IStructuredSelection)) {
      return null;
    }
    Object selected = ((IStructuredSelection) selection).getFirstElement();
    if (!(selected instanceof IFile)) {
      return null;
    }
    return (IFile) selected;
  }

  private IFile showWfpArchiveSaveAsDialog(Shell shell, IFile selectedFile) {
    return showSaveAsDialog(shell, "Choose a location for the writable flasher package archive", getDefaultFile(selectedFile, "wfp"));
  }

  private IFile showSaveAsDialog(Shell shell, String message, IFile originalFile) {
    SaveAsDialog saveAsDialog = new SaveAsDialog(shell);
    saveAsDialog.setOriginalFile(originalFile);
    saveAsDialog.create();
    saveAsDialog.setTitle("Writable Flasher Package Archive");
    saveAsDialog.setMessage(message);

    // The path from the dialog may name a file that does not exist yet; getFile still returns a
    // handle that the copy then creates.
    if(saveAsDialog.open() == Window.OK) {
      return ResourcesPlugin.getWorkspace().getRoot().getFile(saveAsDialog.getResult());
    }

    return null;
  }

  /**
   * Proposes a file in the same folder as the selection, named by FilenameUtil.replaceExtension
   * with the given extension, as the dialog's default.
   */
  private IFile getDefaultFile(IFile selectedFile, String extension) {
    String defaultName = FilenameUtil.replaceExtension(selectedFile.getName(), extension);
    return selectedFile.getParent().getFile(new Path(defaultName));
  }

  /**
   * A failure to create the marker is only logged, so the error dialog is still shown.
   */
  private void createErrorMarker(String message, IResource resource) {
    try {
      markersManager.createMarkersFromErrorMsg(message, resource);
    } catch (CoreException e) {
      logger.log(Level.SEVERE, "Could not create the WFP problem marker", e);
    }
  }
}
