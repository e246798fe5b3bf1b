/*
 * Builds the vertical button column beside the package tree, where each button starts an edit
 * through WfpContentController or through WfpContentOperationsHelper for actions that open
 * dialogs. Each button's enabled state is bound to one boolean property of WfpEditorState, such as
 * "canAddTarget" or "canRemove", so the editor state alone decides which actions apply to the
 * current selection. The "Add Files..." button also carries a drop-down menu to choose between
 * adding files from a workspace project and from the file system.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer;

import com.zalsania.netx.cdt.shared.controls.ButtonWithDropDown;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpContentController;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpEditorState;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ContentViewerOperations extends Composite
{
	/**
	 * Texts shown on the buttons and on the two drop-down menu items of the add-files button.
	 */
	public static final String ADD_CONDITION_TEXT = "Add Condition";
	public static final String ADD_TARGET_TEXT = "Add Target";
	public static final String ADD_FILES_TEXT = "Add Files...";
	public static final String FROM_PROJECT_TEXT = "from Project...";
	public static final String FROM_FILESYSTEM_TEXT = "from Filesystem...";
	public static final String ADD_DATA_TEXT = "Add Data";
	public static final String ADD_ERASE_TEXT = "Add Erase";
	public static final String ADD_REMOVE_TEXT = "Remove";

	/**
	 * Passed as size hints to every button, so all buttons in the column share one size.
	 */
	private final static int BUTTON_WIDTH = DPIUtil.scale(100);
	private final static int BUTTON_HEIGHT = DPIUtil.scale(30);

	private final WfpContentOperationsHelper operationsHelper;


	public ContentViewerOperations(Composite parent, WfpContentController controller, WfpContentOperationsHelper operationsHelper)
	{
		super(parent, SWT.NONE);
		// One column with 5 px vertical spacing; extra top indents of 15 on "Add Files..." and
		// "Remove" split the buttons into groups.
		setLayout(GridLayoutFactory.fillDefaults().spacing(0, 5).create());

		this.operationsHelper = operationsHelper;
		// Kept only as a local, yet its bindings keep each button's enabled state in step with the
		// editor state after the constructor returns.
		DataBindingContext dbc = new DataBindingContext();

		WfpEditorState editorState = controller.getEditorState();

		// add condition
		Button button = new Button(this, SWT.PUSH);
		button.setText(ADD_CONDITION_TEXT);
		button.setLayoutData(GridDataFactory.fillDefaults().hint(BUTTON_WIDTH, BUTTON_HEIGHT).create());
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Appends a new condition named "Condition" to the package's condition list.
				controller.createCondition(editorState.getWfpPackage().getConditions(), "Condition");
			}
		});
		dbc.bindValue(WidgetProperties.enabled().observe(button), BeanProperties.value("canAddCondition").observe(editorState));

		// add target
		button = new Button(this, SWT.PUSH);
		button.setText(ADD_TARGET_TEXT);
		button.setLayoutData(GridDataFactory.fillDefaults().hint(BUTTON_WIDTH, BUTTON_HEIGHT).create());
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				operationsHelper.openAddTargetDialog();
			}
		});
		dbc.bindValue(WidgetProperties.enabled().observe(button), BeanProperties.value("canAddTarget").observe(editorState));

		// add files
		button = new ButtonWithDropDown(this, SWT.PUSH);
		button.setText(ADD_FILES_TEXT);
		button.setLayoutData(GridDataFactory.fillDefaults().indent(0, 15).hint(BUTTON_WIDTH, BUTTON_HEIGHT).create());

		// - add a dropdown menu containing the options to add data from project or filesystem
		Menu browseButtonMenu = button.getMenu();

		// --- add the project entry menu item with listener
		MenuItem browseProjectItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
		browseProjectItemMenu.setText(FROM_PROJECT_TEXT);
		// Computed once when the column is built, so this menu item's state does not follow later
		// changes to the workspace; the button click below checks again each time.
		browseProjectItemMenu.setEnabled(isProjectOpen());
		// The helper expects the single selection to be a WfpFlash and otherwise casts it to
		// WfpTarget to find the target device and its file extensions.
		browseProjectItemMenu.addListener(SWT.Selection, e -> operationsHelper.openBrowseProjectDialog(editorState.getSingleSelection()));

		// --- add the filesystem entry menu item with listener
		MenuItem browseFilesystemItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
		browseFilesystemItemMenu.setText(FROM_FILESYSTEM_TEXT);
		browseFilesystemItemMenu.addListener(SWT.Selection, e -> operationsHelper.openBrowseDialog(editorState.getSingleSelection()));

		// --- clicking the button itself opens the project dialog if a project is open,
		// otherwise the filesystem dialog
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Checked on every click, so the default dialog matches the workspace at that
				// moment.
				if (isProjectOpen()) {
					operationsHelper.openBrowseProjectDialog(editorState.getSingleSelection());
				} else {
					operationsHelper.openBrowseDialog(editorState.getSingleSelection());
				}
			}
		});

		dbc.bindValue(WidgetProperties.enabled().observe(button), BeanProperties.value("canAddFiles").observe(editorState));

		// add data
		button = new Button(this, SWT.PUSH);
		button.setText(ADD_DATA_TEXT);
		button.setLayoutData(GridDataFactory.fillDefaults().hint(BUTTON_WIDTH, BUTTON_HEIGHT).create());
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Casts the single selection to WfpFlash, the type controller.createData takes;
				// enablement comes from "canAddData".
				controller.createData((WfpFlash) editorState.getSingleSelection());
			}
		});
		dbc.bindValue(WidgetProperties.enabled().observe(button), BeanProperties.value("canAddData").observe(editorState));

		// add erase
		button = new Button(this, SWT.PUSH);
		button.setText(ADD_ERASE_TEXT);
		button.setLayoutData(GridDataFactory.fillDefaults().hint(BUTTON_WIDTH, BUTTON_HEIGHT).create());
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Same cast as for "Add Data", gated here by "canAddErase".
				controller.createErase((WfpFlash) editorState.getSingleSelection());
			}
		});
		dbc.bindValue(WidgetProperties.enabled().observe(button), BeanProperties.value("canAddErase").observe(editorState));

		// remove item
		button = new Button(this, SWT.PUSH);
		button.setText(ADD_REMOVE_TEXT);
		button.setLayoutData(GridDataFactory.fillDefaults().indent(0, 15).hint(BUTTON_WIDTH, BUTTON_HEIGHT).create());
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.deleteItem();
			}
		});
		dbc.bindValue(WidgetProperties.enabled().observe(button), BeanProperties.value("canRemove").observe(editorState));
	}


	// -------------------------------------------------------------------------
	// helper methods
	// -------------------------------------------------------------------------

	private static boolean isProjectOpen()
	{
		// getProjects lists every project in the workspace, open or closed, so this returns true
		// once at least one project exists.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (root.getProjects().length != 0) {
			return true;
		}
		return false;
	}

}
