/*
 * Clears every expression from the view's data model when run, using the same icon pairing as the
 * single remove action.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.actions;

import com.zalsania.netx.cdt.debug.liveexpressions.ILiveExpressionsView;
import com.zalsania.netx.cdt.debug.liveexpressions.LiveExpressions;
import com.zalsania.netx.cdt.debug.liveexpressions.LiveExpressionsPlugin;

import org.eclipse.jface.action.Action;

public class RemoveAllAction extends Action {
	
	private final ILiveExpressionsView view;

	public RemoveAllAction(ILiveExpressionsView view) {
		setText(Messages.RemoveAllAction_removeAll);
		setDisabledImageDescriptor(LiveExpressionsPlugin
				.getImageDescriptor("icons/dlcl16/rem_all_co.gif")); //$NON-NLS-1$
		setImageDescriptor(LiveExpressionsPlugin
				.getImageDescriptor("icons/elcl16/rem_all_co.gif")); //$NON-NLS-1$
		this.view = view;
	}

	@Override
	public void run() {
		LiveExpressions expressions = view.getDataModel();
		// The model is cleared only when it holds more than one entry. With a size of 0 or 1,
		// running the action does nothing.
		if (expressions.getSize() > 1) {
			expressions.removeAllExpressions();
		}
	}
}
