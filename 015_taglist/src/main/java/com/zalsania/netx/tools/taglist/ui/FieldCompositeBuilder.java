/*
 * Builds SWT widget trees from a TagLayout and keeps TagField values in step with user edits.
 * buildComposite nests containers for each layout and adds a right-aligned label and a value
 * widget for each visible field. buildWidgetForField picks a Text, Combo, checkbox Button or
 * HexEditor from the field's editor type and stores the field on the widget under FIELD_KEY. The
 * shared listeners read that data back, validate the input, write the new value, mark the field
 * changed and the editor dirty, and record an undo operation. undoLock is passed to each
 * operation, and an operation is recorded only while undoLock is zero; dispose releases the
 * monospaced font.
 */
package com.zalsania.netx.tools.taglist.ui;

import com.zalsania.netx.tools.taglist.model.EditorParameters;
import com.zalsania.netx.tools.taglist.model.TagChild;
import com.zalsania.netx.tools.taglist.model.TagField;
import com.zalsania.netx.tools.taglist.model.TagLayout;
import com.zalsania.netx.tools.taglist.model.Util;
import com.zalsania.netx.tools.taglist.ui.operation.CheckboxOperation;
import com.zalsania.netx.tools.taglist.ui.operation.ComboOperation;
import com.zalsania.netx.tools.taglist.ui.operation.HexOperation;
import com.zalsania.netx.tools.taglist.ui.operation.TextOperation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.mutable.MutableInt;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class FieldCompositeBuilder {
	/**
	 * Widget data keys for the widget's TagField, the combo's value map, the last accepted text or
	 * selection index, and the value a combo was built with.
	 */
	private static final String FIELD_KEY = "field";
	private static final String VALUES_MAP_KEY = "values";
	private static final String LAST_VAL_KEY = "last";
	private static final String INITIAL_VAL_KEY = "initial";
	
	/**
	 * Combos are made this many pixels narrower than other value widgets, so the base width of 60
	 * gives a combo 42.
	 */
	private static final int COMBO_BUTTON_BASE = 18;
	
	public final TagEditor editor;
	private final CheckListener checkListener;
	private final ComboListener comboListener;
	private final NumericListener numericListener;
	private final StringListener stringListener;
	private final HexListener hexListener;
	private final ComboWheelScrollListener comboWheelListener;
	private final Font monospaced;

	/**
	 * Counts modify events that are in progress across the text listeners, so an event fired by a
	 * listener's own setText sees a count above 1.
	 */
	private MutableInt listenerLock;
	private MutableInt undoLock;
	
	public FieldCompositeBuilder(Display display, TagEditor editor) {
		this.editor = editor;
		this.checkListener = new CheckListener();
		this.comboListener = new ComboListener();
		this.numericListener = new NumericListener();
		this.stringListener = new StringListener();
		this.hexListener = new HexListener();
		this.comboWheelListener = new ComboWheelScrollListener();
		
		// The JFace text font made one point smaller; FontData height is measured in points.
		FontData fd = JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()[0];
		fd.height -= 1;
		this.monospaced = new Font(display, fd);
		
		listenerLock = new MutableInt();
		undoLock = new MutableInt();
	}

	/**
	 * A box text gives a titled Group, and no box text gives a plain Composite. GRID uses the
	 * given column count (default 1) with equal widths and gaps that default to 3. VERTICAL and
	 * any other type use a single column. When border is false, a grid's vertical margin and
	 * spacing are set to zero, which keeps nested data layouts compact.
	 */
	public Composite buildComposite(TagLayout tagLayout, Composite root, boolean enabled, boolean border) {
		Composite group = null;
		
		if (tagLayout.getBoxText() != null) {
			group = new Group(root, SWT.NONE);
			if (tagLayout.getBoxText() != null) {
				((Group)group).setText(tagLayout.getBoxText());
			}
		} else {
			group = new Composite(root, SWT.NONE);
		}
		
		Layout layout = null;
		
		switch (tagLayout.getSizerType()) {
		case GRID:
			layout = new GridLayout((int)Util.asNumber(tagLayout.getColumns(), 1), true);
			((GridLayout)layout).horizontalSpacing = (int)Util.asNumber(tagLayout.getHorizontalGap(), 3);
			((GridLayout)layout).verticalSpacing = (int)Util.asNumber(tagLayout.getVerticalGap(), 3);
			break;
		case HORIZONTAL:
			layout = new FillLayout(SWT.HORIZONTAL);
			break;
		case VERTICAL:
			layout = new GridLayout(1, false);
			break;
		default:
			layout = new GridLayout(1, false);
			break;
		}
		
		if (layout instanceof GridLayout && !border) {
			GridLayout grid = (GridLayout)layout;
			grid.marginHeight = 0;
			grid.verticalSpacing = 0;
		}
		
		group.setLayout(layout);
		
		// These RowData objects are shared by every pair in this container, so growing one width
		// widens every label or value already placed. Labels grow to the widest label and values
		// to the widest value, and the combo width stays 18 below the value width.
		RowData descRowData = new RowData();
		RowData valRowData = new RowData();
		RowData valRowDataCombo = new RowData();
		
		valRowData.width = 60;
		valRowDataCombo.width = valRowData.width - COMBO_BUTTON_BASE;
		
		for (TagChild child : tagLayout.getChildren()) {
			if (child.getType() == TagChild.Type.LAYOUT) {
				buildComposite((TagLayout)child, group, enabled, true);
			} else {
				TagField tagField = (TagField)child;
				
				// Hidden fields get no label and no widget.
				if ("hidden".equals(tagField.getMode())) {
					continue;
				}
	
				Composite pair = new Composite(group, SWT.NONE);
				RowLayout pairLayout = new RowLayout();
				pairLayout.marginTop = 0;
				pairLayout.marginBottom = 0;
				pairLayout.spacing = 5;
				pairLayout.center = true;
				pair.setLayout(pairLayout);
				
				Label description = new Label(pair, SWT.NONE);
				if (tagField.getDescription() == null) {
					description.setText("");
				} else {
					description.setText(tagField.getDescription());
				}
				description.setLayoutData(descRowData);
				description.setAlignment(SWT.RIGHT);
				
				// Passing -1 for both sizes asks for the preferred size, SWT.DEFAULT.
				Point descSize = description.computeSize(-1, -1);
				if (descSize.x > descRowData.width) {
					descRowData.width = descSize.x;
				}
				
				Point valSize;
				
				if (tagField.getDataLayout() == null) {
					Control value = buildWidgetForField(tagField, pair);
	
					if (value instanceof Combo) {
						value.setLayoutData(valRowDataCombo);
					} else {
						value.setLayoutData(valRowData);
					}
					
					// A read-only field is always disabled; any other field follows the enabled
					// argument.
					value.setEnabled("read-only".equals(tagField.getMode()) ? false : enabled);
					valSize = value.computeSize(-1, -1);
				} else {
					// A field with its own data layout is built as a nested composite without
					// margins, and its preferred width can widen the value column.
					Composite composite = buildComposite(tagField.getDataLayout(), pair, enabled, false);
					valSize = composite.computeSize(-1, -1);
				}
				if (valSize.x > valRowData.width) {
					valRowData.width = valSize.x;
					valRowDataCombo.width = valRowData.width - COMBO_BUTTON_BASE;
				}
			}
		}
		
		// Laid out again after the loop so that widths grown by later pairs also apply to the
		// earlier ones.
		group.layout();

		return group;
	}
	
	/**
	 * A field with a null value gets an empty Label. A field with no editor type, or a type that
	 * none of the cases handle, ends at the exception below.
	 */
	private Control buildWidgetForField(TagField field, Composite parent) {
		if (field.getValue() == null) {
			return new Label(parent, SWT.NONE);
		}
		
		if (field.getEditorType() != null) {
			switch (field.getEditorType()) {
				case NUMERIC: {
					Text numeric = new Text(parent, SWT.BORDER | SWT.SINGLE);
					numeric.setFont(monospaced);

					String format = null;
					if (field.getEditorParameters() != null) {
						format = field.getEditorParameters().getFormat();
					}
					// Without a configured format, the value is shown as zero-padded hex sized to
					// the data type; for UINT16, the number 10 is shown as "0x000a".
					if (format == null) {
						switch (field.getDataType()) {
							case "UINT32":
								format = "0x%08x";
								break;
							case "UINT16":
								format = "0x%04x";
								break;
							case "UINT8":
								format = "0x%02x";
								break;
							default:
								format = "0x%x";
								break;
						}
					} else {
						// Java's formatter has no %u conversion, so %u becomes %d.
						format = format.replaceAll("%u", "%d");
					}
					numeric.setText(String.format(format, Util.asNumber(field.getValue())));
					
					numeric.setData(FIELD_KEY, field);
					// The last accepted text is stored so that the listener can restore it when it
					// rejects an edit.
					numeric.setData(LAST_VAL_KEY, numeric.getText());
					numeric.addModifyListener(numericListener);
					return numeric;
				}
				case COMBO: {
					Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
					combo.setFont(monospaced);
					combo.addListener(SWT.MouseWheel, comboWheelListener);
					
					Map<String, String> valuesMap = field.getEditorParameters().getValuesMap();
					// When there is no values map, one is built from min to max inclusive, with
					// decimal string keys mapped to Util.asHex of each number. Items follow the
					// map's key iteration order.
					if (valuesMap == null) {
						valuesMap = new HashMap<String, String>();
						
						long minVal = Util.asNumber(field.getEditorParameters().getMinValue());
						long maxVal = Util.asNumber(field.getEditorParameters().getMaxValue());
						
						for (long i = minVal; i <= maxVal; i++) {
							valuesMap.put(String.valueOf(i), Util.asHex(i));
						}
					}
					
					Set<String> keySet = valuesMap.keySet();
					String[] keys = keySet.toArray(new String[keySet.size()]);

					combo.setItems(keys);
					combo.setData(VALUES_MAP_KEY, valuesMap);
					combo.setData(FIELD_KEY, field);
					combo.setData(INITIAL_VAL_KEY, field.getValue());
					
					// Selects the first item whose mapped value matches the field value, compared
					// through Util.asObject. If none matches, the combo starts without a selection
					// and LAST_VAL_KEY stays unset.
					for (int i = 0; i < keys.length; i++) {
						if (Util.asObject(valuesMap.get(keys[i])).equals(Util.asObject(field.getValue()))) {
							combo.select(i);
							combo.setData(LAST_VAL_KEY, i);
							break;
						}
					}
					
					combo.addListener(SWT.Selection, comboListener);
					return combo;
				}
				case CHECKBOX: {
					Button check = new Button(parent, SWT.CHECK);
					// The box is ticked only when the value matches the editor's on-value.
					check.setSelection(Util.asObject(field.getValue()).equals(Util.asObject(field.getEditorParameters().getOnValue())));
					
					check.setData(FIELD_KEY, field);
					check.addListener(SWT.Selection, checkListener);
					return check;
				}
				case STRING:
				case RCXVER: {
					Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
					text.setFont(monospaced);
					
					text.setText(field.getValue());
					
					text.setData(FIELD_KEY, field);
					text.setData(LAST_VAL_KEY, text.getText());
					text.addModifyListener(stringListener);
					return text;
				}
				case HEX: {
					HexEditor hex = new HexEditor(parent);
					hex.setFont(monospaced);
					
					hex.setText(field.getValue());
					hex.setData(FIELD_KEY, field);
					hex.setChangeListener(hexListener);
					return hex;
				}
				default:
					break;
			}
		}
		
		throw new RuntimeException("Field without datatype: " + field.getName());
	}
	
	public void dispose() {
		monospaced.dispose();
	}
	
	/**
	 * The undo operation is built before the check, from the last accepted text and the new text.
	 * Text longer than the field size is replaced by the last accepted text with the caret at the
	 * end; with a size of 4, a fifth character is undone at once. The setText call fires a nested
	 * event, which sees the lock at 2 and only stores the value.
	 */
	private class StringListener implements ModifyListener {
		public void modifyText(ModifyEvent event) {
			listenerLock.increment();
			
			Text text = (Text)event.widget;
			
			TagField field = (TagField)text.getData(FIELD_KEY);
			
			TextOperation operation = new TextOperation(text, (String)text.getData(LAST_VAL_KEY), text.getText(), undoLock);
			
			if (field.getSize() != null && text.getText().length() > Util.asNumber(field.getSize())) {
				text.setText((String)text.getData(LAST_VAL_KEY));
				text.setSelection(text.getText().length());
				listenerLock.decrement();
				return;
			}
			
			text.setData(LAST_VAL_KEY, text.getText());

			field.setValue(text.getText());
			
			// Only the outermost event marks the field changed, sets the editor dirty and records
			// the undo operation.
			if (listenerLock.intValue() == 1) {
				field.setChanged(true);
				
				if (editor != null) { 
					editor.setDirty(true);	
					
					if (undoLock.intValue() == 0) {
						editor.addUndoableOperation(operation);
					}
				}
			}
			
			listenerLock.decrement();
		}
	}
	
	private class NumericListener implements ModifyListener {
		/**
		 * Requires numeric, non-negative text that fits the data type width and that lies within
		 * min and max when both are given. With UINT8, 300 fails the width check. A data type
		 * other than UINT32, UINT16 or UINT8 throws.
		 */
		private boolean isValueAllowed(TagField field, Text text) {
			String val = text.getText();

			if (!Util.isNumeric(val)) {
				return false;
			}
			
			long num = Util.asNumber(val);
			
			if (num < 0) {
				return false;
			}
			
			long minValue = 0;
			long maxValue = 0;
			
			switch (field.getDataType()) {
			case "UINT32":
				maxValue = Util.getMaxValueForBits(32);
				break;
			case "UINT16":
				maxValue = Util.getMaxValueForBits(16);
				break;
			case "UINT8":
				maxValue = Util.getMaxValueForBits(8);
				break;
			default:
				throw new RuntimeException("Invalid datatype for numeric type: " + field.getDataType());
			}
			
			if (num > maxValue) {
				return false;
			}
			
			if (field.getEditorParameters() != null) {
				EditorParameters params = field.getEditorParameters();
				
				if (params.getMinValue() != null && params.getMaxValue() != null) {
					minValue = Util.asNumber(params.getMinValue());
					maxValue = Util.asNumber(params.getMaxValue());
						
					if (num < minValue || num > maxValue) {
						return false;
					}
				}
			}
			
			return true;
		}
		
		public void modifyText(ModifyEvent event) {
			listenerLock.increment();
			
			Text text = (Text)event.widget;
			
			TagField field = (TagField)text.getData(FIELD_KEY);
			
			String val = text.getText();
						
			TextOperation operation = new TextOperation(text, (String)text.getData(LAST_VAL_KEY), val, undoLock);

			// An empty box or a bare "0x" is accepted and stores zero, so the user can clear the
			// box before typing; the text itself is left as typed.
			if (val.isEmpty() || val.equalsIgnoreCase("0x")) {
				field.setValue(Util.asHex(0));
			} else {
				if (!isValueAllowed(field, text)) {
					text.setText((String)text.getData(LAST_VAL_KEY));
					text.setSelection(text.getText().length());
					listenerLock.decrement();
					return;
				}
				
				field.setValue(Util.asHex(Util.asNumber(val)));
			}
			
			// Stores the text as typed, not the normalized hex that was written to the field.
			text.setData(LAST_VAL_KEY, val);
			
			if (listenerLock.intValue() == 1) {
				field.setChanged(true);
				
				if (editor != null) { 
					editor.setDirty(true);	
					
					if (undoLock.intValue() == 0) {
						editor.addUndoableOperation(operation);
					}
				}
			}
			
			listenerLock.decrement();
		}
	}
	
	/**
	 * Records the bytes now in the editor from copyBytesOut together with the old bytes the editor
	 * passed in.
	 */
	private class HexListener implements HexEditor.HexEditorChangeListener {
		@Override
		public void editorChanged(HexEditor hexEditor, char[] oldBytes) {
			TagField field = (TagField)hexEditor.getData(FIELD_KEY);

			field.setValue(hexEditor.getText());
			field.setChanged(true);	
			if (editor != null) { 
				editor.setDirty(true);	
				
				if (undoLock.intValue() == 0) {
					editor.addUndoableOperation(new HexOperation(hexEditor, hexEditor.copyBytesOut(), oldBytes, undoLock));
				}
			}
		}
	}
	
	private class ComboWheelScrollListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			// Cancels the wheel event so that scrolling over a combo does not change its value.
			event.doit = false;
		}
	}
	
	@SuppressWarnings("unchecked")
	private class ComboListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			Combo combo = (Combo)event.widget;	
			TagField field = (TagField)combo.getData(FIELD_KEY);
			Map<String, String> valuesMap = (Map<String, String>)combo.getData(VALUES_MAP_KEY);
			// The previous index used for undo, or -1 when no earlier selection was recorded.
			Integer oldSelection = (Integer)combo.getData(LAST_VAL_KEY);
			
			if (oldSelection == null) {
				oldSelection = -1;
			}
			
			combo.setData(LAST_VAL_KEY, combo.getSelectionIndex());
			
			// No selection is left by undoing the first selection of a combo whose value matched
			// no item; the field then gets back the value it was built with.
			if (combo.getSelectionIndex() < 0) {
				field.setValue((String)combo.getData(INITIAL_VAL_KEY));
			} else {
				String key = combo.getItems()[combo.getSelectionIndex()];
				field.setValue(valuesMap.get(key));
			}
			field.setChanged(true);
			if (editor != null) { 
				editor.setDirty(true);
				
				if (undoLock.intValue() == 0) {
					editor.addUndoableOperation(new ComboOperation(combo, combo.getSelectionIndex(), oldSelection, undoLock));
				}
			}
		}
	}
	
	private class CheckListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			Button check = (Button)event.widget;
			TagField field = (TagField)check.getData(FIELD_KEY);
			
			// The tick state is stored as the editor's on-value or off-value, not as a boolean.
			field.setValue(check.getSelection() ? field.getEditorParameters().getOnValue() : field.getEditorParameters().getOffValue());
			field.setChanged(true);
			if (editor != null) { 
				editor.setDirty(true);	
	
				if (undoLock.intValue() == 0) {
					editor.addUndoableOperation(new CheckboxOperation(check, undoLock));
				}
			}
		}
	}
}
