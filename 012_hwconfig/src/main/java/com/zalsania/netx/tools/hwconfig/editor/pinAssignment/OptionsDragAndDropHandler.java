/*
 * Links the pin options tree, as drag source, to the BGA grid, as drop target, so that selected
 * PinSharingOption entries can be copied onto the grid and assigned through the editor controller.
 * Both ends accept only OptionTransfer and the copy operation, and their listeners are registered
 * only when readonlyMode is false. Drag start stores the selection in the OptionTransfer
 * singleton. On entering the grid, the drop side builds a preview from those options and allows
 * the drop only if the preview has no conflict and the controller agrees. A drop assigns the
 * options, and a single accepted option that has configurations or parameters gets its properties
 * dialog opened.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinAssignment;

import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree.PinOptionsTree;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

public class OptionsDragAndDropHandler {

	private final HwConfigEditorController controller;

	private final TreeViewer optionsTreeViewer;

	private final DragSource dragSource;

	private final DropTarget dropTarget;

	public OptionsDragAndDropHandler(PinOptionsTree optionsTree, BGAGrid bgaGrid,
			HwConfigEditorController controller, boolean readonlyMode) {
		this.controller = controller;
		this.optionsTreeViewer = optionsTree.getTreeViewer();
		// Both endpoints are created even in read-only mode; readonlyMode only controls whether
		// listeners are added.
		this.dragSource = new DragSource(optionsTreeViewer.getControl(), DND.DROP_COPY);
		this.dropTarget = new DropTarget(bgaGrid, DND.DROP_COPY);

		Transfer[] transfer = new Transfer[] { OptionTransfer.getInstance() };
		dragSource.setTransfer(transfer);
		dropTarget.setTransfer(transfer);

		if (!readonlyMode) {
			dragSource.addDragListener(new DragListener());
		}
		if (!readonlyMode) {
			dropTarget.addDropListener(new DropListener());
		}
		// dispose on close
		optionsTreeViewer.getControl().addDisposeListener(e -> dispose());
	}

	/**
	 * Called only from the tree control's dispose listener, which releases both endpoints
	 * together.
	 */
	private void dispose() {
		dragSource.dispose();
		dropTarget.dispose();
	}

	/**
	 * Implements the drag Listener that transfers the {@link PinSharingOption}s selected in the options tree
	 */
	class DragListener extends DragSourceAdapter {

		@Override
		public void dragStart(DragSourceEvent e) {
			// The set is stored in OptionTransfer even when the drag is refused. The drop side
			// reads it during dragEnter, because event.data is only filled in at drop time.
			Set<PinSharingOption> selectedPinSharingOptions = getSelectedPinSharingOptions();
			if (selectedPinSharingOptions.isEmpty()) {
				// do not initiate the drag, as no addable options will be transfered
				e.doit = false;
			}
			OptionTransfer.getInstance().setOptions(selectedPinSharingOptions);
		}

		@Override
		public void dragSetData(DragSourceEvent event) {
			// For any other data type event.data is left unset.
			if (!OptionTransfer.getInstance().isSupportedType(event.dataType)) {
				return;
			}
			// Reads the selection again at transfer time; the HashSet removes duplicates and does
			// not keep selection order.
			event.data = getSelectedPinSharingOptions();
		}

		/*
		 * gets the currently selected {@link PinSharingOption} from the current {@link PinOptionsTree}
		 * selection
		 */
		private Set<PinSharingOption> getSelectedPinSharingOptions() {
			// Selected elements of other types are skipped, so a mixed selection transfers only
			// its options.
			Set<PinSharingOption> selectedPinSharingOptions = new HashSet<>();
			List<?> selectedElements = ((IStructuredSelection) optionsTreeViewer.getSelection()).toList();
			for (Object selectedElement : selectedElements) {
				if (selectedElement instanceof PinSharingOption) {
					selectedPinSharingOptions.add((PinSharingOption) selectedElement);
				}
			}
			return selectedPinSharingOptions;
		}
	}

	/**
	 * Implements the drop Listener and updates the {@link HwConfigEditorController} of the current
	 * device
	 **/
	class DropListener extends DropTargetAdapter {

		/**
		 * Preview built on the most recent dragEnter and disposed on dragLeave.
		 */
		private PinAssignmentPreview preview;

		@Override
		public void dragEnter(DropTargetEvent event) {
			if (!OptionTransfer.getInstance().isSupportedType(event.currentDataType)) {
				event.detail = DND.DROP_NONE;
			} else {
				preview = controller.previewPinAssignment(OptionTransfer.getInstance().getOptions());
				event.detail = canDrop(event) ? DND.DROP_COPY : DND.DROP_NONE;
			}
		}

		@Override
		public void dragOperationChanged(DropTargetEvent event) {
			event.detail = canDrop(event) ? DND.DROP_COPY : DND.DROP_NONE;
		}

		@Override
		public void dragLeave(DropTargetEvent event) {
			// No preview exists if dragEnter saw an unsupported type.
			if (preview != null) {
				preview.dispose();
			}
		}

		@Override
		public void drop(DropTargetEvent event) {
			@SuppressWarnings("unchecked")
			Collection<PinSharingOption> draggedElements = (Collection<PinSharingOption>) event.data;
			// assign the dropped options
			List<PinSharingOption> acceptedDraggedElements = controller.assignOptions(draggedElements);
			// Only the options the controller accepted are considered, so the dialog opens only
			// when exactly one was accepted and it has configurations or parameters.
			if (shouldOpenPropertiesDialog(acceptedDraggedElements)) {
				controller.openPropertiesDialog(acceptedDraggedElements.iterator().next());
			}
		}

		/**
		 * A drop is allowed only for OptionTransfer data, a conflict-free preview, and the
		 * controller's approval of the options stored at drag start.
		 */
		private boolean canDrop(DropTargetEvent event) {
			if (!OptionTransfer.getInstance().isSupportedType(event.currentDataType)) {
				return false;
			}
			if (preview.isConflicted()) {
				return false;
			}
			// ask the controller if we can do the drop
			return controller.canAssign(OptionTransfer.getInstance().getOptions());
		}

		private boolean shouldOpenPropertiesDialog(Collection<PinSharingOption> draggedElements) {
			if (draggedElements.size() == 1
					&& (!draggedElements.iterator().next().getConfigurations().isEmpty()
					|| !draggedElements.iterator().next().getParameters().isEmpty())) {
				return true;
			}
			return false;
		}
	}
}
