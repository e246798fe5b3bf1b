package com.zalsania.netx.cdt.debug.liveexpressions;

import com.zalsania.netx.cdt.debug.liveexpressions.models.Expression;

/**
 * This interface is implemented by clients which want to be informed about
 * changes in data maintained in the underlying LiveExpressions model.
 * 
 * @see LiveExpressions#addExpressionListener(ILiveExpressionsListener)
 * @see LiveExpressions#removeExpressionListener(ILiveExpressionsListener)
 */

public interface ILiveExpressionsListener {
    /**
     * This method is called when a property (i.e. column for model display)
     * of an expression has been updated.
     * 
     * @param expr
     *        An expression that has been updated
     */
    public void expressionUpdate(Expression expr);
}
