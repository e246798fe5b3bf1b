/*
 * Keeps an editor's contents in step with the workspace file it edits. start registers a workspace
 * resource listener and an activation listener, and stop removes them. An outside change to the
 * file's content is reloaded at once, after asking first if the editor is dirty. If the editor is
 * not in view, the change is instead marked pending through two flags and handled on the next
 * editor activation. Save and Save As write through the editor, refresh the workspace file and
 * pause the resource listener meanwhile, so the editor's own write is not taken for an outside
 * change. Renames re-point the editor input, and deletes close a clean editor.
 */
package com.zalsania.netx.cdt.shared.editors.filetracker;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This class is responsible for tracking changes to the file currently opened in the editor.
 */
public class InternalFileTracker implements IFileTracker, EditorActivationListener.IEditorActivationListener {

    private static final Logger logger =
            Logger.getLogger(InternalFileTracker.class.getName());

    private final ITrackingEditor editorPart;
    /**
     * False while the file on disk may differ from what the editor last loaded or saved; a save
     * then asks about the conflict first.
     */
    private boolean isSynchronized = true;
    /**
     * False marks an outside content change that was seen but not yet shown to the user because
     * the editor was not in view; handleEditorActivation handles it later.
     */
    private boolean lastContentChangesShown = true;
    private IResourceChangeListener resourceChangeListener;
    private EditorActivationListener editorActivationListener;
    /**
     * Set while handleEditorActivation runs, so a nested activation call during that processing
     * returns at once.
     */
    private boolean pauseActivationListener;
    /**
     * Set during save and Save As so workspace events raised by the editor's own write are
     * ignored; volatile because resource events may be delivered on a thread other than the one
     * that sets it.
     */
    private volatile boolean pauseResourceListener;

    public InternalFileTracker(final ITrackingEditor editorPart) {
        this.editorPart = editorPart;
    }

    @Override
    public void start() {
        // Call start before the tracker is used and stop when done; stop may run even if start
        // never did, because it checks each listener for null.
        resourceChangeListener = new InternalFileChangeListener();
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener);
        editorActivationListener = new EditorActivationListener(editorPart, this);
    }

    @Override
    public void stop() {
        if (resourceChangeListener != null) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
            resourceChangeListener = null;
        }
        if (editorActivationListener != null) {
            editorActivationListener.dispose();
            editorActivationListener = null;
        }
    }

    @Override
    public void handleEditorActivation() {
        if (pauseActivationListener) {
            return;
        }
        pauseActivationListener = true;

        // Pending work runs only in the state fileContentChanged leaves when it defers:
        // unsynchronized and not yet shown.
        if (!isSynchronized && !lastContentChangesShown) {
            processingChangedContent();
        }

        pauseActivationListener = false;
    }

    private void processingChangedContent() {
        // Marked as shown first, so the same change is not offered again on the next activation,
        // whatever the user answers.
        lastContentChangesShown = true;
        isSynchronized = false;

        if (editorPart.isDirty()) {
            int answer = FileTrackerHelper.showFileChangedDialog(getTrackedIFilePath());
            // Any answer other than 0 keeps the dirty editor contents and leaves isSynchronized
            // false, so the next save goes through checkUpdateConflict.
            if (answer != 0) {
                return;
            }
        }

        // Reloads from the file's resolved location; success makes the editor clean and
        // synchronized, while failure leaves it dirty so its contents are not taken as saved.
        IStatus status = editorPart.reloadEditorState(getTrackedFile());
        if (status.isOK()) {
            isSynchronized = true;
            editorPart.setDirty(false);
        }
        else {
            ErrorDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    "Reload Problems",
                    "The file could not be successfully reloaded.", status);
            editorPart.setDirty(true);
        }
    }

    /**
     * Checks if global save was called without saving changes from the editor before
     */
    @Override
    public void handleSave() {
        // Stops when the user declines to overwrite an outside change; otherwise the tracked file
        // is written in place.
        if (checkUpdateConflict()) {
            return;
        }
        doSave(getTrackedFile());
    }

    private boolean checkUpdateConflict() {
        boolean conflict = false;
        // The result is true only when the file changed outside and the dialog answer is not 0; a
        // synchronized file never prompts.
        if (!isSynchronized) {
            int answer = FileTrackerHelper.showUpdateConflictDialog(getTrackedIFilePath());
            if (answer != 0) {
                conflict = true;
            }
        }
        else {
            conflict = false;
        }
        return conflict;
    }

    private boolean doSave(File file) {
        pauseResourceListener = true;
        IStatus status;
        // File.canWrite is also false for a missing file, so that case reports the read-only error
        // without calling the editor.
        if (!file.canWrite()) {
            status = new Status(IStatus.ERROR, "com.zalsania.netx.cdt.shared", String.format("Could not write to read-only file:%n'%s'.", file));
        }
        else {
            status = editorPart.saveEditorState(file);
        }
        if (status.isOK()) {
            // The refresh runs while the pause flag is still set, so the workspace picks up the
            // new content without the listener treating it as an outside change.
            refreshTrackedIFile();
            editorPart.setDirty(false);
            isSynchronized = true;
            pauseResourceListener = false;
            return true;
        }
        else {
            ErrorDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    "Save Problems",
                    "Save could not be completed. Try Save As... if the problem persists.", status);
            editorPart.setDirty(true);
            pauseResourceListener = false;
            return false;
        }
    }

    @Override
    public void handleSaveAs() {
        String path = null;
        IFile iFile = null;
        // A null result means the dialog was cancelled, which leaves path null so nothing is
        // saved.
        IPath dialogPath = showSaveAsDialog();
        if (dialogPath != null) {
            iFile = ResourcesPlugin.getWorkspace().getRoot().getFile(dialogPath);
            path = iFile.getLocation().toOSString();
        }
        IEditorInput newInput = null;
        if (path != null) {
            File newTrackedFile = new File(path);
            // Writes the current file's state to the chosen location; only on success does the
            // editor switch to the new file.
            if (doSaveAs(getTrackedFile(), newTrackedFile)) {
                newInput = getInputFromIFile(iFile);
            }
        }
        if (newInput != null) {
            editorPart.updateInputWithNotify(newInput);
            editorPart.updatePartName(newInput.getName());
            // doSaveAs refreshed the old file; this refresh runs after the input switch, so it
            // targets the new file.
            refreshTrackedIFile();
        }
    }

    private IPath showSaveAsDialog() {
        SaveAsDialog saveAsDialog = new SaveAsDialog(editorPart.getSite().getShell());
        saveAsDialog.setOriginalFile(getTrackedIFile());
        saveAsDialog.open();
        return saveAsDialog.getResult();
    }

    private boolean doSaveAs(File input, File output) {
        pauseResourceListener = true;
        IStatus status;
        // Unlike doSave, a target that does not exist yet is allowed, since Save As usually
        // creates it.
        if (output.exists() && !output.canWrite()) {
            status = new Status(IStatus.ERROR, "com.zalsania.netx.cdt.shared", String.format("Could not write to read-only file:%n'%s'.", output));
        }
        else {
            status = editorPart.saveAsEditorState(input, output);
        }
        if (status.isOK()) {
            refreshTrackedIFile();
            editorPart.setDirty(false);
            isSynchronized = true;
            pauseResourceListener = false;
            return true;
        }
        else {
            ErrorDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    "Save As Problem",
                    "Save As could not be completed.", status);
            editorPart.setDirty(true);
            pauseResourceListener = false;
            return false;
        }
    }

    private FileEditorInput getInputFromIFile(final IFile iFile) {
        return new FileEditorInput(iFile);
    }

    /**
     * Gets an IEditorInput object from a supplied IPath object.
     *
     * @param path the IPath object for which an IEditorInput object should be created
     * @return IEditorInput object
     */
    private FileEditorInput getInputFromIPath(final IPath path) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IFile iFile = workspace.getRoot().getFile(path);
        return getInputFromIFile(iFile);
    }

    private void refreshTrackedIFile() {
        try {
            // DEPTH_ZERO refreshes only this file; a failure is just logged, so the save still
            // counts as done.
            getTrackedIFile().refreshLocal(IResource.DEPTH_ZERO, null);
        }
        catch (final CoreException e) {
            logger.log(Level.WARNING, "Couldn't refresh the changed resources", e);
        }
    }

    @Override
    public File getTrackedFile() {
        // getLocation resolves path variables for linked resources, unlike the raw location.
        return getTrackedIFile().getLocation().toFile();
    }

    private IFile getTrackedIFile() {
        // The editor input must be an IFileEditorInput, otherwise this cast throws
        // ClassCastException.
        return ((IFileEditorInput)editorPart.getEditorInput()).getFile();
    }

    private String getTrackedIFilePath() {
        return ((IFileEditorInput)editorPart.getEditorInput()).getFile().getFullPath().toString();
    }


    /**
     * Notifies the editor about changed resources.
     */
    private class InternalFileChangeListener implements IResourceChangeListener {

        public void resourceChanged(final IResourceChangeEvent resourceChangeEvent) {
            if (pauseResourceListener) {
                return;
            }
            IResourceDelta delta = resourceChangeEvent.getDelta();
            // getDelta is null for events that carry no delta; findMember narrows the delta to the
            // tracked file and gives null when that file is untouched.
            if (delta != null) {
                delta = delta.findMember(getTrackedIFile().getFullPath());
            }
            if (delta == null) {
                return;
            }
            else if (delta.getKind() == IResourceDelta.CHANGED) {
                final int flags = delta.getFlags();
                if ((flags & IResourceDelta.CONTENT) != 0 ||
                        (flags & IResourceDelta.ENCODING) != 0) {
                    // Content or encoding changes are handled later on the UI thread, because
                    // handling them may open dialogs and read workbench state.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                        fileContentChanged();
                    });
                }
            }
            else if (delta.getKind() == IResourceDelta.REMOVED) {
                // A move arrives as REMOVED with the MOVED_TO flag; the editor follows the file to
                // its new path.
                if ((IResourceDelta.MOVED_TO & delta.getFlags()) != 0) { //if the file was renamed
                    final IPath newPath = delta.getMovedToPath();
                    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                        fileRenamed(newPath);
                    });
                }
                else if (!editorPart.isDirty()) { //if the file was simply deleted
                    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                        fileDeleted();
                    });
                }
            }
        }

        /**
         * Processes the changed file content, possibly asking the user how to proceed.
         */
        private void fileContentChanged() {
            // Handles the change at once only when the editor is visible, the editor area is shown
            // and the window is active; otherwise records it as pending.
            if (editorIsVisible()
                    && editorAreaIsVisible()
                    && editorActivationListener.workbenchWindowIsActivated()) {
                processingChangedContent();
            }
            else { // if the editor is not opened or the workbench window is not active, do this after the activation of the editor by user
                isSynchronized = false;
                lastContentChangesShown = false;
            }
        }

        private boolean editorIsVisible() {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().isPartVisible(editorPart.getEditorSite().getPart());
        }

        private boolean editorAreaIsVisible() {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().isEditorAreaVisible();
        }

        /**
         * Event handler called when the edited file is renamed.
         * Forwards the rename command to the editor.
         *
         * @param path new file path of edited file.
         */
        private void fileRenamed(final IPath path) {
            // Builds a new input for the workspace file at the new path, swaps it in and updates
            // the tab title.
            IFileEditorInput newInput = getInputFromIPath(path);
            if (newInput != null) {
                editorPart.updateInputWithNotify(newInput);
                editorPart.updatePartName(newInput.getName());
            }
            else {
                logger.log(Level.WARNING, "Editor input cannot be set");
            }
        }

        private void fileDeleted() {
            // Passing false closes the editor without saving or prompting.
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editorPart, false);
        }

    }
}
