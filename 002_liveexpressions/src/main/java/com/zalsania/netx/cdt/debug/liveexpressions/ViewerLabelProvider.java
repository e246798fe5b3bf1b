/*
 * Supplies each cell's text, icon, font and background color, with one instance per column chosen
 * by columnId. What it returns depends on the row, whether it is the placeholder with a null
 * expression, an ArrayBlock, in context or complex, and on the view's ViewState, read through
 * ILiveExpressionsView. Value and Address show real data only in DEBUG_LIVE; in DEBUG they show a
 * not-available message, and in NO_DEBUG they are blank.
 */
package com.zalsania.netx.cdt.debug.liveexpressions;

import com.zalsania.netx.cdt.debug.liveexpressions.models.ArrayBlock;
import com.zalsania.netx.cdt.debug.liveexpressions.models.ColumnId;
import com.zalsania.netx.cdt.debug.liveexpressions.models.Expression;
import com.zalsania.netx.cdt.debug.liveexpressions.models.ExpressionType;
import com.zalsania.netx.cdt.debug.liveexpressions.models.ViewState;

import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class ViewerLabelProvider extends ColumnLabelProvider {

  /**
   * Shown in the Value and Address cells in DEBUG_LIVE when an expression is out of context and is
   * not an ArrayBlock.
   */
  private static final String EXPR_NOT_IN_CONTEXT_MSG = "Failed to evaluate expression";
  /**
   * Shown in the Value and Address cells in DEBUG state, when no live-data service was found.
   */
  private static final String FEATURE_NOT_AVAIL_MSG = "Feature not available";
  
  private final ColumnId columnId;
  private final ILiveExpressionsView view;

  public ViewerLabelProvider(ILiveExpressionsView view, ColumnId columnId) {
    this.view = view;
    this.columnId = columnId;
  }
  
  @Override
  public Font getFont(Object element) {
    if (element instanceof Expression) {
      final Expression expr = (Expression)element;
      // The placeholder's prompt in the Expression column is drawn in the italic default font.
      if (columnId == ColumnId.COLUMN_EXPRESSION && expr.getExpression() == null) {
        final FontRegistry fontReg = JFaceResources.getFontRegistry();
        return fontReg.getItalic(JFaceResources.DEFAULT_FONT);
      }
    }
    return super.getFont(element);
  }
  
  @Override
  public Image getImage(Object element) {
    // Only the Expression column gets icons. The placeholder gets the add icon, and any row
    // outside DEBUG_LIVE gets the plain watch icon. In DEBUG_LIVE, a complex row gets the
    // array-partition icon for an ArrayBlock, the pointer icon when its type maps to POINTER, and
    // the aggregate icon otherwise, while a simple row gets the variable icon. An out-of-context
    // non-ArrayBlock row falls through to the default image.
    if (!(element instanceof Expression)) {
      return super.getImage(element);
    }
    if (columnId == ColumnId.COLUMN_EXPRESSION) {
      final Expression expr = (Expression)element;
      if (expr.getExpression() == null) {
        return LiveExpressionsPlugin.getImage("icons/monitorexpression_tsk.gif");
      }
      if (view.getViewState() != ViewState.DEBUG_LIVE) {
        return LiveExpressionsPlugin.getImage("icons/watch_exp.gif");
      }
      // An ArrayBlock is handled as in context whatever inContext returns.
      if (expr.inContext() || expr instanceof ArrayBlock) {
        if (expr.isComplex()) {
          if (expr instanceof ArrayBlock) {
            return LiveExpressionsPlugin.getImage("icons/arraypartition_obj.gif");
          }
          else {
            if (LiveExpressions.getExpressionType(expr.getType()) == ExpressionType.POINTER) {
              return LiveExpressionsPlugin.getImage("icons/var_pointer.gif");
            }
            else {
              return LiveExpressionsPlugin.getImage("icons/var_aggr.gif");
            }
          }
        } else {
          return LiveExpressionsPlugin.getImage("icons/variable_view.gif");
        }
      }
    }
    return super.getImage(element);
  }
  
  @Override
  public String getText(Object element) {
    if (!(element instanceof Expression)) {
      return super.getText(element);
    }
    if (columnId == ColumnId.COLUMN_EXPRESSION) {
      final Expression expr = (Expression)element;
      if (expr.getExpression() == null) {
        // The placeholder row shows this prompt in the Expression column.
        return "Add new expression";
      }
    }
    final Expression expr = (Expression)element;
    // Every other column of the placeholder row is left blank.
    if (expr.getExpression() == null) {
      // Placeholder row for adding a new expression.
      return null;
    }
    switch (columnId) {
    case COLUMN_EXPRESSION : return expr.getExpression();
    case COLUMN_TYPE : return expr.getType();
    case COLUMN_VALUE : 
      // For example, in DEBUG_LIVE an in-context row shows its value, an out-of-context one shows
      // "Failed to evaluate expression", DEBUG shows "Feature not available", and NO_DEBUG breaks
      // out and returns null.
      if (view.getViewState() == ViewState.DEBUG_LIVE) {
        if (expr.inContext() || expr instanceof ArrayBlock) {
          return expr.getValue();
        }
        return EXPR_NOT_IN_CONTEXT_MSG;
      }
      else if (view.getViewState() == ViewState.DEBUG) {
        return FEATURE_NOT_AVAIL_MSG;
      }
      break;
    case COLUMN_ADDRESS : 
      // Same state rules as the Value column, applied to the address.
      if (view.getViewState() == ViewState.DEBUG_LIVE) {
        if (expr.inContext() || expr instanceof ArrayBlock) {
          return expr.getAddress();
        }
        return EXPR_NOT_IN_CONTEXT_MSG;
      }
      else if (view.getViewState() == ViewState.DEBUG) {
        return FEATURE_NOT_AVAIL_MSG;
      }
      break;
    default:
      break;
    }
    return null;
  }
  
  @Override
  public Color getBackground(Object element) {
    // A Value cell whose expression is not pristine is painted with the debug platform's
    // changed-value background color preference; every other cell keeps the default.
    if (columnId == ColumnId.COLUMN_VALUE && element instanceof Expression) {
      final Expression expr = (Expression)element;
      if (!expr.isPristine()) {
        return DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.PREF_CHANGED_VALUE_BACKGROUND");
      }
    }
    return super.getBackground(element);
  }
  
}
