/*
 * Makes a programmatic setSelection act like user input. After the value is updated, it
 * reflectively calls SWT's non-public Widget.sendSelectionEvent so that Selection listeners run.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.controls;

import com.zalsania.netx.tools.security.SecurityPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Widget;

// Scale that also fires a selection event when its selection is set programmatically.

public class CustomScale extends Scale {

	public CustomScale(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void setSelection(int selection) {
		super.setSelection(selection);

		Class<Widget> clazz = Widget.class;
		Class<?>[] parameterTypes = { int.class, Event.class, boolean.class };
		try {
			for (Method method : clazz.getDeclaredMethods()) {
				// Any declared three-argument sendSelectionEvent is invoked, and the arguments
				// assume an (int, Event, boolean) signature: a Selection type, a null event and
				// true to send it.
				if (method.getName().equals("sendSelectionEvent") && method.getParameterCount() == 3) {
					method.setAccessible(true);
					method.invoke(this, SWT.Selection, null, true);
				}
			}
		} catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			// On failure the new value stays set, but no listener is notified.
			SecurityPlugin.log("Error calling method sendSelectionEvent() using reflection", e);
		}
	}

	/**
	 * Left empty so that subclassing Scale is allowed, which SWT's default check rejects.
	 */
	@Override
	protected void checkSubclass() {
	}
}
