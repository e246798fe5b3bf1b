/*
 * Lets the user pick a workspace location and type a file name, giving a target workspace file
 * that need not exist yet. The tree shows the workspace root through a nested-projects content
 * provider, with containers, then folders, then files, and with dot-named resources hidden. The
 * name field and the tree selection keep each other in step. Choosing a file copies its name into
 * the field, and editing the name re-selects that file in the current container if it exists, or
 * else the container. OK can ask before replacing an existing file.
 */
package com.zalsania.netx.cdt.shared.dialogs;

import com.zalsania.netx.cdt.shared.dialogs.nestedProjects.HideFolderWhenProjectIsShownAsNested;
import com.zalsania.netx.cdt.shared.dialogs.nestedProjects.HideTopLevelProjectIfNested;
import com.zalsania.netx.cdt.shared.dialogs.nestedProjects.NestedProjectsContentProvider;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FileSaveDialog extends ElementTreeSelectionDialog {
	/**
	 * Statuses with empty messages, used by the validator to enable or disable OK. Their plugin id
	 * is taken from OK_STATUS.
	 */
	private static final IStatus STATUS_OK = new Status(IStatus.OK, Status.OK_STATUS.getPlugin(), "");
	private static final IStatus STATUS_ERROR = new Status(IStatus.ERROR, Status.OK_STATUS.getPlugin(), "");

	private String title = "Save As";
	private String message = "Select file:";
	/**
	 * When true, okPressed asks for confirmation if the target file already exists. Defaults to
	 * false.
	 */
	private boolean overwrite;
	/**
	 * The name typed so far. The modify listener keeps it current, and getSelectedFile joins it to
	 * a selected folder or project.
	 */
	private String fileName = "";

	private Text txtFileName;

	public FileSaveDialog(Shell parent) {
		super(parent, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(), new NestedProjectsContentProvider());
		setupDialog();
	}

	public FileSaveDialog(Shell parent, String dialogTitle, String dialogMessage) {
		super(parent, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(), new NestedProjectsContentProvider());
		title = dialogTitle;
		message = dialogMessage;
		setupDialog();
	}

	/**
	 * The tree viewer is built with the dialog area, so this only takes effect once that area
	 * exists.
	 */
	public void setExpandLevel(int level) {
		getTreeViewer().expandToLevel(level);
	}

	public void setRoot(Object root) {
		setInput(root);
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * A selected file is returned as it is. A folder or project is joined with the typed name:
	 * folder src plus "out.txt" gives src/out.txt, which may not exist. An empty result or any
	 * other resource type gives null.
	 */
	public IFile getSelectedFile() {
		Object[] result = getResult();
		if (result == null || result.length == 0 || !(result[0] instanceof IResource))
			return null;

		IResource selection = (IResource) result[0];
		if (selection instanceof IFile) {
			return (IFile) selection;
		} else if (selection instanceof IFolder || selection instanceof IProject) {
			return ((IContainer) selection).getFile(Path.fromOSString(fileName));
		}
		return null;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite fileComposite = new Composite(composite, SWT.NONE);
		fileComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		fileComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Label lblFileName = new Label(fileComposite, SWT.NONE);
		lblFileName.setText("File name:");

		txtFileName = new Text(fileComposite, SWT.BORDER);
		txtFileName.setText(fileName);
		txtFileName.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Runs on every edit of the name field, including edits the validator makes when a file is
		// clicked.
		txtFileName.addModifyListener(e -> {
			fileName = txtFileName.getText();

			IResource selection = getSelection();
			if (selection == null)
				return;

			IContainer container = null;
			if (selection instanceof IFile) {
				IFile file = (IFile) selection;
				// Typing the name of the file already selected needs no new selection. This check
				// also ends the round trip when the validator has just written that name into the
				// field.
				if (file.getName().equals(txtFileName.getText()))
					return;

				container = file.getParent();
			} else {
				container = (IContainer) selection;
			}

			// A valid name moves the selection to the matching file or its container. An invalid
			// name only shows the validation status and leaves the tree selection unchanged.
			IStatus status = validateFileName();
			if (status.isOK())
				setSelection(container);
			else
				updateStatus(status);
		});

		return composite;
	}

	@Override
	protected void okPressed() {
		IFile selectedFile = getSelectedFile();

		// The prompt appears only when overwrite is set and the target exists. Answering No
		// returns without closing, so the user can pick again.
		if (overwrite) {
			if (selectedFile.exists()) {
				MessageBox dialog = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
				dialog.setText("Confirm Save As");
				dialog.setMessage(String.format("%s already exists.%nDo you want to replace it?", selectedFile.getName()));
				if (dialog.open() == SWT.NO) {
					return;
				}
			}
		}

		super.okPressed();
	}

	/**
	 * Shared by both constructors and run after the fields are assigned, so a custom title and
	 * message are the ones used.
	 */
	private void setupDialog() {
		setTitle(title);
		setMessage(message);
		setHelpAvailable(false);

		setupSingleSelectionValidation();
		setupSorting();
		setupFilters();
		// The default root is the whole workspace; setRoot can replace it later.
		setInput(ResourcesPlugin.getWorkspace().getRoot());
	}

	private void setupSingleSelectionValidation() {
		setAllowMultiple(false);
		setValidator(new ISelectionStatusValidator() {
			@Override
			public IStatus validate(Object[] selection) {
				if (selection.length == 0)
					return STATUS_ERROR;

				// Clicking a file copies its name into the field; the equality check avoids a
				// needless modify event. Validation then depends only on the typed name, so a
				// folder or project counts as valid once a valid name is entered.
				if (selection[0] instanceof IFile) {
					String fileName = ((IFile) selection[0]).getName();
					if (!fileName.equals(txtFileName.getText()))
						txtFileName.setText(fileName);
				}
				return validateFileName();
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
				// Any resource whose name starts with a dot is hidden, projects included.
				if (element instanceof IResource && ((IResource) element).getName().startsWith("."))
					return false;
				return true;
			}
		});
	}

	/**
	 * Empty text fails with a silent error. Otherwise the workspace's file-name check decides, and
	 * its own status, with its message, is passed back unchanged.
	 */
	private IStatus validateFileName() {
		String fileName = txtFileName.getText();
		if (fileName == null || fileName.isEmpty())
			return STATUS_ERROR;

		IStatus status = ResourcesPlugin.getWorkspace().validateName(fileName, IResource.FILE);
		if (!status.isOK()) {
			return status;
		}
		return STATUS_OK;
	}

	private IResource getSelection() {
		ISelection selection = getTreeViewer().getSelection();
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}

		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (!(element instanceof IResource))
			return null;

		return (IResource) element;
	}

	private void setSelection(IContainer container) {
		// Resolves the typed name inside the container. The existing file is selected if it
		// exists, otherwise the container, and the tree reveals it.
		IFile newFile = container.getFile(Path.fromOSString(txtFileName.getText()));
		getTreeViewer().setSelection(new StructuredSelection(newFile.exists() ? newFile : container), true);
	}
}
