/*
 * Contract for beans that publish property change events, either to all listeners or for one named
 * property. The overloads that take a Widget tie a listener's registration to the lifetime of that
 * widget.
 */
package com.zalsania.netx.cdt.shared.databinding.bean;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Widget;

public interface IBean {

	public abstract void addPropertyChangeListener(PropertyChangeListener lst);

	public abstract void removePropertyChangeListener(PropertyChangeListener lst);

	public abstract void addPropertyChangeListener(String propName, PropertyChangeListener lst);

	public abstract void removePropertyChangeListener(String propName, PropertyChangeListener lst);
	
	public abstract void addPropertyChangeListener(PropertyChangeListener lst, Widget widget);
	
	public abstract void addPropertyChangeListener(String propName, PropertyChangeListener lst, Widget widget);
}
