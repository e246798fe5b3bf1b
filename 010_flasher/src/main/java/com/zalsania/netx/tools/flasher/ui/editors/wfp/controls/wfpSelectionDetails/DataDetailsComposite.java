/*
 * Builds the editing panel for one flash data command. It holds a data file field with browse
 * actions, start offset, end offset and size fields, a flash chip combo and a condition field. The
 * constructor only lays out the widgets. initDatabindings later binds them two-way to a WfpData
 * item and its target, replaces the validation markers left by any earlier call, and keeps the
 * item for the browse handlers. Both browse dialogs build their file filters from the item's flash
 * device and write the chosen path into the model, which reaches the text field through its
 * binding. A listener on the editor state's showHiddenFlashInterfaces property switches the
 * combo's visibility filter until dispose removes it.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpSelectionDetails;

import com.zalsania.netx.cdt.shared.controls.ButtonWithDropDown;
import com.zalsania.netx.cdt.shared.controls.HexDecField;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.dialogs.FileSelectionDialog;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileType;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileTypeFilter;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpConditions;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpEditorState;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer.FlashInterfaceVisibilityFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * The wfpSelectionDetails of the selected wfp item for a flash data command.
 *
 */
public class DataDetailsComposite extends BaseDetailsComposite implements PropertyChangeListener {
  /**
   * The data file of the data command.
   */
  private final Text dataFileText;

  /**
   * The start offset of the data command.
   */
  private final HexDecField startOffsetText;

  /**
   * The end offset of the data command.
   */
  private final HexDecField endOffsetText;

  /**
   * The size of the data command.
   */
  private final HexDecField sizeText;

  /**
   * The flash chip of the data command.
   */
  private final ComboViewer flashChipComboViewer;

  /**
   * The condition of the data command.
   */
  private final FlashConditionText conditionText;

  /**
   * The state of the Editor.
   */
  private final WfpEditorState editorState;

  /**
   * The filter for the flashes.
   */
  private final FlashInterfaceVisibilityFilter flashInterfaceFilter;

  /**
   * The item bound by the last initDatabindings call. The browse handlers read its flash and write
   * its file, so initDatabindings must have run before either dialog is opened.
   */
  private WfpData model;

  /**
   * Validation markers created for the currently bound item. They are kept so the next
   * initDatabindings call can dispose them before creating new ones for another item.
   */
  private ValidationStatusDecoration flashInterfacesComboDecoration;

  private ValidationStatusDecoration startOffsetTextDecoration;

  private ValidationStatusDecoration endOffsetTextDecoration;

  private ValidationStatusDecoration sizeTextDecoration;

  private ValidationStatusDecoration dataFileTextDecoration;

  /**
   * Constructor.
   *
   * @param editorState The state of the editor
   * @param parent The parent composite
   * @param isReadOnly True, if composite is in read-only mode
   */
  public DataDetailsComposite(WfpEditorState editorState, Composite parent, boolean isReadOnly) {
    super(parent, isReadOnly);
    this.editorState = editorState;

    setLayout(GridLayoutFactory.fillDefaults().spacing(8, 5).create());

    Composite attributesComposite = new Composite(this, SWT.NONE);
    attributesComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    // Two columns, with labels on the left and editors on the right. The start offset row nests
    // its own three-column composite so that the end offset field sits on the same line.
    attributesComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

    // create wfpSelectionDetails for data file
    Label dataFileLabel = new Label(attributesComposite, SWT.NONE);
    dataFileLabel.setText("Data File:");
    dataFileLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

    // The path field and the browse button share a nested two-column composite so that together
    // they fill the right-hand column.
    Composite browseButtonsContainer = new Composite(attributesComposite, SWT.NONE);
    browseButtonsContainer.setLayoutData(GridDataFactory.fillDefaults().create());
    browseButtonsContainer
        .setLayout(GridLayoutFactory.fillDefaults()
            .numColumns(2)
            .spacing(0, 5)
            .create());

    dataFileText = new Text(browseButtonsContainer, SWT.BORDER);
    // A width hint of zero combined with horizontal grab lets the field take the width the layout
    // gives it, so a long path doesn't widen the column.
    dataFileText.setLayoutData(GridDataFactory.fillDefaults()
        .align(SWT.FILL, SWT.CENTER)
        .indent(5, 0)
        .hint(0, SWT.DEFAULT)
        .grab(true, false)
        .create());

    ButtonWithDropDown browseButton = new ButtonWithDropDown(browseButtonsContainer, SWT.NONE);
    browseButton.setText("Add File...");
    browseButton.setLayoutData(GridDataFactory.fillDefaults()
        .align(SWT.RIGHT, SWT.CENTER)
        .indent(5, 0)
        .grab(false, false)
        .create());

    Menu browseButtonMenu = browseButton.getMenu();
    MenuItem browseProjectItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
    browseProjectItemMenu.setText("Browse Project...");
    // This enabled state is computed only once, here, so projects added or removed later don't
    // change it. The main button's own click handler re-checks on every click.
    browseProjectItemMenu.setEnabled(isProjectOpen());
    browseProjectItemMenu.addListener(SWT.Selection, e -> openBrowseProjectDialog());
    MenuItem browseFilesystemItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
    browseFilesystemItemMenu.setText("Browse Filesystem...");
    browseFilesystemItemMenu.addListener(SWT.Selection, e -> openBrowseDialog());
    // A click on the button itself, rather than on its drop-down, opens the project dialog when
    // the workspace lists a project and the filesystem dialog otherwise.
    browseButton.addListener(SWT.Selection, e -> {
      if (isProjectOpen()) {
        openBrowseProjectDialog();
      } else {
        openBrowseDialog();
      }
    });

    // create wfpSelectionDetails for start offset and end offset (on one line)
    Label startOffsetLabel = new Label(attributesComposite, SWT.NONE);
    startOffsetLabel.setText("Start Offset:");

    Composite startOffsetAndSizeComposite = new Composite(attributesComposite, SWT.NONE);
    startOffsetAndSizeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    startOffsetAndSizeComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());

    startOffsetText = new HexDecField(startOffsetAndSizeComposite, SWT.BORDER);
    startOffsetText.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false)
        .indent(5, 0)
        .create());
    // Each hex/dec field gets an empty pop-up menu of its own as its context menu.
    startOffsetText.setMenu(new Menu(startOffsetText));

    Label endOffsetLabel = new Label(startOffsetAndSizeComposite, SWT.NONE);
    endOffsetLabel.setText("End Offset:");

    endOffsetText = new HexDecField(startOffsetAndSizeComposite, SWT.BORDER, "-");
    endOffsetText.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false)
        .indent(5, 0)
        .create());
    endOffsetText.setMenu(new Menu(endOffsetText));

    // create wfpSelectionDetails for size
    Label sizeLabel = new Label(attributesComposite, SWT.NONE);
    sizeLabel.setText("Size:");

    sizeText = new HexDecField(attributesComposite, SWT.BORDER);
    sizeText.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false)
        .indent(5, 0)
        .create());
    sizeText.setMenu(new Menu(sizeText));

    // create wfpSelectionDetails for the flash interface
    Label flashChipLabel = new Label(attributesComposite, SWT.NONE);
    flashChipLabel.setText("Flash Chip:");

    flashChipComboViewer = new ComboViewer(attributesComposite, SWT.READ_ONLY);
    flashChipComboViewer.getCombo().setLayoutData(GridDataFactory.fillDefaults()
        .indent(5, 0)
        .grab(true, false)
        .create());
    // The elements come from the collection set as the viewer's input, and initDatabindings binds
    // that input to the target's flash list.
    flashChipComboViewer.setContentProvider(ArrayContentProvider.getInstance());
    flashChipComboViewer.setLabelProvider(new LabelProvider() {
      /**
       * {@inheritDoc}
       */
      @Override
      public String getText(Object element) {
        // Any element that isn't a WfpFlash, null included, shows as an empty entry.
        if (element instanceof WfpFlash) {
          return ((WfpFlash) element).getDisplayName();
        }
        return "";
      }
    });
    // The filter is built from the editor state, and propertyChange later switches its show-hidden
    // flag.
    flashInterfaceFilter = new FlashInterfaceVisibilityFilter(this.editorState);
    flashChipComboViewer.addFilter(flashInterfaceFilter);

    // create the wfpSelectionDetails for the condition
    Label conditionLabel = new Label(attributesComposite, SWT.NONE);
    conditionLabel.setText("Condition:");
    conditionLabel.setLayoutData(GridDataFactory.swtDefaults()
        .align(SWT.BEGINNING, SWT.BEGINNING)
        .create());

    conditionText = new FlashConditionText(attributesComposite);
    conditionText.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false)
        .indent(5, 0)
        .create());

    // The listener is registered only after the filter and combo exist, because a property change
    // touches both; dispose removes this same registration.
    this.editorState.addPropertyChangeListener("showHiddenFlashInterfaces", this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void initDatabindings(DataBindingContext dbc, BaseWfpItem model) {
    // The previous item's markers are disposed first, so that when this runs again for another
    // item the old markers don't stay on the controls.
    if (flashInterfacesComboDecoration != null) {
      flashInterfacesComboDecoration.dispose();
    }

    if (startOffsetTextDecoration != null) {
      startOffsetTextDecoration.dispose();
    }

    if (sizeTextDecoration != null) {
      sizeTextDecoration.dispose();
    }

    if (endOffsetTextDecoration != null) {
      endOffsetTextDecoration.dispose();
    }

    if (dataFileTextDecoration != null) {
      dataFileTextDecoration.dispose();
    }

    // The cast requires a WfpData. The next line also requires the item to have a flash with a
    // target, since neither value is null-checked.
    this.model = (WfpData) model;
    WfpTarget target = this.model.getWfpFlash().getWfpTarget();

    // Each marker watches the model's validation status for one property and shows that status on
    // the matching control.
    this.flashInterfacesComboDecoration =
        ValidationStatusDecoration.create(
            this.model.getValidationStatusObservableValue("wfpFlash"),
            flashChipComboViewer.getControl());
    this.startOffsetTextDecoration =
        ValidationStatusDecoration.create(
            this.model.getValidationStatusObservableValue("startOffset"),
            startOffsetText);
    this.sizeTextDecoration =
        ValidationStatusDecoration.create(
            this.model.getValidationStatusObservableValue("size"),
            sizeText);
    this.endOffsetTextDecoration =
        ValidationStatusDecoration.create(
            this.model.getValidationStatusObservableValue("endOffset"),
            endOffsetText);
    this.dataFileTextDecoration =
        ValidationStatusDecoration.create(
            this.model.getValidationStatusObservableValue("file"),
            dataFileText);

    // Each hex/dec field exposes an observable value, which is bound two-way to the model property
    // of the same meaning.
    dbc.bindValue(
        this.sizeText.getValue(),
        BeanProperties.value("size").observe(this.model));
    dbc.bindValue(
        this.startOffsetText.getValue(),
        BeanProperties.value("startOffset").observe(this.model));
    dbc.bindValue(
        this.endOffsetText.getValue(),
        BeanProperties.value("endOffset").observe(this.model));

    // The text is pushed to the model on every modification, and a path set by either browse
    // dialog flows back into the field.
    dbc.bindValue(
        WidgetProperties.text(SWT.Modify).observe(dataFileText),
        BeanProperties.value("file").observe(this.model));

    // The input is bound before the selection, so the combo already lists the target's flashes
    // when the model's current flash is selected in it.
    dbc.bindValue(
        ViewerProperties.<ComboViewer, Object>input().observe(flashChipComboViewer),
        BeanProperties.value("wfpFlashes").observe(target));
    dbc.bindValue(
        ViewerProperties.singleSelection().observe(flashChipComboViewer),
        BeanProperties.value("wfpFlash").observe(this.model));

    dbc.bindValue(
        WidgetProperties.text(SWT.Modify).observe(this.conditionText.getControl()),
        BeanProperties.value("condition").observe(this.model));
    // The condition field receives the conditions defined on the package that owns this target,
    // reached through the target's container.
    WfpConditions wfpConditions = target.getWfpTargets().getWfpPackage().getConditions();
    this.conditionText.setConditions(wfpConditions);
  }

  /**
   * Open the browse filesystem dialog.
   */
  private void openBrowseDialog() {
    FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
    dialog.setText("Select File");
    dialog.setFilterExtensions(
        new String[] { getFilterWithMultipleExtensions(getFilterExtensions(this.model.getWfpFlash())) });

    // open() returns null when the user cancels, which leaves the model's file unchanged.
    String selectedFile = dialog.open();
    if (selectedFile != null) {
      this.model.setFile(selectedFile);
    }
  }

  /**
   * Open the browse project dialog.
   */
  private void openBrowseProjectDialog() {
    FileSelectionDialog dialog = new FileSelectionDialog(getShell(), "Select File", "Select File");
    dialog.setAllowMultiple(false);
    dialog.addFilter(
        FileTypeFilter.newFilter(
            getFileTypesByExtensions(
                getFilterExtensions(this.model.getWfpFlash()))));
    // create() builds the dialog before the expand level is set on it.
    dialog.create();
    dialog.setExpandLevel(2);

    int result = dialog.open();
    if (result == Window.OK) {
      // Stores the file-system path taken from the chosen resource's location URI, the same kind
      // of absolute path that the filesystem dialog returns.
      this.model.setFile(dialog.getSelectedFile().getLocationURI().getPath());
    }
  }

  /**
   * Create the list with all possible extensions for a data command.
   *
   * @param wfpFlash The flash
   * @return The filter extensions
   */
  private static List<String> getFilterExtensions(WfpFlash wfpFlash) {
    // Starts from a copy of the device's extensions, so the additions below leave the device's own
    // list untouched. Because "bin" is always added, the result is never empty.
    WfpTarget wfpTarget = wfpFlash.getWfpTarget();
    Device device = wfpTarget.getDevice();
    List<String> extensions = new ArrayList<>(device.getFileExtensions());
    extensions.add("bin");
    // chip type 14 additionally accepts firmware update files
    if (device.getChipType().getId() == 14) {
      extensions.add("fwupdate.zip");
      extensions.add("fwupdate.nxs");
    }
    return extensions;
  }

  /**
   * Create the filter string for windows with all possible extensions.
   *
   * @param extensions The extensions
   * @return The filter string
   */
  private static String getFilterWithMultipleExtensions(List<String> extensions) {
    // Entries without a dot become wildcard patterns, and entries with a dot are used as given;
    // each entry is followed by ";". For example, ["bin", "fwupdate.zip"] builds
    // "*.bin;fwupdate.zip;", and the trim below turns that into "*.bin;fwupdate.zip".
    StringBuilder builder = new StringBuilder();
    for (String extension : extensions) {
      if (!extension.contains(".")) {
        builder.append(String.format("*.%s;", extension));
      } else {
        builder.append(String.format("%s;", extension));
      }
    }
    String filter = builder.toString();
    // An empty list produces an empty string, and skipping the trim keeps substring from being
    // called with an end index of -1.
    if (!filter.isEmpty()) {
      // Remove last ";"
      filter = filter.substring(0, filter.length() - 1);
    }
    return filter;
  }

  /**
   * Creates the file type array by the given extensions.
   *
   * @param extensions The extensions
   * @return The file type array
   */
  private static FileType[] getFileTypesByExtensions(List<String> extensions) {
    // Uses the same dot rule as the filter string: "bin" becomes an extension type and
    // "fwupdate.zip" becomes a file-name type. The array keeps the list's order and length.
    FileType[] fileTypes = new FileType[extensions.size()];
    for (int i = 0; i < extensions.size(); i++) {
      String extension = extensions.get(i);
      if (!extension.contains(".")) {
        fileTypes[i] = FileType.withExtension(extension);
      } else {
        fileTypes[i] = FileType.withFilename(extension);
      }
    }
    return fileTypes;
  }

  /**
   * Checks if a project is open in the workspace.
   *
   * @return True if a project is open; otherwise false
   */
  private static boolean isProjectOpen() {
    // Returns true whenever the workspace root lists at least one project.
    if (ResourcesPlugin.getWorkspace()
        .getRoot()
        .getProjects().length != 0) {
      return true;
    }
    return false;
  }

  /**
   * Handle the show hidden property change.
   */
  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // The new value is unboxed directly, so it must be a non-null Boolean.
    boolean newValue = (boolean) event.getNewValue();
    this.flashInterfaceFilter.setShowHidden(newValue);
    // refresh makes the viewer re-run its filters with the new flag; changing the flag alone
    // leaves the shown items as they were.
    this.flashChipComboViewer.refresh();
  }

  @Override
  public void dispose() {
    // Unregistering before super.dispose stops the editor state from calling back into a disposed
    // composite.
    this.editorState.removePropertyChangeListener("showHiddenFlashInterfaces", this);
    super.dispose();
  }
}
