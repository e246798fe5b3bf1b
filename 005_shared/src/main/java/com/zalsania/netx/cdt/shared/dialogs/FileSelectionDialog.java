/*
 * Opens a tree of the workspace, or of a chosen root, for picking existing files. Setup matches
 * the save dialog: nested-projects content provider, folders sorted before files, and dot-named
 * files and folders hidden. OK is enabled only when every selected element is a file.
 * setAllowMultiple is overridden to also remember the flag, which createDialogArea reads to add a
 * hint label, so it must be set before the dialog opens. Choices are read back through
 * getSelectedFile or getSelectedFiles.
 */
package com.zalsania.netx.cdt.shared.dialogs;

import com.zalsania.netx.cdt.shared.dialogs.nestedProjects.HideFolderWhenProjectIsShownAsNested;
import com.zalsania.netx.cdt.shared.dialogs.nestedProjects.HideTopLevelProjectIfNested;
import com.zalsania.netx.cdt.shared.dialogs.nestedProjects.NestedProjectsContentProvider;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FileSelectionDialog extends ElementTreeSelectionDialog {
	private static final IStatus STATUS_OK = new Status(IStatus.OK, Status.OK_STATUS.getPlugin(), "");
	private static final IStatus STATUS_ERROR = new Status(IStatus.ERROR, Status.OK_STATUS.getPlugin(), "");

	private String title = "File Selection";
	private String message = "Select file:";
	/**
	 * Mirrors the superclass flag so createDialogArea can decide whether to show the multi-select
	 * hint.
	 */
	private boolean allowMultiple;

	public FileSelectionDialog(Shell parent) {
		super(parent, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(), new NestedProjectsContentProvider());
		setupDialog();
	}

	public FileSelectionDialog(Shell parent, String dialogTitle, String dialogMessage) {
		super(parent, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(), new NestedProjectsContentProvider());
		title = dialogTitle;
		message = dialogMessage;
		setupDialog();
	}

	private void setupDialog() {
		setTitle(title);
		setMessage(message);
		setHelpAvailable(false);

		// Setup starts in single selection; a later call to setAllowMultiple(true) turns multiple
		// selection on.
		setupSingleSelectionValidation();
		setupSorting();
		setupFilters();
		setInput(ResourcesPlugin.getWorkspace().getRoot());
	}

	private void setupSingleSelectionValidation() {
		setAllowMultiple(false);
		setValidator(new ISelectionStatusValidator() {
			@Override
			public IStatus validate(Object[] selection) {
				// OK needs at least one element, and all of them must be files; a single folder in
				// the selection disables it.
				if (selection.length == 0)
					return STATUS_ERROR;

				for (Object element : selection) {
					if (!(element instanceof IFile))
						return STATUS_ERROR;
				}
				return STATUS_OK;
			}
		});
	}

	private void setupSorting() {
		setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				if (element instanceof IFolder)
					return 1;
				if (element instanceof IFile)
					return 2;
				return 0;
			}
		});
	}

	private void setupFilters() {
		addFilter(new HideFolderWhenProjectIsShownAsNested());
		addFilter(new HideTopLevelProjectIfNested());
		addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Only dot-named files and folders are hidden. Projects are shown whatever their
				// name.
				if (element instanceof IFile && ((IFile) element).getName().startsWith("."))
					return false;
				if (element instanceof IFolder && ((IFolder) element).getName().startsWith("."))
					return false;
				return true;
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// The hint appears only if multiple selection was switched on before the dialog area was
		// built.
		if (allowMultiple) {
			Label tipLabel = new Label(composite, SWT.NONE);
			tipLabel.setText("Tip: Hold Ctrl/Shift to select multiple files");
			tipLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		}

		return composite;
	}

	@Override
	public void setAllowMultiple(boolean allowMultiple) {
		this.allowMultiple = allowMultiple;
		super.setAllowMultiple(allowMultiple);
	}

	public void setExpandLevel(int level) {
		super.getTreeViewer().expandToLevel(level);
	}

	public void setRoot(Object root) {
		setInput(root);
	}

	public IFile getSelectedFile() {
		Object[] result = getResult();
		if (result == null || result.length == 0)
			return null;
		// Gives null when there is no result, such as after Cancel, and otherwise the first
		// element.
		return (IFile) result[0];
	}

	public IFile[] getSelectedFiles() {
		Object[] result = getResult();
		if (result == null || result.length == 0)
			return null;
		// Copies the results into a new IFile array. The result is null rather than empty when
		// nothing was chosen.
		return Arrays.copyOf(result, result.length, IFile[].class);
	}
}
