/*
 * Bean behind AddTargetDialog. It holds the device types on offer and the currently selected one,
 * and it fires a property change under SELECTED_TYPE_NAME so the dialog's data binding sees each
 * update.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.dialogs;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.flasher.model.DeviceType;

public class AddTargetDialogBean extends AbstractBean {
	
	/**
	 * BeanProperties looks the property up by this name, so it must match the
	 * getSelectedType/setSelectedType pair.
	 */
	public static final String  SELECTED_TYPE_NAME = "selectedType";

	private final DeviceType[] possibleTypes;
	private DeviceType selectedType;

	public AddTargetDialogBean(DeviceType[] possibleTypes) {
		this.possibleTypes = possibleTypes;
	}

	public DeviceType getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(DeviceType selectedType) {
		// The old value is kept before overwriting so the change event carries both the old and
		// the new value.
		var oldValue = this.selectedType;
		this.selectedType = selectedType;
		
		firePropertyChange(SELECTED_TYPE_NAME, oldValue, selectedType);

	}
	
	public DeviceType[] getPossibleTypes(){
		return possibleTypes;
	}
}
