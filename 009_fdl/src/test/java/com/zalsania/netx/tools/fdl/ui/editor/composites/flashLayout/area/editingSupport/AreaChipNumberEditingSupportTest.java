/*
 * Runs the cell editing cycle that a table viewer performs for an area's chip column: create the
 * editor, load the area's value, then apply the editor's value unchanged. It checks that the area
 * still has chip 1 afterwards.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.model.FlashArea;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class AreaChipNumberEditingSupportTest {

	@Test
	void chipCellKeepsTheAreasChipWhenAppliedWithoutPicking() {
		Shell shell = new Shell(Display.getDefault());
		DefaultRealm realm = new DefaultRealm();
		try {
			FDLProductData label = new FDLProductData();
			// Chip entry 1 gets number 1 and a name, giving the editor a named chip that matches
			// the area's chip number.
			label.getFlashChips().get(1).setChipNumber(1);
			label.getFlashChips().get(1).setFlashName("INTFLASH2");
			FlashArea area = label.getFlashAreas().get(0);
			area.setChipNumber(1);

			AreaChipNumberEditingSupport support = new AreaChipNumberEditingSupport(new TableViewer(shell), label.getFlashChips());
			// what the viewer does on activation and on apply
			CellEditor editor = support.getCellEditor(area);
			editor.setValue(support.getValue(area));
			support.setValue(area, editor.getValue());

			assertEquals(1, area.getChipNumber());
		} finally {
			// The realm and shell are released even when an assertion fails.
			realm.dispose();
			shell.dispose();
		}
	}
}
