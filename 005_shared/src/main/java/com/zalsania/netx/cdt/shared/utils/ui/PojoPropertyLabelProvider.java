/*
 * Labels viewer elements with the string form of a named property, read from each element by
 * reflection, and shows an empty string when the value is null.
 */
package com.zalsania.netx.cdt.shared.utils.ui;

import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.jface.viewers.LabelProvider;

public class PojoPropertyLabelProvider extends LabelProvider {
	private final String propertyName;
	
	public PojoPropertyLabelProvider(String propertyName) {
		this.propertyName = propertyName;
	}
	
	public String getText(Object element) {
		// A new property accessor is created on every call.
		Object value = PojoProperties.value(propertyName).getValue(element);
		return value != null ? value.toString() : "";
	}
}
