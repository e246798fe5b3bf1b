/*
 * Edits a flash area's size as text. The stored number is shown as hex through
 * NumberUtil.formatHex. Every keystroke is checked by NumberUtil.validateNumber against the full
 * text it would produce. On commit the text is parsed back with NumberUtil.parseNumber and stored
 * before the row is redrawn.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport;

import com.zalsania.netx.tools.fdl.model.FlashArea;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.NumberUtil;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class SizeEditingSupport extends EditingSupport {

	private final TableViewer tableViewer;
	private final TextCellEditor cellEditor;

	public SizeEditingSupport(TableViewer tableViewer) {
		super(tableViewer);

		this.tableViewer = tableViewer;
		this.cellEditor = new TextCellEditor(this.tableViewer.getTable());
		this.cellEditor.getControl().setFont(JFaceResources.getTextFont());

		((Text) this.cellEditor.getControl()).addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				String currentText = ((Text) e.widget).getText();
				// Splices the edit into the current text to get what the field would hold. For
				// "0x1F" with start = end = 2 and typed "A", this gives "0x" + "A" + "1F" =
				// "0xA1F".
				String value = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);

				// When this is false, SWT drops the whole insertion or deletion and the text stays
				// as it was.
				e.doit = NumberUtil.validateNumber(value);
			}
		});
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
		// TextCellEditor works on strings, so the size is handed over as hex text and parsed back
		// in setValue.
		return NumberUtil.formatHex(((FlashArea) element).getSize());
	}

	@Override
	protected void setValue(Object element, Object value) {
		((FlashArea) element).setSize(NumberUtil.parseNumber((String) value));
		tableViewer.update(element, null);
	}

}
