/*
 * Edits a flash area's name in a text cell, filtering input against a DataTypeString created with
 * 16. The name goes unchanged from the area into the editor, and the committed string is written
 * back before the row is refreshed.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeString;
import com.zalsania.netx.tools.fdl.model.FlashArea;

import java.nio.charset.CharsetEncoder;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Text;

public class NameEditingSupport extends EditingSupport {

	private final TableViewer tableViewer;
	private final TextCellEditor cellEditor;

	public NameEditingSupport(TableViewer tableViewer) {
		super(tableViewer);

		this.tableViewer = tableViewer;
		this.cellEditor = new TextCellEditor(this.tableViewer.getTable());
		this.cellEditor.getControl().setFont(JFaceResources.getTextFont());

		// only accept characters that can be encoded in the string type's charset
		final DataTypeString stringType = new DataTypeString(16);
		// e.text holds only the inserted or pasted text, so each insertion is checked on its own.
		// A deletion carries empty text, which always encodes, so deletions always pass. The text
		// limit set next counts characters in the control and is taken from the type's byte size.
		final CharsetEncoder encoder = stringType.getCharset().newEncoder();
		((Text) this.cellEditor.getControl()).addVerifyListener(e -> e.doit = encoder.canEncode(e.text));
		((Text) this.cellEditor.getControl()).setTextLimit(stringType.getByteSize());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((FlashArea) element).getName();
	}

	@Override
	protected void setValue(Object element, Object value) {
		((FlashArea) element).setName((String) value);
		// Refreshing with no property list redraws the whole row after the rename.
		tableViewer.update(element, null);
	}

}
