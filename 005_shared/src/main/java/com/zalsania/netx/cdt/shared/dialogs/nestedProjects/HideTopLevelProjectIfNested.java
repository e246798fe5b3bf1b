package com.zalsania.netx.cdt.shared.dialogs.nestedProjects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.internal.navigator.resources.nested.NestedProjectManager;

/**
 * Hides a project at the top level of the tree when it is shown nested inside its parent's
 * folder, so the same project does not appear twice.
 */
@SuppressWarnings("restriction")
public class HideTopLevelProjectIfNested extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// A null parent counts as top level, the same as the workspace root. Only there is a
		// nested project hidden.
		if (element instanceof IProject && (parentElement instanceof IWorkspaceRoot || parentElement == null)) {
			return !NestedProjectManager.getInstance().isShownAsNested((IProject) element);
		}
		// Everything else, nested copies of projects included, stays visible.
		return true;
	}
}
