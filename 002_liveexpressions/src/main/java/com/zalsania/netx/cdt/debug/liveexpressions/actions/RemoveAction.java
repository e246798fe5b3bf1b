/*
 * Removes the first selected tree item from the view's data model, but only when that item is a
 * top-level expression. Any other selection leaves the model unchanged.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.actions;

import com.zalsania.netx.cdt.debug.liveexpressions.ILiveExpressionsView;
import com.zalsania.netx.cdt.debug.liveexpressions.LiveExpressionsPlugin;
import com.zalsania.netx.cdt.debug.liveexpressions.models.Expression;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITreeSelection;

public class RemoveAction extends Action {
	
	private final ILiveExpressionsView view;

	public RemoveAction(ILiveExpressionsView view) {
		setText(Messages.RemoveAction_remove);
		// The dlcl16 icon is shown while the action is disabled, and the elcl16 icon while it is
		// enabled.
		setDisabledImageDescriptor(LiveExpressionsPlugin
				.getImageDescriptor("icons/dlcl16/rem_co.gif")); //$NON-NLS-1$
		setImageDescriptor(LiveExpressionsPlugin
				.getImageDescriptor("icons/elcl16/rem_co.gif")); //$NON-NLS-1$
		this.view = view;
	}

	@Override
	public void run() {
		ITreeSelection selection = view.getSelection();
		// With no selection there is nothing to remove.
		if (selection == null)
			return;

		Object element = selection.getFirstElement();
		// Only the first selected element is considered. Anything that is not an Expression is
		// ignored.
		if (!(element instanceof Expression))
			return;

		Expression expressionToRemove = (Expression) element;
		// Only parentless entries with a non-null expression are removed. Selecting a child node
		// removes nothing.
		if (expressionToRemove.getParent() == null
				&& expressionToRemove.getExpression() != null) {
			view.getDataModel().removeExpression(expressionToRemove);
		}
	}
}
