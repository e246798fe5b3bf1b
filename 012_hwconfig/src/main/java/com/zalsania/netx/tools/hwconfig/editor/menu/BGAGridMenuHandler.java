/*
 * Attaches a context menu to the BGA grid widget and rebuilds it on every menu request from the
 * grid's currently selected pin sharing options, handing the entry building to the shared fillMenu
 * logic.
 */
package com.zalsania.netx.tools.hwconfig.editor.menu;

import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.editor.pinAssignment.BGAGrid;
import com.zalsania.netx.tools.hwconfig.editor.pinAssignment.GridWidget;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import java.util.Set;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class BGAGridMenuHandler extends MenuHandler {
	
	private final BGAGrid bgaGrid;
	
	public BGAGridMenuHandler(BGAGrid bgaGrid, HwConfigEditorController controller, boolean readonlyMode) {
		super(controller, readonlyMode);
		this.bgaGrid = bgaGrid;
		createMenu();
	}
	
	private void createMenu() {
		GridWidget gridWidget = bgaGrid.getGridWidget();
		final Menu menu = new Menu(gridWidget);
		gridWidget.setMenu(menu);
		// Old items are disposed first so entries from an earlier request never pile up; with
		// nothing selected the menu stays empty.
		gridWidget.addMenuDetectListener(e -> {
			for (MenuItem item: menu.getItems()) {
				item.dispose();
			}
			Set<PinSharingOption> selected = bgaGrid.getSelectedOptions();
			if (selected.isEmpty()) {
				return;
			}
			fillMenu(menu, selected);
		});
	}
	
}
