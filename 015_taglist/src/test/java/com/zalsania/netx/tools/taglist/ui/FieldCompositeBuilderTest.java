/*
 * Builds the widgets for the TAG_DEVICE_IDENTIFICATION tag into a shell and drives them as a user
 * would. The tests check that edits set the field's value and changed flag, mark the TagEditor
 * dirty, and can be undone and redone through the global operation history. One test runs two
 * saves through the tag tool, the first while the firmware file is moved away, and checks the
 * later save writes the edit. Another checks that HexEditor keeps its bytes when the first edit is
 * a deletion. find locates a field's widget by the "field" data on the control.
 */
package com.zalsania.netx.tools.taglist.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.tools.taglist.TestTemplates;
import com.zalsania.netx.tools.taglist.model.Tag;
import com.zalsania.netx.tools.taglist.model.TagField;
import com.zalsania.netx.tools.taglist.processor.TagListProcessor;
import com.zalsania.netx.tools.taglist.wrapper.TagToolWrapper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IURIEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edits in the widgets built for a tag reach the field and the editor's undo history.
 */
class FieldCompositeBuilderTest {
	/**
	 * The history is global, so dispose clears the global undo context after each test; otherwise
	 * undo in one test could reach another test's operations.
	 */
	private final IOperationHistory history = OperationHistoryFactory.getOperationHistory();
	private Shell shell;
	private FieldCompositeBuilder builder;
	private TagEditor editor;
	private Tag tag;

	@BeforeEach
	void build() throws Exception {
		shell = new Shell(Display.getDefault());
		editor = new TagEditor();
		builder = new FieldCompositeBuilder(shell.getDisplay(), editor);
		tag = TestTemplates.modelTemplate().createTagInstance("0x10820000");
		// These are the values that undo must bring back: 0x44 for the text test and 0x07 for the
		// combo test.
		tag.getFields().get(".usVendorId").setValue("0x44");
		// A value that matches none of the combo's items
		tag.getFields().get(".bMode").setValue("0x07");
		builder.buildComposite(tag.getLayout(), shell, true, true);
	}

	@AfterEach
	void dispose() {
		// The three flags flush undo, flush redo and flush the context itself.
		history.dispose(IOperationHistory.GLOBAL_UNDO_CONTEXT, true, true, true);
		builder.dispose();
		shell.dispose();
	}

	@Test
	void textEditIsUndoneAndRedone() throws Exception {
		TagField vendor = tag.getFields().get(".usVendorId");
		org.eclipse.swt.widgets.Text text = (org.eclipse.swt.widgets.Text) find(shell, vendor);

		// setText fires the Modify event, which is the only input here; the assertions expect it
		// to update the field, set the changed flag and make the editor dirty.
		text.setText("0x55");
		assertEquals("0x55", vendor.getValue());
		assertTrue(vendor.isChanged() && editor.isDirty());

		history.undo(IOperationHistory.GLOBAL_UNDO_CONTEXT, null, null);
		assertEquals("0x44", vendor.getValue());
		history.redo(IOperationHistory.GLOBAL_UNDO_CONTEXT, null, null);
		assertEquals("0x55", vendor.getValue());
	}

	@Test
	void undoOfAComboFirstSelectionRestoresTheValue() throws Exception {
		TagField mode = tag.getFields().get(".bMode");
		org.eclipse.swt.widgets.Combo combo = (org.eclipse.swt.widgets.Combo) find(shell, mode);
		// select does not fire a Selection event, so it is sent by hand on the next line.
		combo.select(0);
		combo.notifyListeners(SWT.Selection, null);
		// The expected value depends on the item order: "0x00" if the first item is "Normal",
		// otherwise "0x01".
		assertEquals(combo.getItem(0).equals("Normal") ? "0x00" : "0x01", mode.getValue());

		history.undo(IOperationHistory.GLOBAL_UNDO_CONTEXT, null, null);

		// Undo brings back 0x07, which matches no item, so the combo must show no selection (-1).
		assertEquals("0x07", mode.getValue());
		assertEquals(-1, combo.getSelectionIndex());
	}

	@Test
	@SuppressWarnings("unchecked")
	void editsOfASaveThatFailedAreSavedByTheNext(@TempDir Path dir) throws Exception {
		// doSave runs the tag tool, so the plug-in and its provider must be set up first.
		TestTemplates.startPluginWithStandInTool();
		Path firmware = Files.write(dir.resolve("fw.nxi"), new byte[] { 1, 2, 3 });
		editor.init(PluginTestSupport.proxy(IEditorSite.class, null), PluginTestSupport.proxy(IURIEditorInput.class, firmware.toUri()));
		// the part's viewer and tags, as createPartControl shows them
		Field viewer = TagEditor.class.getDeclaredField("tagViewer");
		viewer.setAccessible(true);
		viewer.set(editor, new TableViewer(shell));
		Field tags = TagEditor.class.getDeclaredField("tags");
		tags.setAccessible(true);
		// Index 1 is TAG_DEVICE_IDENTIFICATION, because index 0 holds the device header.
		Tag ident = ((List<Tag>) tags.get(editor)).get(1);
		builder.buildComposite(ident.getLayout(), shell, true, true);
		((Text) find(shell, ident.getFields().get(".usVendorId"))).setText("0x55");

		// the tag tool cannot write the firmware while it is away
		Path away = Files.move(firmware, dir.resolve("away.nxi"));
		// Automated mode keeps the error dialog for the failed save from blocking the test.
		ErrorDialog.AUTOMATED_MODE = true;
		editor.doSave(new NullProgressMonitor());
		// After the failed save the editor stays dirty, so the edit is still pending for the next
		// save.
		assertTrue(editor.isDirty());
		Files.move(away, firmware);
		editor.doSave(new NullProgressMonitor());

		assertFalse(editor.isDirty());
		List<Tag> saved = new TagListProcessor().parseTagList(TestTemplates.modelTemplate(), new TagToolWrapper().executeListCommand(firmware.toString()));
		// The tool reads the value back padded, so "0x55" comes back as "0x0055".
		assertEquals("0x0055", saved.get(1).getFields().get(".usVendorId").getValue());
	}

	@Test
	void deleteAsFirstEditOfAHexFieldKeepsItsBytes() {
		// This test uses HexEditor alone, without the builder.
		HexEditor hex = new HexEditor(shell);
		hex.setText("0x12, 0x34");
		hex.setSelection(0, 1);
		// Selecting the first character and inserting an empty string deletes it; the assertions
		// expect the deletion not to stick.
		hex.insert("");

		// "12 34" again: the deletion is undone
		assertEquals(5, hex.getCharCount());
		assertEquals("0x12, 0x34", hex.getText());
	}

	/**
	 * Depth-first search that compares the "field" data by identity with the TagField object; it
	 * returns null when no control carries it.
	 */
	private static Control find(Composite parent, TagField field) {
		for (Control child : parent.getChildren()) {
			if (child.getData("field") == field) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = find((Composite) child, field);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
