package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpSelectionDetails;

import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpErase;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpContentController;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpEditorState;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.LabelSeparatorWithText;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the details composite for the single selected package item, one composite per model class,
 * stacked so only one is visible at a time.
 */
public class WfpDetailsViewer extends Composite
{
	private final WfpEditorState editorState;
	/**
	 * Looked up by the exact runtime class of the selection, so a subclass of a registered type is
	 * not matched and falls back to the empty composite.
	 */
	private final Map<Class<? extends BaseWfpItem>, BaseDetailsComposite> classToCompositeMap;
	private final WfpPackageDetailsComposite wfpPackageDetailsComposite;
	private final EmptyDetailsComposite emptyDetailsComposite;
	private final ConditionDetailsComposite conditionDetailsComposite;
	private final DataDetailsComposite dataDetailsComposite;
	private final EraseDetailsComposite eraseDetailsComposite;


	public WfpDetailsViewer(Composite parent, WfpContentController controller)
	{
		super(parent, SWT.NONE);
		setLayout(GridLayoutFactory.fillDefaults().extendedMargins(20, 0, 0, 0).create());

		this.editorState = controller.getEditorState();
		this.classToCompositeMap = new HashMap<>();

		// title
		LabelSeparatorWithText separator = new LabelSeparatorWithText(this, "Details", this.editorState.isPackageReadOnly());
		separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// layout container for all the details composites
		Composite detailsContainer = new Composite(this, SWT.NONE);
		detailsContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// StackLayout shows only its topControl; every details composite shares this container and
		// is switched in updateDetailsView.
		StackLayout stackLayout = new StackLayout();
		detailsContainer.setLayout(stackLayout);

		WfpEditorState editorState = controller.getEditorState();

		// create All the composites "stacked" on top of each other
		this.emptyDetailsComposite = new EmptyDetailsComposite(detailsContainer);
		this.wfpPackageDetailsComposite = new WfpPackageDetailsComposite(detailsContainer, editorState.isPackageReadOnly());
		this.conditionDetailsComposite = new ConditionDetailsComposite(detailsContainer, editorState.isPackageReadOnly());
		this.dataDetailsComposite = new DataDetailsComposite(controller.getEditorState(), detailsContainer, editorState.isPackageReadOnly());
		this.eraseDetailsComposite = new EraseDetailsComposite(controller.getEditorState(), detailsContainer, editorState.isPackageReadOnly());

		// register the model type with corresponding composite
		this.classToCompositeMap.put(WfpRoot.class, this.wfpPackageDetailsComposite);
		this.classToCompositeMap.put(WfpCondition.class, this.conditionDetailsComposite);
		this.classToCompositeMap.put(WfpData.class, this.dataDetailsComposite);
		this.classToCompositeMap.put(WfpErase.class, this.eraseDetailsComposite);

		// register for selection events in order to switch the composite which is visible
		this.editorState.addPropertyChangeListener("selection", e -> updateDetailsView(stackLayout));

		// display current selection
		updateDetailsView(stackLayout);
	}


	// -------------------------------------------------------------------------
	// helper methods
	// -------------------------------------------------------------------------

	/**
	 * Change the view which is visible from {@link StackLayout} depending on the
	 * current selection
	 */
	private void updateDetailsView(StackLayout stackLayout)
	{
		// as long as we have multiple selections show no details as we don't know which object to show
		// and show the empty view
		BaseWfpItem[] selection = this.editorState.getSelection();
		// Null, empty and multiple selections all show the empty composite.
		if (selection == null || selection.length != 1) {
			updateTopControl(stackLayout, this.emptyDetailsComposite);
			return;
		}

		BaseWfpItem singleSelection = selection[0];

		// display the view for the current selected item model
		Class<? extends BaseWfpItem> clazz = singleSelection.getClass();
		// Items with no registered composite, such as targets or flashes, show the empty
		// composite.
		if (!this.classToCompositeMap.containsKey(clazz)) {
			updateTopControl(stackLayout, this.emptyDetailsComposite);
			return;
		}

		// update composite and put it on top
		BaseDetailsComposite details = this.classToCompositeMap.get(clazz);
		// The model is updated before the composite is raised, so it never appears bound to the
		// previous item.
		details.updateModel(singleSelection);
		updateTopControl(stackLayout, details);
	}

	/**
	 * Raises ctrl in the StackLayout; ctrl must be a direct child of the container that owns the
	 * layout.
	 */
	private static void updateTopControl(StackLayout layout, Control ctrl)
	{
		layout.topControl = ctrl;

		// update only the composite (the ctrl which contains all child ctrls
		// inside composite is updated
		ctrl.getParent().layout();
	}
}
