/*
 * Makes the Expression and Value columns editable in place through one TextCellEditor per column,
 * turning committed text into calls on LiveExpressions. getValue records the text shown when an
 * edit starts in fEditorCurrValue, and setValue compares the committed text against it, so a Value
 * edit that changes nothing assigns nothing.
 */
package com.zalsania.netx.cdt.debug.liveexpressions;

import com.zalsania.netx.cdt.debug.liveexpressions.models.ColumnId;
import com.zalsania.netx.cdt.debug.liveexpressions.models.Expression;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Editing support class for the TreeViewerColumns. Used to edit
 * expressions and their values.
 */
public class ViewerEditingSupport extends EditingSupport {
  
  private final ColumnId columnId;
  private final TextCellEditor editor;
  private final LiveExpressions fExpressions;
  
  /**
   * Text shown when the current edit started; reset to null on each getValue call.
   */
  private String fEditorCurrValue;
  
  public ViewerEditingSupport(TreeViewer viewer, ColumnId columnId, LiveExpressions expressions) {
    super(viewer);
    this.columnId = columnId;
    this.editor = new TextCellEditor(viewer.getTree());
    fExpressions = expressions;
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    return editor;
  }

  @Override
  protected boolean canEdit(Object element) {
    // The Expression column can be edited only on top-level rows, including the placeholder; the
    // Value column defers to the expression's isEditable.
    if (element instanceof Expression) {
      final Expression expression = (Expression)element;
      switch (columnId) {
      case COLUMN_EXPRESSION:
        if (expression.getParent() == null) {
          return true;
        }
        break;
      case COLUMN_VALUE:
        return expression.isEditable();
      default:
        break;
      }
    }
    return false;
  }

  @Override
  protected Object getValue(Object element) {
    fEditorCurrValue = null;
    if (element instanceof Expression) {
      final Expression expression = (Expression)element;
      switch (columnId) {
      case COLUMN_EXPRESSION:
        final String gdbExpression = expression.getExpression();
        // The placeholder row has a null expression, so editing starts from an empty string.
        fEditorCurrValue = (gdbExpression == null) ? "" : gdbExpression;
        break;
      case COLUMN_VALUE:
        fEditorCurrValue = expression.getValue();
        break;
      default:
        break;
      }
    }
    return fEditorCurrValue;
  }

  @Override
  protected void setValue(Object element, Object value) {
    if (element instanceof Expression
        && value instanceof String) {
      // Surrounding whitespace is trimmed first, so "  x " is handled as "x" and blank input
      // counts as empty.
      final String newValue = ((String)value).trim();
      final Expression expr = (Expression)element;
      switch (columnId) {
      case COLUMN_EXPRESSION:
        // Empty text removes the expression, changed text re-evaluates it, text on the placeholder
        // creates a new expression, and identical text does nothing.
        if (newValue.isEmpty()) {
          // Remove the expression.
          fExpressions.removeExpression(expr);
        }
        else if (expr.getExpression() != null
            && !newValue.equals(expr.getExpression())) {
          // Change the expression.
          fExpressions.reevaluate(expr, newValue);
        }
        else if (expr.getExpression() == null) {
          // Create new expression.
          fExpressions.createExpression(newValue);
        }
        break;
      case COLUMN_VALUE:
        // Re-entering the same text, for example "5" over "5", skips the assignment.
        if (!newValue.equals(fEditorCurrValue)) {
          fExpressions.assignExpression(expr, newValue);
        }
        break;
      default:
        break;
      }
    }
  }

}
