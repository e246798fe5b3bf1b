/*
 * Lets a grid-layout field editor page serve as a property page: it keeps the element the page is
 * opened on and adapts that element to a project.
 */
package com.zalsania.netx.cdt.shared.preference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;

/**
 * A field editor page shown as a property page of a project.
 */
public abstract class FieldEditorPropertyPage extends FieldEditorPreferencePage implements IWorkbenchPropertyPage {

	private IAdaptable element;

	protected FieldEditorPropertyPage() {
		super(GRID);
	}

	@Override
	public IAdaptable getElement() {
		return element;
	}

	@Override
	public void setElement(IAdaptable element) {
		this.element = element;
	}

	public IProject getProject() {
		// Null when no element is set or when the element does not adapt to a project.
		return element != null ? element.getAdapter(IProject.class) : null;
	}
}
