/*
 * Checks two cases the device label editor must handle. Reloading a file that holds no label
 * yields an error status. Edits to a label whose tables' form was disposed run without error.
 */
package com.zalsania.netx.tools.fdl.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.AreasTable;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip.ChipsTable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceLabelEditorTest {

	@TempDir
	File dir;

	@Test
	void reloadOfFileWhoseLabelWasRemovedReportsError() throws IOException {
		File file = new File(dir, "label.fdl");
		// 1024 zero bytes, so the file exists but reloadEditorState finds no label in it and must
		// return ERROR rather than throw.
		Files.write(file.toPath(), new byte[1024]);
		IStatus status = new DeviceLabelEditor().reloadEditorState(file);
		assertEquals(IStatus.ERROR, status.getSeverity());
	}

	@Test
	void flashLayoutTablesStopRefreshingOnceTheEditorsFormIsDisposed() {
		Shell form = new Shell(Display.getDefault());
		// Created before the tables, which bind to the label, and disposed in finally even if an
		// edit throws.
		DefaultRealm realm = new DefaultRealm();
		try {
			FDLProductData label = new FDLProductData();
			new ChipsTable(form, label);
			new AreasTable(form, label);
			// closing the editor disposes the form, and the tables with it
			form.dispose();
			// get(0) relies on a new FDLProductData holding at least one chip and one area. An
			// exception from the disposed tables reacting to these edits fails the test.
			label.getFlashChips().get(0).setFlashName("SQI");
			label.getFlashAreas().get(0).setName("APP");
		} finally {
			realm.dispose();
		}
	}
}
