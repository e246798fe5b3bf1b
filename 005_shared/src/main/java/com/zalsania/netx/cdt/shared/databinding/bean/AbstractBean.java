/*
 * Gives subclasses bound-property support by sending every listener registration and event through
 * one shared PropertyChangeSupport. Subclasses call the protected fire methods from their setters.
 * The overloads that take a Widget register a listener and remove it again when that SWT widget is
 * disposed, so the listener lives only as long as the UI element.
 */
package com.zalsania.netx.cdt.shared.databinding.bean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.widgets.Widget;

public abstract class AbstractBean implements IBean {

	/**
	 * This bean is the event source for every event. The field is transient, so it is left out of
	 * any serialized form of the bean.
	 */
	private transient PropertyChangeSupport changes = new PropertyChangeSupport(this);

	protected AbstractBean() {
	}

	@Override
	public final void addPropertyChangeListener(PropertyChangeListener lst) {
		changes.addPropertyChangeListener(lst);
	}

	@Override
	public final void removePropertyChangeListener(PropertyChangeListener lst) {
		changes.removePropertyChangeListener(lst);
	}

	@Override
	public final void addPropertyChangeListener(String propName, PropertyChangeListener lst) {
		changes.addPropertyChangeListener(propName, lst);
	}

	@Override
	public final void removePropertyChangeListener(String propName, PropertyChangeListener lst) {
		changes.removePropertyChangeListener(propName, lst);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener lst, Widget widget) {
		changes.addPropertyChangeListener(lst);
		// The dispose hook removes the same listener instance, so it only detaches this one
		// registration.
		widget.addDisposeListener(e -> changes.removePropertyChangeListener(lst));
	}

	@Override
	public void addPropertyChangeListener(String propName, PropertyChangeListener lst, Widget widget) {
		changes.addPropertyChangeListener(propName, lst);
		widget.addDisposeListener(e -> changes.removePropertyChangeListener(propName, lst));
	}

	protected final void firePropertyChange(String propName, Object oldValue, Object newValue) {
		// PropertyChangeSupport skips the event when the old and new values are equal and not
		// null; for example, firing 5 to 5 notifies no one.
		changes.firePropertyChange(propName, oldValue, newValue);
	}

	protected final void fireIndexedPropertyChange(String propName, int index, Object oldValue, Object newValue) {
		changes.fireIndexedPropertyChange(propName, index, oldValue, newValue);
	}
}
