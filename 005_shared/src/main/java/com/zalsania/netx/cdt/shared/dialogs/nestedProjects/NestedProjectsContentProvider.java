/*
 * Extends the workbench tree content so that projects stored inside a folder or project appear
 * under it as extra children, taken from the nested project manager's list of direct child
 * projects. getParent matches this: a project shown as nested reports its nearest open container
 * as its parent, so walking up the tree agrees with getChildren.
 */
package com.zalsania.netx.cdt.shared.dialogs.nestedProjects;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.ui.internal.navigator.resources.nested.NestedProjectManager;
import org.eclipse.ui.model.WorkbenchContentProvider;

/**
 * Workspace tree content that also lists the projects located inside a folder or project as its
 * children.
 */
@SuppressWarnings("restriction")
public class NestedProjectsContentProvider extends WorkbenchContentProvider {

	@Override
	public Object[] getChildren(Object element) {
		Object[] children = super.getChildren(element);
		// The workspace root is skipped because top-level projects are already its normal
		// children, and adding them again would list them twice.
		if (element instanceof IContainer container && !(element instanceof IWorkspaceRoot)) {
			IProject[] nested = NestedProjectManager.getInstance().getDirectChildrenProjects(container);
			if (nested.length > 0) {
				return ArrayUtils.addAll(children, (Object[]) nested);
			}
		}
		return children;
	}

	@Override
	public boolean hasChildren(Object element) {
		return super.hasChildren(element) || (element instanceof IContainer container
				&& NestedProjectManager.getInstance().hasDirectChildrenProjects(container));
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof IProject project && NestedProjectManager.getInstance().isShownAsNested(project)) {
			return NestedProjectManager.getInstance().getMostDirectOpenContainer(project);
		}
		return super.getParent(element);
	}
}
