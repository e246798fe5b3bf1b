/*
 * A modal dialog where the user picks one device type from the bean's list, with one radio button
 * per type. A SelectObservableValue joins the radio buttons into one value, which is bound to the
 * bean's selectedType property. Clicking a button writes the bean, and a type already set in the
 * bean selects its button when the dialog opens. The OK button is relabelled "Add", and callers
 * read the chosen type back through getSelectedType.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.dialogs;

import com.zalsania.netx.tools.flasher.model.DeviceType;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class AddTargetDialog extends Dialog {

	private final AddTargetDialogBean bean;

	public AddTargetDialog(Shell parentShell, AddTargetDialogBean bean) {
		super(parentShell);
		this.bean = bean;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The dialog area from the superclass keeps its composite, but its layout is replaced with
		// 10-pixel margins.
		var container = (Composite)super.createDialogArea(parent);

		container.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).spacing(0, 5).create());

		Group targetsGroup     = new Group(container,SWT.NONE);
		targetsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		targetsGroup.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 2).margins(5, 5).create());
		targetsGroup.setText("Targets");

		// data bindings
		DataBindingContext dbc = new DataBindingContext();
		// The value of this observable is the option whose paired button observable currently
		// reads true.
		SelectObservableValue<DeviceType> targetObservableValue = new SelectObservableValue<>(DeviceType.class);

		for(DeviceType type : bean.getPossibleTypes()) {
			Button rBtn= new Button(targetsGroup, SWT.RADIO);
			rBtn.setText(type.getDisplayName());
			rBtn.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

			var targetType = type;
			// Each device type is paired with the selection state of its own radio button.
			targetObservableValue.addOption(targetType ,WidgetProperties.buttonSelection().observe(rBtn));

		}
		// By default the binding first copies the bean value into the widgets, then writes back
		// each radio change through setSelectedType.
		dbc.bindValue(targetObservableValue, BeanProperties.value(AddTargetDialogBean.SELECTED_TYPE_NAME).observe(bean));

		return container;
	}
	
	/**
	 * Returns null unless a button was chosen or the bean was given a type beforehand.
	 */
	public DeviceType getSelectedType() {
		return bean.getSelectedType();
	}


	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add Target");
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// The buttons exist only after the superclass has built the bar, so getButton must come
		// after this call.
		var createButtonBar = super.createButtonBar(parent);

		Button okBtn = getButton(IDialogConstants.OK_ID);
		okBtn.setText("Add");


		return createButtonBar;
	}
}
