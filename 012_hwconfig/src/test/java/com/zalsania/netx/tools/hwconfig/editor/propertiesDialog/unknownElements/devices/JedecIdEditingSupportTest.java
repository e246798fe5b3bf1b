/*
 * Checks that JedecIdEditingSupport, whose cell editor is reused from row to row, shows zeros for
 * a device without a JEDEC id instead of the value the previous row left in the editor.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Device;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Devices;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class JedecIdEditingSupportTest {

	@Test
	void deviceWithoutJedecIdGetsZerosNotThePreviousRowsId() {
		// The viewer needs a parent shell; the shell and the realm are disposed in finally, even
		// when an assertion fails.
		Shell shell = new Shell(Display.getDefault());
		DefaultRealm realm = new DefaultRealm();
		try {
			Device first = new Device();
			first.setJedecId("0x1F,0x0A,0x00");
			// stored without a jedec_id attribute
			Device second = new Device();

			JedecIdEditingSupport support = new JedecIdEditingSupport(new Devices(), new TableViewer(shell));
			// what the viewer does on activation and on apply, one row after the other
			CellEditor editor = support.getCellEditor(first);
			editor.setValue(support.getValue(first));
			support.setValue(first, editor.getValue());
			// With no jedec id set, getValue must still hand the editor a value of its own;
			// otherwise applying would copy the first row's id into the second device.
			editor.setValue(support.getValue(second));
			support.setValue(second, editor.getValue());

			assertEquals("0x1F,0x0A,0x00", first.getJedecId());
			assertEquals("0x00,0x00,0x00", second.getJedecId());
		} finally {
			realm.dispose();
			shell.dispose();
		}
	}
}
