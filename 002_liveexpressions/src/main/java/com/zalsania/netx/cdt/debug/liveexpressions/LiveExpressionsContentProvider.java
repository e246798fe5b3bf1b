/*
 * Supplies the view's tree content: a collection input yields its elements, and a complex
 * Expression yields its child expressions. The children are fetched from the view's data model the
 * first time they are requested. Any other element, including a non-complex expression, is a leaf.
 */
package com.zalsania.netx.cdt.debug.liveexpressions;

import com.zalsania.netx.cdt.debug.liveexpressions.models.Expression;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The ContentProvider mediates between the model
 * (ie. LiveExpressions/Expression objects) and the view
 * (ie. table tree).
 */

public class LiveExpressionsContentProvider implements ITreeContentProvider {

    private final LiveExpressionsView view;


    public LiveExpressionsContentProvider(LiveExpressionsView view) {
        this.view = view;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Top-level elements go through the same path as children, so the input is expected to be
        // a collection such as the expression list.
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof Collection) {
            return ((Collection<?>)parentElement).toArray();

        } else if (parentElement instanceof Expression) {
            Expression expression = (Expression)parentElement;
            if (expression.isComplex()) {
                if (expression.getExpressions().isEmpty()) {
                    // Fetching happens only while the child list is empty, and fetchChildren runs
                    // its MI calls on the calling thread. If the service is unavailable nothing is
                    // added, and the next request tries again.
                    view.getDataModel().fetchChildren(expression);
                }
                return expression.getExpressions().toArray();
            }
        }
        return null;
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof Expression) {
            Expression expression = (Expression)element;
            // Only complex expressions report a parent; any other element gets null.
            if (expression.isComplex()) {
                return expression.getParent();
            }
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof Expression) {
            Expression expression = (Expression)element;
            // Returns true for every complex expression without fetching, so expanding one can
            // still show no children.
            if (expression.isComplex()) {
                return true;
            }
        }
        return false;
    }
}
