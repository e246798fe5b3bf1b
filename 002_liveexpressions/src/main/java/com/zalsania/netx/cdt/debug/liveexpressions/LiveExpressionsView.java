/*
 * Shows a four-column tree (expression, type, value, address) of a LiveExpressions model it owns,
 * and switches that model's live-data service and automatic updating as the debug context changes.
 * createPartControl builds the viewer, the editing support and label providers, the context menu,
 * the expand and key listeners, and the actions. handleDebugContext and handleUnsupportedContext
 * set viewState, which the label providers read back through getViewState to decide what the Value
 * and Address cells show. The model reports changes through expressionUpdate, and the view posts
 * those refreshes to the SWT display thread.
 */
package com.zalsania.netx.cdt.debug.liveexpressions;

import com.zalsania.netx.cdt.debug.core.launch.services.livedata.IGdbLiveDataService;
import com.zalsania.netx.cdt.debug.liveexpressions.actions.NumberFormatMenu;
import com.zalsania.netx.cdt.debug.liveexpressions.actions.RemoveAction;
import com.zalsania.netx.cdt.debug.liveexpressions.actions.RemoveAllAction;
import com.zalsania.netx.cdt.debug.liveexpressions.base.AbstractDebugView;
import com.zalsania.netx.cdt.debug.liveexpressions.models.ColumnId;
import com.zalsania.netx.cdt.debug.liveexpressions.models.Expression;
import com.zalsania.netx.cdt.debug.liveexpressions.models.ViewState;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;

public class LiveExpressionsView extends AbstractDebugView 
    implements ILiveExpressionsListener, ILiveExpressionsView {

    /**
     * Created with the view and registered as its listener in the constructor; released in dispose
     * before the base class is disposed.
     */
    private final LiveExpressions expressions = new LiveExpressions();
    private Tree tree;
    private TreeViewer treeViewer;
    
    /**
     * Stays null until createPartControl sets it to NO_DEBUG; after that it moves between
     * NO_DEBUG, DEBUG and DEBUG_LIVE as debug contexts are handled.
     */
    private ViewState viewState;
    
    private RemoveAction removeAction;
    private RemoveAllAction removeAllAction;
    
    private NumberFormatMenu numberFormatMenu;
    
    public LiveExpressionsView() {
      super();
      expressions.addExpressionListener(this);
    }   

    @Override
    public void createPartControl(Composite parent) {

        TreeColumnLayout columnLayout = new TreeColumnLayout();
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(columnLayout);

        /*
         * 1st column - expression
         */
        treeViewer = new TreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
        tree = treeViewer.getTree();
        // A new selection can change whether Remove applies, so the action states are recomputed
        // on each selection.
        tree.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                evaluateActions();
            }
        });
        tree.setLinesVisible(true);
        tree.setHeaderVisible(true);
        
        TreeViewerColumn exprViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        // Only the Expression and Value columns get editing support; Type and Address stay
        // read-only.
        exprViewerColumn.setEditingSupport(new ViewerEditingSupport(treeViewer, 
            ColumnId.COLUMN_EXPRESSION, expressions));
        exprViewerColumn.setLabelProvider(new ViewerLabelProvider(this, ColumnId.COLUMN_EXPRESSION));
        TreeColumn exprColumn = exprViewerColumn.getColumn();
        exprColumn.setText("Expression");
        
        /*
         * 2nd column - type
         */
        TreeViewerColumn typeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        typeViewerColumn.setLabelProvider(new ViewerLabelProvider(this, ColumnId.COLUMN_TYPE));
        TreeColumn typeColumn = typeViewerColumn.getColumn();
        typeColumn.setText("Type");

        /*
         * 3rd column - value
         */
        TreeViewerColumn valueViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        valueViewerColumn.setLabelProvider(new ViewerLabelProvider(this, ColumnId.COLUMN_VALUE));
        valueViewerColumn.setEditingSupport(new ViewerEditingSupport(treeViewer, 
            ColumnId.COLUMN_VALUE, expressions));
        TreeColumn valueColumn = valueViewerColumn.getColumn();
        valueColumn.setText("Value");

        /*
         * 4th column - address
         */
        TreeViewerColumn addressViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        addressViewerColumn.setLabelProvider(new ViewerLabelProvider(this, ColumnId.COLUMN_ADDRESS));
        TreeColumn addressColumn = addressViewerColumn.getColumn();
        addressColumn.setText("Address");
 
        // The content provider is given the view, and the viewer's input is the model's expression
        // collection.
        treeViewer.setContentProvider(new LiveExpressionsContentProvider(this));
        treeViewer.setInput(expressions.getExpressions());
 
        /*
         * Setup context menu
         */
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied each time it opens, so fillContextMenu rebuilds it with fresh enable
        // states for the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener((manager) -> {
          fillContextMenu(manager);
        });
        Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
        treeViewer.getControl().setMenu(menu);
        // Registering with the site lets other contributions be added to this context menu.
        getSite().registerContextMenu(menuMgr, treeViewer);
 
        /*
         * Setup listener for tree expand event.
         */
        tree.addTreeListener(new TreeAdapter() {

          @Override
          public void treeExpanded(TreeEvent e) {
            // When a node is expanded, that expression's child list is passed to the model's
            // changeNumberFormat.
            final Object node = e.item.getData();
            if (node instanceof Expression) {
              final Expression expr = (Expression)node;
              expressions.changeNumberFormat(expr.getExpressions());
            }
          }
          
        });

        /*
         * Setup listener for remove key.
         */
        tree.addKeyListener(new KeyAdapter() {

          @Override
          public void keyPressed(KeyEvent e) {
            // The Delete key runs the same remove action as the toolbar button.
            if (e.character == SWT.DEL) {
                removeAction.run();
            }
          }
          
        });

        /*
         * Setup actions
         */
        viewState = ViewState.NO_DEBUG;
        // Runs after the tree exists and before any selection or menu event can call
        // evaluateActions or fillContextMenu, both of which use the actions created here.
        createActions();
        
        /*
         * Setup column layout
         */
        ColumnWeightData[] columnWeightData = new ColumnWeightData[] {
                new ColumnWeightData(40, 100),
                new ColumnWeightData(15, 50),
                new ColumnWeightData(10, 50),
                new ColumnWeightData(20, 100)
        };
        
        columnLayout.setColumnData(exprColumn, columnWeightData[0]);
        columnLayout.setColumnData(typeColumn, columnWeightData[1]);
        columnLayout.setColumnData(valueColumn, columnWeightData[2]);
        columnLayout.setColumnData(addressColumn, columnWeightData[3]);
        
        // The base class setup runs last, once the viewer and actions exist.
        super.createPartControl(parent);
      }
  
    public void evaluateActions() {
      // Remove All needs a model size above 1. Remove stays off unless the first selected row is
      // top-level (no parent) and has a non-null expression, which rules out child nodes and the
      // "Add new expression" placeholder row.
      removeAllAction.setEnabled(expressions.getSize() > 1);
      removeAction.setEnabled(false);
      final ITreeSelection selection = getSelection();
      if (selection != null) {
        final Object element = selection.getFirstElement();
        if (element instanceof Expression) {
          final Expression expr = (Expression)element;
          if (expr.getExpression() != null && expr.getParent() == null) {
            removeAction.setEnabled(true);
          }
        }
      }
    }
    
    private void createActions() {
      removeAction = new RemoveAction(this);
      removeAllAction = new RemoveAllAction(this);
      final IActionBars bars = getViewSite().getActionBars();
      final IToolBarManager toolbar = bars.getToolBarManager();
      toolbar.add(removeAction);
      toolbar.add(removeAllAction);
      final IMenuManager menuMan = bars.getMenuManager();
      numberFormatMenu = new NumberFormatMenu(this);
      menuMan.add(numberFormatMenu);
    }
    
    protected void fillContextMenu(IMenuManager manager) {
      // Both actions start disabled; unlike evaluateActions, Remove can be enabled here only when
      // the model size is above 1.
      removeAction.setEnabled(false);
      removeAllAction.setEnabled(false);
      final int nrExpressions = expressions.getSize();
      if (nrExpressions > 1) {
        removeAllAction.setEnabled(true);
        final ITreeSelection selection = getSelection();
        if (selection != null) {
          final Object element = selection.getFirstElement();
          if (element instanceof Expression) {
            final Expression expr = (Expression)element;
            if (expr.getExpression() != null && expr.getParent() == null) {
              removeAction.setEnabled(true);
            }
          }
        }
      }
      manager.add(removeAction);
      manager.add(removeAllAction);
    }
  
    public void refreshTable() {
      // syncExec blocks the caller until the refresh has run on the display thread; actions are
      // re-evaluated because the set of rows may have changed.
      Display.getDefault().syncExec(() -> {
          treeViewer.refresh();
          evaluateActions();
      });
    }
  
    @Override
    public void handleResume() {
        // Automatic updating runs while the target runs and is switched off in handleSuspend.
        expressions.setAutoUpdate(true);
        super.handleResume();
    }
  
    @Override
    public void handleSuspend() {
      expressions.setAutoUpdate(false);
      super.handleSuspend();
    }
    
    @Override
    public void handleUnsupportedContext() {
        // The model is cleared and loses its service, so in NO_DEBUG the Value and Address cells
        // render empty and the number-format menu is disabled.
        expressions.setAutoUpdate(false);
        expressions.reset();
        expressions.setLiveService(null);
        viewState = ViewState.NO_DEBUG;
        refreshTable();
        numberFormatMenu.setEnabled(false);
    }

    @Override
    public void handleDebugContext() {
        // Starts from DEBUG with updating off and a cleared model. If the services tracker yields
        // an IGdbLiveDataService, the state moves up to DEBUG_LIVE, number formats are enabled,
        // and auto-update starts only when the target is not suspended. Without the service,
        // values display "Feature not available".
        viewState = ViewState.DEBUG;
        expressions.setAutoUpdate(false);
        expressions.reset();
        numberFormatMenu.setEnabled(false);

        final DsfServicesTracker tracker = getContextManager().getServicesTracker();
        IGdbLiveDataService liveService = tracker.getService(IGdbLiveDataService.class);
        if (liveService != null) {
          expressions.setLiveService(liveService);
          viewState = ViewState.DEBUG_LIVE;
          numberFormatMenu.setEnabled(true);
          if (!getContextManager().targetSuspended()) {
            expressions.setAutoUpdate(true);
          }
        }
        else {
          expressions.setLiveService(null);
        }
        refreshTable();
    }

    @Override
    protected void updateData() {
      // Delegates to the model's update, passing true.
      expressions.update(true);
    }

    @Override
    public void setFocus() {
      tree.setFocus();
    }
    
    @Override
    public LiveExpressions getDataModel() {
      return expressions;
    }
    
    @Override
    public ViewState getViewState() {
      return viewState;
    }
    
    @Override
    public ITreeSelection getSelection() {
      // The cast holds because a TreeViewer hands out tree selections.
      return (ITreeSelection)treeViewer.getSelection();
    }
    
    @Override
    public void dispose() {
      expressions.dispose();
      super.dispose();
    }
  
    /**
     * Called from LiveExpressions when an expression was updated.
     */
    @Override
    public void expressionUpdate(Expression expr) {
      // asyncExec lets the caller continue without waiting. A null expression refreshes the whole
      // tree; otherwise only that element's labels are updated, since null properties mean every
      // label.
      Display.getDefault().asyncExec(() -> {
        if (expr != null) {
          treeViewer.update(expr, null);
        }
        else {
          treeViewer.refresh();
        }
      });
    }

}
