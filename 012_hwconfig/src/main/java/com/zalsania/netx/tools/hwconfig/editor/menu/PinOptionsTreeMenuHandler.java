/*
 * Attaches a context menu to the pin options tree and rebuilds it on every menu request from the
 * tree viewer's selection. Entries appear only when each selected element is an option that the
 * controller lists as assigned.
 */
package com.zalsania.netx.tools.hwconfig.editor.menu;

import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree.PinOptionsTree;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

public class PinOptionsTreeMenuHandler extends MenuHandler {
	
	private final PinOptionsTree pinOptionsTree;
	
	public PinOptionsTreeMenuHandler(PinOptionsTree pinOptionsTree, HwConfigEditorController controller, boolean readonlyMode) {
		super(controller, readonlyMode);
		this.pinOptionsTree = pinOptionsTree;
		createMenu();
	}
	
	private void createMenu() {
		Tree tree = pinOptionsTree.getTreeViewer().getTree();
		final Menu menu = new Menu(tree);
		tree.setMenu(menu);
		// Previous entries are disposed first; a null or empty set leaves the menu empty.
		tree.addMenuDetectListener(e -> {
			for (MenuItem item: menu.getItems()) {
				item.dispose();
			}
			Set<PinSharingOption> selected = getSelectedPinSharingOptions();
			if (selected == null || selected.isEmpty()) {
				return;
			}
			fillMenu(menu, selected);
		});
	}
	
	/**
	 * Returns null for an empty selection, for any element that is not a PinSharingOption, or for
	 * any option not among the controller's assigned options, so one stray element suppresses the
	 * whole menu. A selection that is not a StructuredSelection yields an empty set, which the
	 * caller also treats as no menu.
	 */
	private Set<PinSharingOption> getSelectedPinSharingOptions() {
		ISelection selection = pinOptionsTree.getTreeViewer().getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		Set<PinSharingOption> selected = new HashSet<PinSharingOption>();
		if (selection instanceof StructuredSelection) {
			IStructuredSelection strSel = (IStructuredSelection) selection;
			for (Object obj: strSel.toList()) {
				if (obj instanceof PinSharingOption) {
					PinSharingOption option  = (PinSharingOption) obj;
					if (!controller.getAssignedOptions().contains(option)) {
						return null;
					}
					selected.add(option);
				} else {
					return null;
				}
			}
			return selected;
		} else {
			return selected;
		}
	}
	
}
