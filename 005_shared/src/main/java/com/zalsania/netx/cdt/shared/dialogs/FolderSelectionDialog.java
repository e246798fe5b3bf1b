/*
 * Shows a workspace tree for choosing one container, listing only containers whose names don't
 * start with a dot, so files never appear. The constructor does the full setup and starts at the
 * workspace root. OK is enabled only while the first selected element is a container. The choice
 * can be read back as a workspace container, or, for a folder, as a local file-system directory.
 */
package com.zalsania.netx.cdt.shared.dialogs;

import com.zalsania.netx.cdt.shared.dialogs.nestedProjects.HideFolderWhenProjectIsShownAsNested;
import com.zalsania.netx.cdt.shared.dialogs.nestedProjects.HideTopLevelProjectIfNested;
import com.zalsania.netx.cdt.shared.dialogs.nestedProjects.NestedProjectsContentProvider;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FolderSelectionDialog extends ElementTreeSelectionDialog {
	private static final IStatus STATUS_OK = new Status(IStatus.OK, Status.OK_STATUS.getPlugin(), "");
	private static final IStatus STATUS_ERROR = new Status(IStatus.ERROR, Status.OK_STATUS.getPlugin(), "");

	private String title = "Folder selection";
	private String message = "Choose folder:";

	public FolderSelectionDialog(Shell parent) {
		super(parent, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(), new NestedProjectsContentProvider());

		setTitle(title);
		setMessage(message);
		setHelpAvailable(false);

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
				// Projects are containers too, so a project can be chosen and OK enabled.
				if (selection.length > 0 && selection[0] instanceof IContainer)
					return STATUS_OK;
				return STATUS_ERROR;
			}
		});
	}

	private void setupSorting() {
		setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				// Projects sort first (0), then folders (1); within a category the comparator's
				// default label order applies.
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
				// Keeps only containers not named with a leading dot. All files, and dot-named
				// folders and projects, are hidden.
				if (element instanceof IContainer && !((IContainer) element).getName().startsWith("."))
					return true;
				return false;
			}
		});
	}

	public void setExpandLevel(int level) {
		super.getTreeViewer().expandToLevel(level);
	}

	public void setRoot(Object root) {
		setInput(root);
	}

	/**
	 * Only a single IFolder result maps to a File. A chosen project gives null here, even though
	 * getSelectedResource would return it.
	 */
	public File getSelectedFolder() {
		Object[] result = getResult();

		if (result != null && result.length == 1) {
			Object item = result[0];
			// Uses the folder's local file system location; a folder with no local location gives
			// null.
			if (item instanceof IFolder && ((IFolder) item).getLocation() != null)
				return new File(((IFolder) item).getLocation().toOSString());
		}

		return null;
	}

	/**
	 * Returns the chosen folder or project as a workspace container, or null when there is no
	 * single result.
	 */
	public IContainer getSelectedResource() {
		Object[] result = getResult();

		if (result != null && result.length == 1) {
			Object item = result[0];
			if (item instanceof IContainer)
				return (IContainer) item;
		}

		return null;
	}
}
