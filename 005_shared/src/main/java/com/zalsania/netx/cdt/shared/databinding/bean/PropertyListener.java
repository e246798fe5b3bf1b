/*
 * Narrows property change events to one named property and passes the new and old values, cast to
 * T, to onChange. Events whose value did not change are skipped.
 */
package com.zalsania.netx.cdt.shared.databinding.bean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class PropertyListener<T> implements PropertyChangeListener {

	private final String property;

	public PropertyListener(String property) {
		this.property = property;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void propertyChange(PropertyChangeEvent e) {

		if (!property.equals(e.getPropertyName())) {
			return;
		}
		// Equal values that are not null are dropped, but a change from null to null still reaches
		// onChange.
		if ((e.getNewValue() != null) && e.getNewValue().equals(e.getOldValue())) {
			return;
		}

		onChange((T) e.getNewValue(), (T) e.getOldValue());
	}

	protected abstract void onChange(T newValue, T oldValue);
}
