/*
 * Builds a selected hardware configuration file from the workspace, after bringing it up to date
 * if needed. execute first saves open editors of the file when the IDE's save-before-build
 * preference is set. It then compares the version stored in the file with the tool's version. On a
 * match it builds the file directly; otherwise it probes the file with the tool's update call,
 * asks the user, and writes the updated XML where the user chooses, then builds that copy. Each
 * update or build runs inside a progress dialog and writes to temporary files, which are copied
 * into the workspace only through Save As dialogs and then deleted.
 */
package com.zalsania.netx.tools.hwconfig.commands;

import com.zalsania.netx.cdt.shared.file.FilenameUtil;
import com.zalsania.netx.cdt.shared.utils.ui.ProjectExplorerUtil;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.builder.BuildHwConfigOperation;
import com.zalsania.netx.tools.hwconfig.builder.UpdateHwConfigOperation;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigToolException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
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

/**
 * Command handler; all state lives in locals, and each helper receives the shell and progress
 * dialog created in execute.
 */
public class BuildHwConfigHandler extends AbstractHandler {

	private static final Logger logger = Logger.getLogger(BuildHwConfigHandler.class.getName());

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		if (shell == null) {
			return null;
		}

		// Only a selected workspace file can be built; any other selection makes the command do
		// nothing.
		IFile selectedIFile = getSelectedFile(event);
		if (selectedIFile == null) {
			return null;
		}

		// Saving first means the version check and the tool read the editor's current content
		// rather than an older saved copy.
		if (shouldSaveAutomaticallyBeforeBuild()) {
			saveDirtyEditorsOpenedWithFile(selectedIFile);
		}

		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);

		try {
			String hwcToolVersion = HwConfigPlugin.getDefault()
					.getHwConfigToolVersion(selectedIFile.getLocation().toFile());

			String toolVersion = HwConfigPlugin.getDefault().getHwConfigTool().getVersion();

			// A null version from the file also takes the update branch, because equals returns
			// false for null.
			if (toolVersion.equals(hwcToolVersion)) {
				buildHwConfig(shell, progressDialog, selectedIFile);
			} else {
				try {
					// Runs the tool's update on the selected file before the user is prompted. A
					// HwConfigToolException here shows the "Build Failed" dialog and skips both
					// the update prompt and the build.
					doFakeUpdateHwConfig(selectedIFile.getLocation().toFile());
					IFile updatedHwc = updateHwConfig(shell, progressDialog, selectedIFile);
					// Null when the user declines, cancels the save dialog or the update operation
					// fails, so the build runs only on a saved updated file.
					if (updatedHwc != null) {
						buildHwConfig(shell, progressDialog, updatedHwc);
					}
				} catch (HwConfigToolException e) {
					logger.log(Level.SEVERE, "Build hardware config failed", e);
					handleBuildHwConfigFailed(shell);
				}
			}
			return null;

		} catch (HwConfigToolException e) {
			// Failures while reading either version are not shown in a dialog; they reach the
			// command framework as an ExecutionException.
			throw new ExecutionException("Build hardware config failed", e);
		}
	}

	private IFile updateHwConfig(Shell shell, ProgressMonitorDialog progressDialog, IFile input)
			throws ExecutionException {
		File updatedHwcTemp = null;
		IFile updatedHwc = null;
		try {
			if (promptUpdateHwConfig(shell)) {
				updatedHwcTemp = File.createTempFile("hwconfig_updated_", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
				// Runs forked and cancelable. A failure inside the operation arrives as
				// InvocationTargetException, so updatedHwc stays null and the method returns null.
				progressDialog.run(true, true, new UpdateHwConfigOperation(input.getLocation().toFile(),
						updatedHwcTemp));
				updatedHwc = showXmlSaveAsDialog(shell, input, updatedHwcTemp);
				if (updatedHwc != null) {
					copyFileAndRefreshResource(updatedHwcTemp, updatedHwc);
					// The warning marker is cleared only when the updated XML overwrites the
					// selected file; a copy saved elsewhere leaves the original's marker in place.
					if (input.equals(updatedHwc)) {
						clearMarker(input, "com.zalsania.netx.tools.hwconfig.build.warning", //$NON-NLS-1$
								progressDialog.getProgressMonitor());
					}
				}
			}
		} catch (InvocationTargetException e) {
			logger.log(Level.SEVERE, "Update hardware config failed", e.getCause());
			HwConfigPlugin.showErrorDialog(shell, "An error occurred while updating the configuration.", e);
		} catch (Exception e) {
			throw new ExecutionException("Update hardware config failed", e);
		} finally {
			// The temporary output is deleted whether or not it was saved, because the workspace
			// file is a separate copy.
			if (updatedHwcTemp != null) {
				updatedHwcTemp.delete();
			}
		}
		return updatedHwc;
	}

	private void doFakeUpdateHwConfig(File input) throws HwConfigToolException {
		HwConfigPlugin.getDefault().getHwConfigTool().updateHwConfig(input);
	}

	private void handleBuildHwConfigFailed(Shell shell) {

		String title = "Build Failed";
		String message = "The configuration is invalid or was created with an unsupported version of the Hardware Configuration Editor and cannot be built. Please create a new configuration from\n'File > New > netX 90 Hardware Configuration'.";
		MessageDialog.openError(shell, title, message);

	}

	private void buildHwConfig(Shell shell, ProgressMonitorDialog progressDialog, IFile input)
			throws ExecutionException {
		File hwcOutputTempFile = null;
		File mwcOutputTempFile = null;
		try {
			hwcOutputTempFile = File.createTempFile("hwconfig_", ".bin"); //$NON-NLS-1$ //$NON-NLS-2$
			mwcOutputTempFile = File.createTempFile("mwconfig_", ".bin"); //$NON-NLS-1$ //$NON-NLS-2$
			// The project's advanced-build preference is read on the UI thread before the
			// operation starts.
			progressDialog.run(true, true,
					new BuildHwConfigOperation(input.getLocation().toFile(), hwcOutputTempFile, mwcOutputTempFile,
							isHwConfigAdvancedBuildEnabled(input.getProject())));

			// Reached only after a successful run, so problem markers from earlier failed builds
			// are removed only once the build succeeds.
			clearMarker(input, "com.zalsania.netx.tools.hwconfig.build.problem", //$NON-NLS-1$
					progressDialog.getProgressMonitor());

			IFile hwcOutput = showHwcSaveAsDialog(shell, input, hwcOutputTempFile);
			if (hwcOutput != null) {
				copyFileAndRefreshResource(hwcOutputTempFile, hwcOutput);
			}
			// The second dialog appears even if the first was cancelled, so either output can be
			// saved on its own.
			IFile mwcOutput = showMwcSaveAsDialog(shell, input, mwcOutputTempFile);
			if (mwcOutput != null) {
				copyFileAndRefreshResource(mwcOutputTempFile, mwcOutput);
			}
		} catch (InvocationTargetException e) {
			logger.log(Level.SEVERE, "Build hardware config failed", e.getCause());
			HwConfigPlugin.showErrorDialog(shell, "An error occurred while building the configuration.", e);
		} catch (Exception ex) {
			throw new ExecutionException("Build hardware config failed", ex);
		} finally {
			if (hwcOutputTempFile != null) {
				hwcOutputTempFile.delete();
			}
			if (mwcOutputTempFile != null) {
				mwcOutputTempFile.delete();
			}
		}
	}

	private IFile showHwcSaveAsDialog(Shell shell, IFile selectedFile, File hwcTempFile)
			throws IOException, CoreException {
		return showSaveAsDialog(shell, "Choose a location for the hardware config file",
				getDefaultFile(selectedFile, "hwc"), hwcTempFile); //$NON-NLS-1$

	}

	private IFile showMwcSaveAsDialog(Shell shell, IFile selectedFile, File mwcTempFile)
			throws IOException, CoreException {
		return showSaveAsDialog(shell, "Choose a location for the maintenance hardware config file",
				getDefaultFile(selectedFile, "mwc"), mwcTempFile); //$NON-NLS-1$

	}

	private IFile showXmlSaveAsDialog(Shell shell, IFile selectedFile, File updatedHwcTemp)
			throws IOException, CoreException {
		return showSaveAsDialog(shell, "Choose a location for the updated hardware config file",
				getDefaultFile(selectedFile, "xml"), updatedHwcTemp); //$NON-NLS-1$
	}

	private void copyFileAndRefreshResource(File input, IFile output) throws IOException, CoreException {
		// Copies through the file system, so the IFile may be a handle to a file that does not
		// exist yet.
		FileUtils.copyFile(input, output.getLocation().toFile());
		// Refreshing makes the workspace notice the file written outside its API before the
		// explorer selects it.
		output.refreshLocal(IFile.DEPTH_ONE, null);
		ProjectExplorerUtil.expandAndSelect(output);
	}

	private void clearMarker(IFile file, String type, IProgressMonitor monitor) {
		try {
			// includeSubtypes is false, so only markers of exactly this type are removed.
			file.deleteMarkers(type, false, IResource.DEPTH_ONE);
			file.refreshLocal(IResource.DEPTH_ONE, monitor);
		} catch (CoreException e) {
			// Failure is only logged, so the caller still goes on to offer the saved outputs.
			logger.log(Level.SEVERE, String.format("Could not clear hardware config build markers %s", type), e);
		}
	}

	private IFile showSaveAsDialog(Shell shell, String message, IFile originalFile,
			File hwConfigTempFile) throws IOException, CoreException {

		SaveAsDialog saveAsDialog = new SaveAsDialog(shell);
		saveAsDialog.setOriginalFile(originalFile);
		// create must come before setTitle and setMessage, because the dialog's title area only
		// exists once it has been created.
		saveAsDialog.create();
		saveAsDialog.setTitle("Hardware Config");
		saveAsDialog.setMessage(message);
		if (saveAsDialog.open() == Window.OK) {
			// The dialog returns a workspace-relative path, and getFile turns it into a handle
			// whether or not the file exists.
			return ResourcesPlugin.getWorkspace().getRoot().getFile(saveAsDialog.getResult());
		}
		return null;
	}

	private IFile getSelectedFile(ExecutionEvent event) {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		// Only the first element of a multiple selection is used.
		Object selected = ((IStructuredSelection) selection).getFirstElement();
		if (!(selected instanceof IFile)) {
			return null;
		}
		return (IFile) selected;
	}

	private IFile getDefaultFile(IFile selectedFile, String extension) {
		// The suggested name keeps the selected file's folder and swaps in the given extension, so
		// each output defaults to a location next to its source.
		String defaultName = FilenameUtil.replaceExtension(selectedFile.getName(), extension);
		return selectedFile.getParent().getFile(new Path(defaultName));
	}

	private void saveDirtyEditorsOpenedWithFile(IFile file) {
		IEditorPart[] dirtyEditors = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getDirtyEditors();
		NullProgressMonitor monitor = new NullProgressMonitor();
		for (IEditorPart editorPart : dirtyEditors) {
			IEditorInput input = editorPart.getEditorInput();
			if (input instanceof IFileEditorInput) {
				IFile editorFile = ((IFileEditorInput) input).getFile();
				// Only dirty editors whose input is this exact file are saved; other unsaved
				// editors are left alone.
				if (file.equals(editorFile)) {
					editorPart.doSave(monitor);
				}
			}
		}
	}

	private boolean promptUpdateHwConfig(Shell shell) {
		String title = "Hardware Configuration Update";
		String message = "The configuration could not be built because it was created with an earlier version of the Hardware Configuration Editor and needs to be updated.\n\rWould you like to update it?";
		MessageDialog dialog = new MessageDialog(shell, title, null, message, MessageDialog.QUESTION,
				new String[] { "Yes", "No" }, 0);
		// "Yes" is button index 0, which equals OK, so only "Yes" returns true; "No" or closing
		// the dialog returns false.
		if (dialog.open() == MessageDialog.OK) {
			return true;
		}
		return false;
	}

	private boolean shouldSaveAutomaticallyBeforeBuild() {

		// Reads the workbench's own save-before-build setting at instance scope, so it applies to
		// the whole workspace.
		ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.ui.ide"); //$NON-NLS-1$
		return store.getBoolean("SAVE_ALL_BEFORE_BUILD"); //$NON-NLS-1$

	}
	
	private boolean isHwConfigAdvancedBuildEnabled(IProject project) {
		// Project scope makes this setting specific to the project that contains the selected
		// file.
		ScopedPreferenceStore store = new ScopedPreferenceStore(new ProjectScope(project),
				"com.zalsania.netx.tools.hwconfig"); //$NON-NLS-1$
		return store.getBoolean("HWCONFIG_ADVANCED_BUILD_ENABLED"); //$NON-NLS-1$
	}

}
