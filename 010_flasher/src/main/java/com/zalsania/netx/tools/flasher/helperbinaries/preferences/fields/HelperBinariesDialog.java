/*
 * Shows the saved helper binary collections in an editable two-column table and checks them with a
 * progress bar before the table can be used. The constructor loads the collections from the
 * preferences into the shared bean and then validates them through the inherited run(). The dialog
 * controls stay disabled until finishedRun re-enables them. The New, Add, Remove and Update
 * buttons delegate to the controller. Data binding ties the Remove and Update enabled states and
 * the table selection to bean properties, and pressing OK writes the bean's set back to the
 * preferences.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.helperbinaries.HelperBinariesValidator;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPrefBean;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPrefController;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPrefs;
import com.zalsania.netx.tools.flasher.helperbinaries.runnables.CheckHelperBinariesRunnable;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Set;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableSetContentProvider;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Helper Binaries dialog, used to manage the helper binaries collections and displays the validation statuses.
 *
 */
public class HelperBinariesDialog extends ProgressMonitorDialog {

  /**
   * Matches the creation order in createColumns, where Name is column 0 and Location is column 1;
   * LocationLabelProvider reads this column's width through it.
   */
  public static final int LOCATION_COLUMN_INDEX = 1;
  public static final int TABLE_WIDTH_HINT = DPIUtil.scale(700);
  public static final int TABLE_HEIGHT_HINT = DPIUtil.scale(200);
  public static final int NAME_COLUMN_WIDTH_HINT = DPIUtil.scale(150);
  public static final int LOCATION_COLUMN_WIDTH_HINT = DPIUtil.scale(240);

  /**
   * The single state object shared by the controller, the name label provider, the validation
   * runnable and the bindings. It holds the collections, their validation statuses, the selection
   * and the button-enabled flags.
   */
  private final HelperBinariesPrefBean bean = new HelperBinariesPrefBean();
  private final HelperBinariesPrefController controller;
  /**
   * Built during field initialisation, before the constructor body runs, so the controller created
   * in the constructor can receive it.
   */
  private final HelperBinariesValidator validator = new HelperBinariesValidator(FlashPlugin.getDefault().newFlasher());

  private final HelperBinariesPrefs prefs;

  private TableViewer viewer;
  private Composite buttonsComposite;
  private DataBindingContext bindingContext;

  /**
   * Constructor.
   *
   * @param parent shell parent
   */
  public HelperBinariesDialog(Shell parent) {
    super(parent);

    // Passes the shell as a method reference so the controller asks for it when a button is
    // pressed rather than at construction time.
    this.controller = new HelperBinariesPrefController(bean, validator, this::getShell);
    this.prefs = new HelperBinariesPrefs();

    setShellStyle(SWT.CLOSE | SWT.MAX | SWT.TITLE | SWT.RESIZE | SWT.PRIMARY_MODAL);

    // load must come before verify so that the validation runnable sees the collections read from
    // the preferences.
    load();
    verify(parent);
  }

  @Override
  public int open() {

    // A validation cancelled in the constructor has already closed the dialog in finishedRun, so
    // nothing is shown again.
    if (getProgressMonitor().isCanceled()) {
      return IDialogConstants.CANCEL_ID;
    }

    return super.open();
  }

  public HelperBinariesPrefBean getBean() {
    return bean;
  }

  public HelperBinariesValidator getValidator() {
    return validator;
  }

  /**
   * Returns the collections of helper binaries which have been updated/modified.
   *
   * @return updated/modified collection of helper binaries
   */
  public Set<HelperBinaries> getUpdatedHelperBinaries() {
    return bean.getUpdatedHelperBinaries();
  }

  @Override
  protected Image getImage() {
    // Returning null suppresses the icon that the progress dialog would otherwise show next to its
    // message.
    return null;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Helper Binaries");
  }

  @Override
  protected void createDialogAndButtonArea(Composite parent) {
    // The super call builds the table, the button row and the OK button through the overrides
    // below, so setEnabledControls can rely on them existing afterwards.
    super.createDialogAndButtonArea(parent);
    // initialize the controls in disabled mode;
    // the helper binaries validation will re-enable them when finished.
    setEnabledControls(false);
  }

  @Override
  protected Control createMessageArea(Composite composite) {
    // The table area is added before the inherited message area, so it appears above it and spans
    // the full width of the grid.
    createHelperBinariesArea(composite);
    super.createMessageArea(composite);
    return composite;
  }

  @Override
  protected void finishedRun() {
    // Stands in for the base behaviour, which is not called, so that the dialog stays open after
    // the run; the nesting counter still has to be balanced here.
    decrementNestingDepth();

    if (getProgressMonitor().isCanceled()) { // close dialog on cancel
      close();
      return;
    }

    setEnabledControls(true); // re-enabled the button controls after the helper binaries validation
    if (viewer != null) {
      viewer.refresh(); // refresh viewer once validation is done to display the status icons
    }

    // allow button cursor behavior after validation
    if (arrowCursor == null) {
      arrowCursor = new Cursor(getShell().getDisplay(), SWT.CURSOR_ARROW);
    }
    getShell().setCursor(arrowCursor);
  }

  private void createHelperBinariesArea(Composite parent) {

    Composite container = new Composite(parent, SWT.NONE);
    // Assumes the parent uses a GridLayout, so the cast fails for any other layout.
    final int columnsNum = ((GridLayout) parent.getLayout()).numColumns;
    container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(columnsNum, 1).create());
    container.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).create());

    Label helperBinariesLabel = new Label(container, SWT.WRAP);
    helperBinariesLabel.setLayoutData(
            GridDataFactory
                    .fillDefaults()
                    .span(columnsNum, 1)
                    .grab(true, false)
                    .hint(TABLE_WIDTH_HINT, -1)
                    .create());
    helperBinariesLabel.setText("The helper binaries are a collection of programs and tools necessary for device programming, " +
            "and they must be signed with the firmware key when the device is in secure boot mode.");

    Label fieldDesc = new Label(container, SWT.NONE);
    fieldDesc.setText("Available collections of signed helper binaries:");
    fieldDesc.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(columnsNum, 1).indent(0, 10).create());

    Composite viewerComposite = new Composite(container, SWT.NONE);
    viewerComposite.setLayoutData(GridDataFactory
            .fillDefaults()
            .grab(true, true)
            .hint(TABLE_WIDTH_HINT, TABLE_HEIGHT_HINT)
            .create());
    final TableColumnLayout tableLayout = new TableColumnLayout();
    viewerComposite.setLayout(tableLayout);

    viewer = new TableViewer(viewerComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL);
    ColumnViewerToolTipSupport.enableFor(viewer);
    final Table table = viewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.setToolTipText("");

    createColumns(viewer, tableLayout);

    // The set-based content provider adds and removes rows as the bean's set changes; changes to
    // an existing entry, such as its status icon, still need an explicit refresh.
    viewer.setContentProvider(new ObservableSetContentProvider());
    viewer.setInput(bean.getAllHelperBinaries());

    // Create the buttons composite

    buttonsComposite = new Composite(container, SWT.NONE);
    buttonsComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
    buttonsComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(false, false).create());

    // Create the buttons

    Button btnNew = new Button(buttonsComposite, SWT.PUSH);
    btnNew.setText("&New...");
    btnNew.setToolTipText("Create a new collection of signed helper binaries");
    btnNew.addListener(SWT.Selection, e -> controller.onNewButtonPressed());
    btnNew.setLayoutData(GridDataFactory.fillDefaults()
            .grab(true, false)
            .hint(convertHorizontalDLUsToPixels(btnNew, IDialogConstants.BUTTON_WIDTH), btnNew.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y)
            .create());

    Button btnAdd = new Button(buttonsComposite, SWT.PUSH);
    btnAdd.setText("&Add...");
    btnAdd.setToolTipText("Add an existing folder with signed helper binaries from the filesystem");
    btnAdd.addListener(SWT.Selection, e -> controller.onAddButtonPressed());
    btnAdd.setLayoutData(GridDataFactory.fillDefaults()
            .grab(true, false)
            .hint(convertHorizontalDLUsToPixels(btnAdd, IDialogConstants.BUTTON_WIDTH), btnAdd.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y)
            .create());

    Button btnRemove = new Button(buttonsComposite, SWT.PUSH);
    btnRemove.setText("&Remove");
    btnRemove.setToolTipText("Remove the selected entry from the list");
    btnRemove.addListener(SWT.Selection, e -> controller.onRemoveButtonPressed());
    btnRemove.setLayoutData(GridDataFactory.fillDefaults()
            .grab(true, false)
            .hint(convertHorizontalDLUsToPixels(btnRemove, IDialogConstants.BUTTON_WIDTH), btnRemove.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y)
            .create());

    Button btnUpdate = new Button(buttonsComposite, SWT.PUSH);
    btnUpdate.setText("&Update...");
    btnUpdate.setToolTipText("Update selected collection of helper binaries to the correct version");
    // The refresh is needed because an update can change an existing entry, which the set observer
    // does not report.
    btnUpdate.addListener(SWT.Selection, e -> {
      controller.onUpdateButtonPressed();
      viewer.refresh();
    });
    btnUpdate.setLayoutData(GridDataFactory.fillDefaults()
            .grab(true, false)
            .hint(convertHorizontalDLUsToPixels(btnUpdate, IDialogConstants.BUTTON_WIDTH), btnUpdate.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y)
            .create());

    // Buttons data binding
    bindingContext = new DataBindingContext();

    // The two enabled bindings are one-way in effect: the bean decides when Remove and Update can
    // be used.
    bindingContext.bindValue(
            WidgetProperties.enabled().observe(btnRemove),
            BeanProperties.value("removeButtonEnabled").observe(bean));

    bindingContext.bindValue(
            WidgetProperties.enabled().observe(btnUpdate),
            BeanProperties.value("updateButtonEnabled").observe(bean));

    // Keeps the bean's tableViewerSelection equal to the selected row, so the controller's Remove
    // and Update act on that entry.
    bindingContext.bindValue(
            ViewerProperties.singleSelection().observe(viewer),
            BeanProperties.value("tableViewerSelection").observe(bean));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    okButton.setCursor(arrowCursor);// keep the arrow cursor on the OK button while busy
    createCancelButton(parent);
  }

  @Override
  protected void okPressed() {
    // The preferences are written only on OK; Cancel leaves them unchanged while the bean's edits
    // are discarded.
    store();
    super.okPressed();
  }

  private void createColumns(final TableViewer viewer, TableColumnLayout tableLayout) {
    // Name column
    TableViewerColumn colName = createTableViewerColumn(viewer, "Name");
    colName.setEditingSupport(new NameEditingSupport(viewer));
    colName.setLabelProvider(new NameLabelProvider(bean));

    // Location column
    TableViewerColumn colLocation = createTableViewerColumn(viewer, "Location");
    colLocation.setEditingSupport(new LocationEditingSupport(viewer));
    colLocation.setLabelProvider(new LocationLabelProvider());

    // Extra width is split 30:70 between Name and Location, and each hint serves as that column's
    // minimum width.
    tableLayout.setColumnData(colName.getColumn(), new ColumnWeightData(30, NAME_COLUMN_WIDTH_HINT));
    tableLayout.setColumnData(colLocation.getColumn(), new ColumnWeightData(70, LOCATION_COLUMN_WIDTH_HINT));
  }

  private static TableViewerColumn createTableViewerColumn(TableViewer viewer, String title) {
    final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
    final TableColumn column = viewerColumn.getColumn();
    column.setText(title);
    column.setResizable(true);
    // Keeping columns fixed in place keeps LOCATION_COLUMN_INDEX pointing at the Location column.
    column.setMoveable(false);
    return viewerColumn;
  }

  private void setEnabledControls(boolean enabled) {

    viewer.getTable().setEnabled(enabled);
    getButton(IDialogConstants.OK_ID).setEnabled(enabled);
    // This enables every button in the row, including Remove and Update, regardless of the current
    // selection.
    recursiveSetEnabled(buttonsComposite, enabled);

    if (enabled) {
      // Pushes the bean's flags back onto the bound buttons after the blanket enable. For example,
      // with no row selected, removeButtonEnabled is false, so Remove is disabled again.
      bindingContext.updateTargets();
    }
  }

  private void recursiveSetEnabled(Control control, boolean enabled) {

    // Children are visited before their parent, so the whole subtree receives the same state.
    if (control instanceof Composite) {
      Composite composite = (Composite) control;
      for (Control childControl : composite.getChildren()) {
        recursiveSetEnabled(childControl, enabled);
      }
    }

    control.setEnabled(enabled);
  }

  /**
   * Load the collections of helper binaries.
   */
  private void load() {
    // The set is cleared and refilled in place, rather than replaced, so the viewer's input and
    // any observers keep the same instance.
    bean.getAllHelperBinaries().clear();
    bean.getAllHelperBinaries().addAll(Arrays.asList(prefs.getHelperBinaries()));
  }

  /**
   * Store the collections of helper binaries.
   */
  private void store() {
    Set<HelperBinaries> allHelperBinaries = bean.getAllHelperBinaries();
    // Writes the whole current set, so collections that were removed in the dialog disappear from
    // the preferences.
    prefs.setHelperBinaries(allHelperBinaries.toArray(new HelperBinaries[0]));
  }

  private void verify(Shell shell) {
    // Clearing the old statuses first stops stale icons and tooltips from surviving a new check.
    bean.clearValidationStatuses();
    try {
      // With fork and cancelable both true, the runnable runs on a separate thread and the user
      // can cancel it; cancellation surfaces as InterruptedException or through the monitor's
      // cancelled flag.
      run(true, true, new CheckHelperBinariesRunnable(shell, bean, validator));
    } catch (InvocationTargetException e) {
      // A failure inside the runnable is only logged, and the dialog then opens without those
      // validation results.
      FlashPlugin.log("Error. Failed to check the versions of the helper binaries", e);
    } catch (InterruptedException e) {
      // don't report this as an error, user simply cancelled the operation
    }
  }

  /**
   * Applies the usual rule that one horizontal dialog unit is a quarter of the font's average
   * character width. For example, with an average width of 7 px, 61 DLUs gives 61 × 1.75 = 106.75,
   * which rounds to 107 px.
   */
  private int convertHorizontalDLUsToPixels(Control control, int dlus) {
    GC gc = new GC(control);
    gc.setFont(control.getFont());
    int averageWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
    // The GC holds a native resource, so it is disposed as soon as the font metrics have been
    // read.
    gc.dispose();

    double horizontalDialogUnitSize = averageWidth * 0.25;

    return (int) Math.round(dlus * horizontalDialogUnitSize);
  }
}
