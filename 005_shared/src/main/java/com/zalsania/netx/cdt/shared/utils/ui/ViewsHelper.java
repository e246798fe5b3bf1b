package com.zalsania.netx.cdt.shared.utils.ui;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

public class ViewsHelper {
	/**
	 * Retrieve the view part of the desired viewId from the Workbench.
	 * @param viewId  Id of the View.
	 * @return the IViewPart for the given viewId, null if no view found.
	 */
	public static IViewPart getViewPart(String viewId) {
		// Only views in the active page are searched, and the first one whose id matches is
		// returned.
		for (IViewReference viewRef : UIHelper.getActiveWorkbenchPage().getViewReferences()) {
			if (viewRef.getId().equals(viewId)) {
				// Passing false returns the part only if it is already created, so the result can
				// still be null.
				return viewRef.getView(false);
			}
		}
		return null;
	}
	/**
	 * Refresh the contributions defined in a View Toolbar for the given view Id.
	 * @param viewId  Id of the View to refresh.
	 */
	public static void refreshViewToolbar(String viewId) {
		
		IViewPart viewPart = getViewPart(viewId);
		// An unknown or not yet created view leaves nothing to refresh.
		if (viewPart == null)
			return;
		viewPart.getViewSite().getActionBars().updateActionBars();
	}
}
