package com.zalsania.netx.cdt.shared.editors.filetracker;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Tracks a file outside the workspace by comparing its modification time when the editor is
 * activated and before saving.
 */
public class ExternalFileTracker implements IFileTracker, EditorActivationListener.IEditorActivationListener {
	private static final Logger logger = Logger.getLogger(ExternalFileTracker.class.getName());

	private final ITrackingEditor editorPart;

	private File trackedFile;
	/**
	 * Time of the file content the editor is known to match; -1 until start.
	 */
	private long lastAcceptedModification = -1;
	/**
	 * Time of the last change the user was already asked about, so the same change is not reported
	 * twice.
	 */
	private long lastShownModification = -1;

	private EditorActivationListener editorActivationListener;

	public ExternalFileTracker(ITrackingEditor editorPart) {
		this.editorPart = editorPart;
	}

	@Override
	public void start() {
		trackedFile = getTrackedFile();
		lastAcceptedModification = trackedFile.lastModified();
		lastShownModification = trackedFile.lastModified();

		// Timestamps are taken before the listener is attached, so the first activation does not
		// report the opened content as a change.
		editorActivationListener = new EditorActivationListener(editorPart, this);
	}

	@Override
	public void stop() {
		if (editorActivationListener != null) {
			editorActivationListener.dispose();
			editorActivationListener = null;
		}
	}

	private boolean pauseActivationListener = false;

	@Override
	public void handleEditorActivation() {
		if (pauseActivationListener) {
			return;
		}
		
		// Deferred to the UI thread; the pause flag keeps activations caused by the dialogs it
		// opens from starting another check.
		PlatformUI.getWorkbench().getDisplay().asyncExec( () -> {
			pauseActivationListener = true;
			if (trackedFile.exists()) {
				// Did the file on the file system change?
				if (trackedFile.lastModified() != lastAcceptedModification && trackedFile.lastModified() != lastShownModification) {
					fileContentChanged();
				}
			} else {
				fileDeleted();
			}
			pauseActivationListener = false;
		});
	}

	private void fileContentChanged() {
		// Recorded before asking, so answering "No" does not bring up the same prompt again.
		lastShownModification = trackedFile.lastModified();
		int answer = FileTrackerHelper.showFileChangedDialog(getTrackedFile().toString());
		// 0 is the first button, "Yes".
		if (answer == 0) {
			IStatus status = editorPart.reloadEditorState(getTrackedFile());
			if (status.isOK()) {
				// File on disk and file in editor are same
				lastAcceptedModification = trackedFile.lastModified();
				editorPart.setDirty(false);
			} else {
				ErrorDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Reload Problems", "The file could not be successfully reloaded.", status);
				editorPart.setDirty(true);
			}
		} else {
			editorPart.setDirty(true);
		}
	}

	private void fileDeleted() {
		int answer = FileTrackerHelper.showFileNotAccessibleDialog(getTrackedFile().toString());
		// 0 is "Save"; any other button closes the editor and discards its changes, while a
		// dismissed dialog (-1) leaves the editor open.
		if (answer == 0) {
			editorPart.doSaveAs();
		} else if (answer > 0) {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editorPart, false);
		}
	}

	@Override
	public void handleSave() {
		// Returns without saving when the user declines to overwrite changes made on disk.
		if (checkUpdateConflict()) {
			return;
		}
		doSave(getTrackedFile());
	}

	private boolean doSave(File file) {
		IStatus status;
		// A missing file also reports false here and gets the read-only error.
		if (!file.canWrite()) {
			status = new Status(IStatus.ERROR, "com.zalsania.netx.cdt.shared", String.format("Could not write to read-only file:%n'%s'.", file));
		} else {
			status = editorPart.saveEditorState(file);
		}

		if (status.isOK()) {
			// Both timestamps are refreshed after a successful write so the editor's own save is
			// not later reported as an external change.
			trackedFile = file;

			lastAcceptedModification = trackedFile.lastModified();
			lastShownModification = trackedFile.lastModified();

			editorPart.setDirty(false);
			return true;

		} else {
			ErrorDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Save Problems", "Save could not be completed. Try Save As... if the problem persists.", status);
			editorPart.setDirty(true);
			return false;
		}
	}

	/**
	 * Checks if the file on the file system has changed since the editor entered dirty state. In that case, the user is asked if he wants to override the changes made on the file system. This is the
	 * case, where the user first edits the file within the editor, then switches to an external application and edits this file again. Then the user switches back to the editor, makes additional changes
	 * within the editor and saves the file. Attempting to save the file then opens the dialog, asking the user, what to do.
	 * 
	 * @return true if there is an update confict.
	 */
	private boolean checkUpdateConflict() {
		boolean conflict = false;
		// Changes on the file system, while the editor is in dirty state?
		if (trackedFile.lastModified() <= lastAcceptedModification) {
			// no update conflict
			conflict = false;
		} else {
			int answer = FileTrackerHelper.showUpdateConflictDialog(getTrackedFile().toString());
			// "Yes" means: overwrite the changes made on the file system
			if (answer == 0) {
				conflict = false;
			} else {
				conflict = true;
			}
		}
		return conflict;
	}

	@Override
	public void handleSaveAs() {
		String path = null;
		path = showSaveAsDialog();
		FileStoreEditorInput input = null;

		if (path != null) {
			File newTrackedFile = new File(path);
			// The input is replaced only after a successful write, so a failed Save As keeps the
			// editor on the old file.
			if (doSaveAs(getTrackedFile(), newTrackedFile)) {
				input = getInputFromFile(newTrackedFile);
			}
		}

		if (input != null) {
			editorPart.updateInputWithNotify((IEditorInput) input);
			editorPart.updatePartName(input.getName());
		} else {
			logger.log(Level.WARNING, "Editor input cannot be set");
		}
	}

	private String showSaveAsDialog() {
		FileDialog fileDialog = new FileDialog(editorPart.getSite().getShell(), SWT.SAVE);
		fileDialog.setFileName(getTrackedFile().getAbsolutePath());
		String path = fileDialog.open();
		return path;
	}

	private boolean doSaveAs(File input, File output) {
		IStatus status;
		// Unlike save, a target that does not exist yet is allowed.
		if (output.exists() && !output.canWrite()) {
			status = new Status(IStatus.ERROR, "com.zalsania.netx.cdt.shared", String.format("Could not write to read-only file:%n'%s'.", output));
		} else {
			status = editorPart.saveAsEditorState(input, output);
		}

		if (status.isOK()) {
			trackedFile = output;

			lastAcceptedModification = trackedFile.lastModified();
			lastShownModification = trackedFile.lastModified();

			editorPart.setDirty(false);
			return true;

		} else {
			ErrorDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Save As Problem", "Save As could not be completed.", status);
			editorPart.setDirty(true);
			return false;
		}
	}

	private FileStoreEditorInput getInputFromFile(File file) {
		IFileStore externalFile = EFS.getLocalFileSystem().fromLocalFile(file);
		return new FileStoreEditorInput(externalFile);
	}

	@Override
	public File getTrackedFile() {
		// Assumes the editor input is URI based; the file is rebuilt on each call from the current
		// input.
		return new File(((IURIEditorInput) editorPart.getEditorInput()).getURI());
	}

}
