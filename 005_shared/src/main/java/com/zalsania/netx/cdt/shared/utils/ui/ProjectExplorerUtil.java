/*
 * Finds the Project Explorer view on the active workbench page and refreshes, expands or selects
 * elements in its tree. expandAndSelect first selects and reveals an element, then expands it, by
 * one sub-level unless told otherwise.
 */
package com.zalsania.netx.cdt.shared.utils.ui;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.resources.ProjectExplorer;

public class ProjectExplorerUtil {

	public static ProjectExplorer getProjectExplorer() {
		final IWorkbenchPage page = UIHelper.getActiveWorkbenchPage();
		// Returns null when there is no active page or the view is not open on that page.
		return page != null ? (ProjectExplorer) page.findView(IPageLayout.ID_PROJECT_EXPLORER) : null;
	}
	
	public static void refreshProjectExplorer() {
		// The refresh is skipped while the workbench is shutting down and when the explorer is not
		// open.
		if(!PlatformUI.getWorkbench().isClosing()) {
			final ProjectExplorer projectExplorer = getProjectExplorer();
			if (projectExplorer != null) {
				projectExplorer.getCommonViewer().refresh();
			}
		}
	}

    public static void expandToLevel(final Object element, final int level) {
		// Requires an open explorer, since the lookup result is used without a null check, and the
		// same holds for selectAndReveal.
		getProjectExplorer().getCommonViewer().expandToLevel(element, level);
	}

    public static void selectAndReveal(final Object element) {
		getProjectExplorer().selectReveal(new StructuredSelection(element));
	}

	public static void expandAndSelect(final Object element) {
    	final int level = 1; // expand only one sub-level by default
		expandAndSelect(element, level);
	}
	public static void expandAndSelect(final Object element, final int level) {
        // The element is revealed first, and then its own subtree is expanded to the given depth.
        selectAndReveal(element);
        expandToLevel(element, level);
    }
}
