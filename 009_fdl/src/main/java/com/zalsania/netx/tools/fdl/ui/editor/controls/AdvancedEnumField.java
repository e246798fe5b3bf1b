/*
 * Edits one Long through two interchangeable controls in a single-column grid: a read-only combo
 * that lists the enum's values, and a HexDecField for typing a raw number. Both controls are bound
 * to the same WritableValue through one DataBindingContext. A change made in either control
 * reaches the shared value and, from it, the other control. The advancedMode flag picks which
 * control is shown and laid out. Each control's context menu has a toggle item that calls
 * toggleAdvancedMode to swap them.
 */
package com.zalsania.netx.tools.fdl.ui.editor.controls;

import com.zalsania.netx.cdt.shared.controls.HexDecField;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeEnum;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeEnum.EnumValue;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class AdvancedEnumField extends Composite {
	/**
	 * True shows the combo and false shows the hex/decimal field; the constructor sets it and only
	 * toggleAdvancedMode flips it.
	 */
	private boolean advancedMode;

	private DataTypeEnum enumType;

	protected ComboViewer comboViewer;
	protected HexDecField text;

	/**
	 * Shared model for both bindings; it starts empty and is what callers observe through
	 * getValue.
	 */
	private IObservableValue<Long> value;
	private DataBindingContext dbc;

	public AdvancedEnumField(Composite parent, DataTypeEnum enumType) {
		this(parent, enumType, false);
	}

	public AdvancedEnumField(Composite parent, DataTypeEnum enumType, boolean advancedMode) {
		super(parent, SWT.NONE);
		this.enumType = enumType;
		this.advancedMode = advancedMode;
		this.value = new WritableValue<>();
		this.dbc = new DataBindingContext();
		// Runs after enumType, advancedMode, value and dbc are assigned, because the create
		// methods read all four.
		createControls();
	}

	protected void createControls() {
		GridLayout prodDateLayout = new GridLayout(1, false);
		prodDateLayout.marginHeight = 0;
		prodDateLayout.marginWidth = 0;
		prodDateLayout.marginTop = 5;
		this.setLayout(prodDateLayout);

		createCombo();
		createHexDecField();

		pack();
	}

	protected void createCombo() {
		comboViewer = new ComboViewer(this, SWT.READ_ONLY);
		comboViewer.getCombo().setFont(JFaceResources.getTextFont());
		// Excluding the hidden control from the grid, not just hiding it, stops it from reserving
		// empty space.
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).indent(0, 5).exclude(!advancedMode)
				.applyTo(comboViewer.getCombo());

		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.setInput(enumType.getEnumValues());
		comboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof EnumValue) {
					EnumValue enumValue = (EnumValue) element;
					// Pads the hex value to two digits per byte of the type: with a byte size of 2
					// the format is "(0x%04X)", so an entry named FOO with value 5 reads "FOO
					// (0x0005)".
					String valueFormat = "(0x%0" + enumType.getByteSize() * 2 + "X)";
					return String.format("%s " + valueFormat, enumValue.getName(), enumValue.getValue());
				} else {
					return super.getText(element);
				}
			}
		});
		// The default comparator orders entries by their label text, so the list is sorted by name
		// rather than by value.
		comboViewer.setComparator(new ViewerComparator());

		Menu comboMenu = new Menu(comboViewer.getCombo());
		MenuItem viewButton = new MenuItem(comboMenu, SWT.PUSH);
		viewButton.setText("Toggle Input Mode");
		viewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleAdvancedMode();
			}
		});
		comboViewer.getCombo().setMenu(comboMenu);

		// Converters from the enum type translate between the selected EnumValue and the Long
		// stored in value, in both directions.
		UpdateValueStrategy<EnumValue, Long> targetToModelStrategy = new UpdateValueStrategy<>();
		targetToModelStrategy.setConverter(enumType.enumToLongConverter());
		UpdateValueStrategy<Long, EnumValue> modelToTargetStrategy = new UpdateValueStrategy<>();
		modelToTargetStrategy.setConverter(enumType.longToEnumConverter());
		dbc.bindValue(ViewerProperties.<ComboViewer, EnumValue>singleSelection().observe(comboViewer), value,
				targetToModelStrategy, modelToTargetStrategy);

		comboViewer.getCombo().setVisible(advancedMode);
	}

	protected void createHexDecField() {
		text = new HexDecField(this, SWT.BORDER, enumType.getMaxValue());
		text.setFont(JFaceResources.getTextFont());
		// Measures the text font to size the field for about 19 average characters plus 2 pixels;
		// the GC holds a native resource, so it is disposed right after.
		GC gc = new GC(text);
		int averageCharWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
		int widthHint = averageCharWidth * 19 + 2;
		gc.dispose();
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).indent(0, 5).hint(widthHint, -1)
				.exclude(advancedMode).applyTo(text);

		// Appends a separator and the toggle item to the menu the field already has, instead of
		// replacing that menu.
		Menu textMenu = text.getMenu();
		new MenuItem(textMenu, SWT.SEPARATOR);
		MenuItem viewButton = new MenuItem(textMenu, SWT.PUSH);
		viewButton.setText("Toggle Input Mode");
		viewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleAdvancedMode();
			}
		});

		// Second binding on the same value: typing here updates value, and the combo binding then
		// converts that value into a selection.
		dbc.bindValue(text.getValue(), value);

		text.setVisible(!advancedMode);
	}

	public IObservableValue<Long> getValue() {
		return value;
	}

	/**
	 * Flips the mode and applies it to both controls; the visibility and the grid exclusion must
	 * change together, and pack re-sizes the composite to the control that is now laid out.
	 */
	public void toggleAdvancedMode() {
		advancedMode = !advancedMode;

		comboViewer.getCombo().setVisible(advancedMode);
		// Copies the existing GridData so that the alignment, indent and hint set at creation are
		// kept and only the exclusion changes.
		GridDataFactory.createFrom((GridData) comboViewer.getCombo().getLayoutData()).exclude(!advancedMode)
				.applyTo(comboViewer.getCombo());

		text.setVisible(!advancedMode);
		GridDataFactory.createFrom((GridData) text.getLayoutData()).exclude(advancedMode).applyTo(text);

		pack();
	}
}
