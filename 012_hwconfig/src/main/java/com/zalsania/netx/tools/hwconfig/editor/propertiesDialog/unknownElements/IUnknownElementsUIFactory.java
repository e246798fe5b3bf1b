/*
 * Builds the editor UI for one kind of XML element, naming the JAXB model class it binds and a
 * size hint.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public interface IUnknownElementsUIFactory<T> {

	public Composite createComposite(Composite parent, Object model, Consumer<T> setDirty);

	public Class<T> getModelClass();

	public Point getLayoutHint();
}
