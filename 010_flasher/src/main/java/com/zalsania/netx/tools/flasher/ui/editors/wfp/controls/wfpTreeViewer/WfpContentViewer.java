/*
 * Builds the WFP package editor's content area as a two-column composite: a titled separator
 * across the top, a tree of package items on the left and a ContentViewerOperations panel on the
 * right. The tree gets its children from WfpTreeFactoryImpl and WfpTreeStructureAdvisorImpl, its
 * text and icons from each BaseWfpItem, styling from WfpContentTreeStyler, and overlays from the
 * workbench decorator manager. Tree input, selection and the enabled state of each context menu
 * item are bound to WfpEditorState. The editor state's showHiddenFlashInterfaces property toggles
 * a visibility filter; the listener is registered in the constructor and removed in dispose.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer;

import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpContentController;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpEditorState;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.LabelSeparatorWithText;
import com.zalsania.netx.tools.flasher.ui.shared.WfpContentTreeStyler;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp.StyledLabelProviderAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListTreeContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;

/**
 * A custom composite to represent the content of a selected <code>WfpEditorInput</code>.
 * 
 */
public class WfpContentViewer extends Composite implements PropertyChangeListener {

  
  /**
   * Opens the add-target and add-file dialogs; the same instance is shared with the
   * ContentViewerOperations panel.
   */
  private final WfpContentOperationsHelper operationsHelper;
  private final WfpEditorState editorState;  
  /**
   * Its show-hidden flag is switched by propertyChange, which then refreshes the tree.
   */
  private final FlashInterfaceVisibilityFilter flashInterfaceFilter;
  
  // view components
  private final TreeViewer             treeViewer;
  /**
   * The menu and its items are created only when the package is editable and stay null otherwise,
   * which is why initDataBindings checks the same read-only flag before binding them.
   */
  private Menu                       addFilesMenu;
  private MenuItem                   addConditionItem;
  private MenuItem                   addTargetItem;
  private MenuItem                   addFilesItem;
  private MenuItem                   addDataItem;
  private MenuItem                   addEraseItem;
  private MenuItem                   removeItem;

  /**
   * Constructor.
   * 
   * @param parent composite widget this is part of.
   */
  public WfpContentViewer(Composite parent, WfpContentController controller) {
    super (parent, SWT.NONE);
 
    // Column one holds the tree, which grabs all spare space, and column two holds the operations
    // panel; the extended margin leaves 20 pixels on the right.
    setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(5,5).extendedMargins(0, 20, 0, 0).create());
        
    operationsHelper = new WfpContentOperationsHelper(getShell(),controller);
    
    this.editorState = controller.getEditorState();
    
    // Spans both columns; the read-only flag is passed so the separator can reflect it.
    final LabelSeparatorWithText separator = new LabelSeparatorWithText(this, "WFP Content", editorState.isPackageReadOnly());
    separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
    
    treeViewer = new TreeViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    treeViewer.getTree().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    treeViewer.getTree().setLinesVisible(true);
    // Delete acts on key release and only while the editor state reports that removal is allowed.
    treeViewer.getTree().addListener(SWT.KeyUp, e -> {
      if (e.keyCode == SWT.DEL && editorState.getCanRemove()) {
        controller.deleteItem();
      }
    });
    // The factory supplies each element's child list and the advisor answers parent and
    // has-children queries, so that children are built only when they are needed.
    ObservableListTreeContentProvider<? extends BaseWfpItem> ocp = new ObservableListTreeContentProvider<BaseWfpItem>(new WfpTreeFactoryImpl(), new WfpTreeStructureAdvisorImpl());
    IObservableSet<? extends BaseWfpItem> knownElements = ocp.getKnownElements();
    // Observes displayName on every element the provider has seen, so a rename fires a label
    // change and the tree row updates.
    IObservableMap<? extends BaseWfpItem, Object> nameProperty = BeanProperties.value(BaseWfpItem.class, "displayName").observeDetail(knownElements);
    // Text and image are read straight from the item; the observed map serves only to trigger
    // refreshes.
    ObservableMapLabelProvider labelProvider = new ObservableMapLabelProvider(nameProperty) {
      @Override
      public String getText(Object element) {
        BaseWfpItem item = (BaseWfpItem) element;
        return item.getDisplayName();
      }


      @Override
      public Image getImage(Object element) {
        final BaseWfpItem item = (BaseWfpItem) element;
        return item.getIcon();
      }
    };
    /**
     * Makes the SWT/JFace decoration mechanism available
     * to enhance tree view with Markers & Information
     */
    ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
    /**
     * A styler for WfpTreeItemElements
     * It provides opportunity to modify general styling in *one* place rather than all
     * different styler of the subclasses of BaseWfpItem
     */
    DecoratingStyledCellLabelProvider decoratingStyledCellLabelProvider = new DecoratingStyledCellLabelProvider(
        new StyledLabelProviderAdapter(labelProvider) {
          @Override
          public StyledString getStyledText(Object element) {
            StyledString ss = super.getStyledText(element);
            // Only the plain string of the adapted label is kept, so all row styling comes from
            // the shared styler.
            return WfpContentTreeStyler.getStyledText(ss.getString(), element);
          }
        }, decorator, null);
    treeViewer.setLabelProvider(decoratingStyledCellLabelProvider);
    treeViewer.setContentProvider(ocp);
    // Expands every level as soon as input is set, so the whole package tree is visible at once.
    treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
    
    flashInterfaceFilter = new FlashInterfaceVisibilityFilter(editorState);
    treeViewer.addFilter(flashInterfaceFilter);

    // Adding the context menu
    if (!editorState.isPackageReadOnly()) {
    // The menu must already be on the tree, because fillContextMenu fetches it through getMenu.
    treeViewer.getTree().setMenu(new Menu(treeViewer.getTree()));
    fillContextMenu(controller);
    }
    
    // Placed after the tree so it lands in the second grid column.
    ContentViewerOperations tasks = new ContentViewerOperations(WfpContentViewer.this, controller, operationsHelper);
              
    tasks.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
    editorState.addPropertyChangeListener("showHiddenFlashInterfaces", this);
            
    // Passes the viewer to the controller so it can act on the tree.
    controller.setWfpContentTreeViewer(treeViewer);
    // Runs last because it binds the tree viewer and the menu items, which must all exist by now.
    initDataBindings();
  }
  
  /**
   * Creates the bindings between the tree and menu and the editor state.
   */
  private void initDataBindings() {
    DataBindingContext dbc = new DataBindingContext();
    // Binding selection
    dbc.bindList(ViewerProperties.multipleSelection().observe(treeViewer), BeanProperties.list("selection").observe(editorState));
    // Binding input
    UpdateValueStrategy<BaseWfpItem, BaseWfpItem[]> modelToTargetStrategy = new UpdateValueStrategy<>() {
      @Override
      public BaseWfpItem[] convert(BaseWfpItem value) {
        if (value instanceof WfpRoot) {
          return new BaseWfpItem[] { (WfpRoot) value };
        } else {
          // Any other value, null included, reaches this throw.
          throw new RuntimeException("Only WfpRoot class is allowed.");
        }
      }
    };
    // Only the model-to-target direction has a custom strategy, because the input is set from the
    // editor state's wfpPackage and is not edited through the viewer.
    dbc.bindValue(ViewerProperties.<TreeViewer, BaseWfpItem[]>input().observe(treeViewer), BeanProperties.<WfpEditorState, BaseWfpItem>value("wfpPackage").observe(editorState), null, modelToTargetStrategy);

    if (!editorState.isPackageReadOnly()) {
      // Each menu item's enabled state follows its matching can-add or canRemove flag on the
      // editor state.
      dbc.bindValue(WidgetProperties.enabled().observe(addConditionItem),
          BeanProperties.value("canAddCondition").observe(editorState));
      dbc.bindValue(WidgetProperties.enabled().observe(addTargetItem),
          BeanProperties.value("canAddTarget").observe(editorState));
      dbc.bindValue(WidgetProperties.enabled().observe(addFilesItem),
          BeanProperties.value("canAddFiles").observe(editorState));
      dbc.bindValue(WidgetProperties.enabled().observe(addDataItem),
          BeanProperties.value("canAddData").observe(editorState));
      dbc.bindValue(WidgetProperties.enabled().observe(addEraseItem),
          BeanProperties.value("canAddErase").observe(editorState));
      dbc.bindValue(WidgetProperties.enabled().observe(removeItem),
          BeanProperties.value("canRemove").observe(editorState));
    }
  }
  
  @Override
  public void dispose() {
    // Removed before super.dispose so the editor state no longer calls back into a disposed
    // viewer.
    editorState.removePropertyChangeListener("showHiddenFlashInterfaces", this);
    super.dispose();
  }

  /**
   * Handles property change events on changed ShowHiddenFlashInterfaces.
   */
  public void propertyChange(PropertyChangeEvent event) {
    // Unboxes the event value, so it must be a non-null Boolean; the refresh re-runs the filter
    // with the new setting.
    boolean newValue = (boolean) event.getNewValue();
    flashInterfaceFilter.setShowHidden(newValue);
    treeViewer.refresh();
  }

  /**
   * Adds all available context menu items.
   */
  private void fillContextMenu(WfpContentController controller) {
    
    // Uses the menu the constructor attached to the tree.
    Menu menu = treeViewer.getTree().getMenu();

    addConditionItem = new MenuItem(menu, SWT.NONE);
    addConditionItem.setText("Add Condition");
    
    // The new condition goes into the package root's conditions list.
    addConditionItem.addListener(SWT.Selection, e -> controller.createCondition(editorState.getWfpPackage().getConditions(), "Condition"));
    addTargetItem = new MenuItem(menu, SWT.NONE);
    addTargetItem.setText("Add Target");
    addTargetItem.addListener(SWT.Selection, e -> operationsHelper.openAddTargetDialog());
    
    new MenuItem(menu, SWT.SEPARATOR);

    // Submenu that the cascading Add Files item opens.
    addFilesMenu = new Menu(menu);
    addFilesItem = new MenuItem(menu, SWT.CASCADE);
    addFilesItem.setText("Add Files...");
    addFilesItem.setMenu(addFilesMenu);

    MenuItem fromProjectItem = new MenuItem(addFilesMenu, SWT.NONE);
    fromProjectItem.setText("from Project...");
    // Both file sources add to the item that is currently the single selection.
    fromProjectItem.addListener(SWT.Selection, e -> operationsHelper.openBrowseProjectDialog(editorState.getSingleSelection()));
    MenuItem fromFilesystemItem = new MenuItem(addFilesMenu, SWT.NONE);
    fromFilesystemItem.setText("from Filesystem...");
    fromFilesystemItem.addListener(SWT.Selection, e -> operationsHelper.openBrowseDialog(editorState.getSingleSelection()));

    addDataItem = new MenuItem(menu, SWT.NONE);
    addDataItem.setText("Add Data");
    // The cast expects the single selection to be a WfpFlash; the item can be chosen only while
    // canAddData enables it.
    addDataItem.addListener(SWT.Selection, e -> controller.createData((WfpFlash) editorState.getSingleSelection()));

    addEraseItem = new MenuItem(menu, SWT.NONE);
    addEraseItem.setText("Add Erase");
    // Same cast, with enablement gated by canAddErase.
    addEraseItem.addListener(SWT.Selection, e -> controller.createErase((WfpFlash) editorState.getSingleSelection()));

    new MenuItem(menu, SWT.SEPARATOR);

    removeItem = new MenuItem(menu, SWT.NONE);
    removeItem.setText("Remove");
    // Calls the same controller method as the Delete key; here the canRemove binding gates it
    // through the item's enabled state.
    removeItem.addListener(SWT.Selection, e -> controller.deleteItem());

  }  
}
