/*
 * Editing panel for one WfpCondition: a name field, a read-only default-value combo, and a
 * possible-values table with an add/remove toolbar. A verify listener limits the name to
 * identifier characters. A modify listener flags reserved Lua keywords by setting a validation
 * status on the condition and putting a temporary marker on it and its ancestors, then refreshes
 * the tree decorator. initDatabindings moves every control onto a new condition. It detaches the
 * list listener from the old one, binds name and default, feeds one possible-values list to both
 * the table and the combo, and attaches a listener that keeps a default chosen.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpSelectionDetails;

import com.zalsania.netx.cdt.shared.controls.tabletoolbar.AddRemoveRowTableToolbar;
import com.zalsania.netx.cdt.shared.controls.tabletoolbar.IRemovableTableViewerRowFactory;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition.PossibleValue;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpHierarchieNavigator;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.WfpTemporaryMarker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

public class ConditionDetailsComposite extends BaseDetailsComposite {

	/**
	 * The whole name is optional, so an empty name matches; each step of typing must keep
	 * the whole text matching.
	 */
	private static final Pattern LUA_VARIABLE_NAME_REGEX = Pattern.compile("^([a-zA-Z_]\\w*)?$");
	/**
	 * The check lowercases the name first, so "AND" or "End" also count as keywords.
	 */
	private static final Set<String> LUA_RESERVED_KEYWORDS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
		"and", "break", "do", "else", "elseif", "end", "false", "for", "function", "if", "in", "local", "nil", "not", "or", "repeat", "return", "then", "true", "until", "while"
	)));

	private final Text nameText;
	private final ComboViewer defaultValue;
	private final AddRemoveRowTableToolbar tableToolbar;
	private final TableViewer possibleValues;
	private WfpCondition model;
	private ValidationStatusDecoration nameTextDecoration;
	

	public ConditionDetailsComposite(Composite parent,boolean isReadOnly) {
		super(parent,isReadOnly);

		setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(8, 5).create());
		
		// Name elements
		Label nameLabel = new Label(this,SWT.NONE);
		nameLabel.setText("Name:");
		nameLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		
		nameText = new Text(this,SWT.BORDER);
		nameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Builds the text as it would be after the edit by splicing e.text over start..end, and
		// rejects the whole edit if it no longer matches. For example, with "ab", typing "1" at 2
		// gives "ab1" and is kept, while typing "1" at 0 gives "1ab" and is refused.
		nameText.addVerifyListener(e -> {

			var currentText = nameText.getText();
			var newText = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);

			if (!LUA_VARIABLE_NAME_REGEX.matcher(newText).matches()) {
				e.doit = false;
			}
		});
		
		nameText.addModifyListener(e -> {

			// Runs after every accepted change, so the status and marker always follow the current
			// name.
			if (LUA_RESERVED_KEYWORDS.contains(nameText.getText().toLowerCase())) {
				var warning = new Status(IStatus.WARNING, "com.zalsania.netx.tools.flasher",
						String.format("Reserved keyword '%s' cannot be used as condition name", nameText.getText()));
				// The same status observable drives nameTextDecoration, so the warning also shows
				// beside the field.
				model.setValidationStatus("displayName", warning);
				// The marker goes onto the condition and each of its ancestors, so every level of
				// the tree reflects the warning.
				setWarningMarkerToItem("displayName", model);
			} else {
				model.setValidationStatus("displayName", Status.OK_STATUS);
				// Only markers found on the condition itself are removed, and the same objects are
				// then stripped from its ancestors.
				removeWarningMarkerFromItem("displayName", model);
			}

			// trigger label change for the tree viewer
			updateDecorations();

		});

		// Default Value Elements
		Label defaultLabel = new Label(this,SWT.NONE);
		defaultLabel.setText("Default:");
		defaultLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		
		// READ_ONLY lets the user pick only from the possible values, never type a free value.
		defaultValue = new ComboViewer(this,SWT.READ_ONLY);
		defaultValue.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		ObservableListContentProvider<PossibleValue> defaultValueContentProvider = new ObservableListContentProvider<>();
		defaultValue.setContentProvider(defaultValueContentProvider);
		IObservableSet<PossibleValue> defaultValueKnownElems = defaultValueContentProvider.getKnownElements();
		// Watching the "value" property of each known element refreshes combo labels when a
		// possible value is renamed in the table.
		IObservableMap<PossibleValue,Object> defaultValueChange = BeanProperties.value("value").observeDetail(defaultValueKnownElems);
		
		// The label text is read straight from the element, while the observed map only triggers
		// the refreshes.
		defaultValue.setLabelProvider(new ObservableMapLabelProvider(defaultValueChange) {
			@Override
			public String getText(Object element) {
				PossibleValue value = (PossibleValue) element;
				return value.getValue();
			}
		});



		
		// Possible Values elements
		Label possibleValuesLabel = new Label(this,SWT.NONE);
		possibleValuesLabel.setText("Possible Values:");
		possibleValuesLabel.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());
		
		Composite tableToolbarContainer = new Composite(this,SWT.NONE);
		tableToolbarContainer.setLayout(GridLayoutFactory.fillDefaults().spacing(0, -1).create());
		tableToolbarContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		tableToolbar = new AddRemoveRowTableToolbar(tableToolbarContainer,new IRemovableTableViewerRowFactory() {

			@Override
			public Object createRow() {
				PossibleValue v = new PossibleValue();
				// The suffix is the clock in milliseconds modulo 1000, so it runs from 0 to 999;
				// for example, 12345 ms gives "VALUE_345".
				v.setValue("VALUE_"+System.currentTimeMillis()%1000);
				return v;
			}
			
			@Override
			public boolean canAddRow() {
				// Same as !isReadOnly: rows can be added only when the panel is editable.
				return !isReadOnly && true;
			}

			@Override
			public boolean canRemoveRow(Object row) {
				// Only PossibleValue rows can be removed, and none at all in read-only mode.
				if(isReadOnly || !(row instanceof PossibleValue)) {
					return false;
				}else {
					return true;
				}
			}
		});
		
		tableToolbar.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// table below the toolbar
		Composite tableComposite = new Composite(tableToolbarContainer,SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComposite);

		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);

		possibleValues = new TableViewer(tableComposite,2576);
		possibleValues.setContentProvider(new ObservableListContentProvider<>());

	


		Table table = possibleValues.getTable();
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableViewerColumn colValue  = new TableViewerColumn(possibleValues, SWT.NONE);
		colValue.getColumn().setText("Name");
		// With no editing support, read-only panels show the names but cannot edit the cells.
		colValue.setEditingSupport(isReadOnly ? null : new PossibleValueEditingSupport(possibleValues));
		colValue.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				if(!(element instanceof PossibleValue value)) {
					return "";
				} else {
					return value.getValue();
				}
			}
		});
		// As the only column, its weight of 10 takes the whole table width.
		tableColumnLayout.setColumnData(colValue.getColumn(), new ColumnWeightData(10));


	}
	// keeps a default value selected while possible values are added or removed
	private final IListChangeListener<PossibleValue> possibleValuesChanged = e -> {
		// Goes through the list diffs in order and stops at the first one that settles the
		// default.
		for (var diff : e.diff.getDifferences()) {
			// Removals, and any change made while a default exists, come here; only a missing
			// default leads to action.
			if (!diff.isAddition() || model.getDefaultValue() != null) {
				if (model.getDefaultValue() == null) {
					// When the last value has gone, the default is cleared and no further diffs
					// are looked at.
					if (model.getPossibleValues().isEmpty()) {
						model.setDefaultValue(null);
						break;
					} 
					// Picks the value now at the removed position, or the last one if that
					// position is past the end. With [A,B,C], removing B at 1 leaves [A,C] and
					// picks C; removing C at 2 leaves [A,B], and since 2 ≥ 2 it picks B.
					var oldPoss = diff.getPosition();
					var lastIndex = model.getPossibleValues().size() - 1;
					var newSelection = model.getPossibleValues()
						.get(oldPoss >= model.getPossibleValues().size() ? lastIndex : oldPoss);
					model.setDefaultValue(newSelection);
				}
			} else {
				// An addition while no default is set selects element 0, the first in the list,
				// which is not always the new row.
				model.setDefaultValue(model.getPossibleValues().get(0));
				break;
			}
		}
	};
	
	@Override
	protected void initDatabindings(DataBindingContext dbc, BaseWfpItem model) {

		// The old decoration is disposed first so that two decorations never stack on the name
		// field.
		if(nameTextDecoration != null) {
			nameTextDecoration.dispose();
		}
		
		// The listener writes to this.model, so leaving it on the old list would let edits there
		// change the new condition's default.
		if(this.model != null) {
			((WritableList<PossibleValue>) this.model.getPossibleValues()).removeListChangeListener(possibleValuesChanged);
		}
		
		// The caller must pass a WfpCondition, and its possible-values list must be a WritableList
		// for the listener casts.
		this.model = (WfpCondition) model;
		
		nameTextDecoration = ValidationStatusDecoration.create(this.model.getValidationStatusObservableValue("displayName"),nameText);

		// SWT.Modify pushes the name to the model on each keystroke, which also fires the keyword
		// check.
		dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(nameText), BeanProperties.value("displayName").observe(this.model));
		// Choosing an entry in the combo writes the condition's defaultValue, and a default set in
		// the model selects the matching entry.
		dbc.bindValue(ViewerProperties.singleSelection().observe(defaultValue), BeanProperties.value("defaultValue").observe(this.model));
		
		// Both viewers get the same list instance, so rows added or removed in the table show up
		// as combo entries at once.
		possibleValues.setInput(this.model.getPossibleValues());
		defaultValue.setInput(this.model.getPossibleValues());
		
		((WritableList<PossibleValue>) this.model.getPossibleValues()).addListChangeListener(possibleValuesChanged);

		tableToolbar.setTableViewer(possibleValues);
	}
	
	/**
	 * One marker instance is shared by the item and all its ancestors, so removal by identity
	 * later can take it off every level.
	 */
	private static void setWarningMarkerToItem(String propName, BaseWfpItem item) {
		var m = new WfpTemporaryMarker(propName, 1);
		WfpHierarchieNavigator.iterateParents(item, i -> i.getMarkers().add(m));
	}

	private static void removeWarningMarkerFromItem(String propName, BaseWfpItem item) {
		// Collects the condition's own temporary markers for this property; if there are none,
		// nothing needs removing anywhere.
		var warnings = item.getMarkers().stream()
			.filter(m -> m instanceof WfpTemporaryMarker
					  && ((WfpTemporaryMarker) m).getPropertyName().equals(propName))
			.collect(Collectors.toList());
		if(warnings.isEmpty()) {
			return;
		}
		
		WfpHierarchieNavigator.iterateParents(item, i -> i.getMarkers().removeAll(warnings));
	}

	/**
	 * Asks the workbench to recompute labels for the decorator with this id, so the tree shows the
	 * changed markers.
	 */
	private static void updateDecorations() {
		IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		decoratorManager.update("com.zalsania.netx.tools.flasher.wfptree.decorator");
	}

	
	/**
	 * In-place text editing for the table's single column; one TextCellEditor is shared by every
	 * row.
	 */
	private static class PossibleValueEditingSupport extends EditingSupport {

		private final TableViewer viewer;
		private final CellEditor editor;

		public PossibleValueEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
			this.editor = new TextCellEditor(viewer.getTable());
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return editor;
		}

		@Override
		protected boolean canEdit(Object element) {
			// Only PossibleValue rows can be edited.
			return element instanceof PossibleValue;
		}

		@Override
		protected Object getValue(Object element) {
			return ((PossibleValue) element).getValue();
		}

		@Override
		protected void setValue(Object element, Object value) {
			((PossibleValue) element).setValue(String.valueOf(value));
			// After the new value is written through String.valueOf, the row is refreshed so its
			// label shows the edit; a null property list means a full refresh.
			viewer.update(element, null);
		}

	}

	
	
}
