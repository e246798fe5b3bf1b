/*
 * Hides every folder that NestedProjectManager reports as shown as a project, and lets every other
 * element through.
 */
package com.zalsania.netx.cdt.shared.dialogs.nestedProjects;

import org.eclipse.core.resources.IFolder;
import org.eclipse.ui.internal.navigator.resources.nested.NestedProjectManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class HideFolderWhenProjectIsShownAsNested extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(element instanceof IFolder ){
			if(NestedProjectManager.getInstance().isShownAsProject( (IFolder)element)){
				return false;
			}
		}
		return true;
	}

}
