/*
 * Builds the WFP page of the flash wizard: a grid of path fields with browse buttons, an archive
 * checkbox, and a scrolled form holding a "Conditions" section and an "Evaluated Content" section.
 * The constructor creates all widgets, then binds them to the WfpBean, then runs updateGroup,
 * which sets row visibility and the finish button label from the chosen operation. Bean listeners
 * on "operation", "mode", "wfpEvaluatedTarget" and the conditions list run the layout and
 * visibility updates again. Validation callbacks from two validators, plus evaluated-target
 * changes, refresh an error/warning decoration on the evaluated-content section title.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp;

import com.zalsania.netx.cdt.shared.controls.ButtonWithDropDown;
import com.zalsania.netx.cdt.shared.controls.decoration.ZalsaniaControlDecoration;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.dialogs.FileSaveDialog;
import com.zalsania.netx.cdt.shared.dialogs.FileSelectionDialog;
import com.zalsania.netx.cdt.shared.dialogs.FolderSelectionDialog;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileType;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileTypeFilter;
import com.zalsania.netx.cdt.shared.swt.ScrollUtil;
import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpBaseFlashOperationValidator;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups.NetXGroup;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.OperationPage;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class WfpComposite extends Composite {
  private final FlashWizard wizard;
  private final FlashWizardBean bean;
  private final WfpBean wfpBean;
  private final DeviceBean deviceBean;
  private final NetX90ParamsBean netX90ParamsBean;
  /**
   * Supplied by the caller and shared with FlashContentEvaluationComposite and
   * WfpCompositeListener; each completed validation also refreshes the section decoration.
   */
  private final WfpCompositeValidator validator;
  /**
   * Created per composite and handed only to WfpCompositeListener; its completion callback also
   * drives updateWfpContentDecoration.
   */
  private final WfpBaseFlashOperationValidator operationValidator;

  private Composite operationParametersComposite;
  private Composite wfpFileGroup;
  private Label inputFileLabel;
  private Text inputFileText;
  private ButtonWithDropDown inputFileBrowseButton;

  private Label outputDirLabel;
  private Text outputDirText;
  private ButtonWithDropDown outputDirBrowseButton;

  private Button btnCreateWfpArchive;

  private Label outputWfpArchiveLabel;
  private Text outputWfpArchiveText;
  private ButtonWithDropDown outputWfpArchiveBrowseButton;

  /**
   * Scroll container for both sections; table and tree mouse-wheel events are redirected here by
   * addMouseWheelListenerRecursive.
   */
  private ScrolledForm wfpContentScrolledForm;

  private Composite wfpArchiveScrolledContent;
  private FlashConditionsTableViewer conditionsTableViewer;
  private FlashContentEvaluationComposite contentEvaluationComposite;
  private Section wfpConditionsSection;
  private Section wfpEvaluatedContentSection;

  /**
   * Error or warning marker next to the "Evaluated Content" title, driven by the severities of the
   * evaluated target's markers.
   */
  private ZalsaniaControlDecoration wfpContentControlDecoration;

  public WfpComposite(Composite parent, FlashWizard wizard,
      WfpCompositeValidator validator) {
    super(parent, SWT.NONE);

    this.wizard = wizard;

    this.bean = wizard.getBean();
    this.wfpBean = bean.getWfpBean();
    this.deviceBean = bean.getDeviceBean();
    this.netX90ParamsBean=bean.getNetX90ParamsBean();

    this.validator = validator;
    this.operationValidator = new WfpBaseFlashOperationValidator();

	   // Order matters: the bindings in initDatabindings observe widgets created here, and
	   // updateGroup relies on layout data already set on every control it hides.
	   createControls();
    initDatabindings();
    updateGroup();
  }

  private void createControls() {
    setLayout(GridLayoutFactory.fillDefaults().create());

    wfpFileGroup = new NetXGroup(this, SWT.NONE, "WFP Parameters");
    wfpFileGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    wfpFileGroup.setLayout(GridLayoutFactory.fillDefaults().margins(8, 8).create());

    operationParametersComposite = new Composite(wfpFileGroup, SWT.NONE);
    operationParametersComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    // Three columns per row (label, text field, browse button); the archive checkbox spans all
    // three.
    operationParametersComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(8, 5).numColumns(3).create());

    /*
     * Input file
     */
    inputFileLabel = new Label(operationParametersComposite, SWT.NONE);
    inputFileLabel.setText("Input File");
    inputFileLabel.setLayoutData(
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());

    inputFileText = new Text(operationParametersComposite, SWT.BORDER);
    inputFileText.setLayoutData(
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(5, 0).create());

    // The filter suppliers run each time a dialog opens, so the filter follows the current
    // operation: READ browses for "xml" / "*.xml", every other operation for "wfp" / "*.wfp".
    inputFileBrowseButton = createSelectionButton(path -> {
      wfpBean.setInputFilePath(path);
    } , operationParametersComposite, "Select File...",
        () -> (wfpBean.getOperation() != WfpOperation.READ ? "wfp" : "xml"),
        () -> (wfpBean.getOperation() != WfpOperation.READ ? "*.wfp" : "*.xml"),
        false);
    inputFileBrowseButton.setLayoutData(
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

    /*
     * Output directory
     */
    outputDirLabel = new Label(operationParametersComposite, SWT.NONE);
    outputDirLabel.setText("Output Folder");
    outputDirLabel.setLayoutData(
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());

    outputDirText = new Text(operationParametersComposite, SWT.BORDER);
    outputDirText.setLayoutData(
        GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).align(SWT.FILL, SWT.CENTER).create());

    // No filters are passed, so every dialog path of this button picks a folder, not a file.
    outputDirBrowseButton = createFolderSelectionButton(path -> {
      wfpBean.setOutputDirPath(path);
    } , operationParametersComposite, "Select Folder...");
    outputDirBrowseButton.setLayoutData(
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

    // Only shown for READ (see updateGroup); its state is bound to createWfpArchiveAfterRead,
    // which also enables the output-file row.
    btnCreateWfpArchive = new Button(operationParametersComposite, SWT.CHECK);
    btnCreateWfpArchive.setText("Create WFP Archive");
    btnCreateWfpArchive.setLayoutData(GridDataFactory.fillDefaults().indent(0, 10).span(3, 1).align(SWT.FILL, SWT.CENTER).create());

    outputWfpArchiveLabel = new Label(operationParametersComposite, SWT.NONE);
    outputWfpArchiveLabel.setText("Output File");
    outputWfpArchiveLabel
        .setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());

    outputWfpArchiveText = new Text(operationParametersComposite, SWT.BORDER);
    outputWfpArchiveText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(5,0).create());

    // saveAs is true, so the project path opens a FileSaveDialog and the filesystem path opens an
    // SWT save dialog.
    outputWfpArchiveBrowseButton = createSelectionButton(path -> {
      wfpBean.setOutputWfpArchiveFilePath(path);
    } , operationParametersComposite, "Select File...",
        () -> "wfp",
        () -> "*.wfp",
        true);
    outputWfpArchiveBrowseButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

    /*
     * WFP Content
     */
    FormToolkit toolkit = new FormToolkit(getDisplay());
    toolkit.setBackground(getBackground());

    wfpContentScrolledForm = toolkit.createScrolledForm(wfpFileGroup);
    wfpContentScrolledForm.getBody().setLayout(GridLayoutFactory.fillDefaults().create());
    wfpContentScrolledForm
        .setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

    wfpArchiveScrolledContent = toolkit.createComposite(wfpContentScrolledForm.getBody(), SWT.NONE);
    wfpArchiveScrolledContent.setLayout(GridLayoutFactory.fillDefaults().create());
    wfpArchiveScrolledContent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    /*
     * Conditions of the WFP file
     */
    wfpConditionsSection = toolkit.createSection(wfpArchiveScrolledContent,
        ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE);
    wfpConditionsSection.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    wfpConditionsSection.setText("Conditions");
    wfpConditionsSection.setBackground(getBackground());

    Composite content = toolkit.createComposite(wfpConditionsSection, SWT.NONE);
    content.setLayout(GridLayoutFactory.fillDefaults().create());
    content.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

    // The viewer gets the bean's conditions list itself; initDatabindings listens to the same list
    // to reflow the form when rows change.
    conditionsTableViewer = new FlashConditionsTableViewer(content, wfpBean.getConditions());
    conditionsTableViewer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    wfpConditionsSection.setClient(content);

    /*
     * Content evaluated via the conditions of the WFP file
     */
    wfpEvaluatedContentSection = toolkit.createSection(wfpArchiveScrolledContent,
        ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE);
    wfpEvaluatedContentSection.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    wfpEvaluatedContentSection.setText("Evaluated Content");
    wfpEvaluatedContentSection.setBackground(getBackground());

    content = toolkit.createComposite(wfpEvaluatedContentSection, SWT.NONE);
    content.setLayout(GridLayoutFactory.fillDefaults().create());

    // Gets the shared validator, so validation started from the evaluated content reports through
    // the same callbacks registered below.
    contentEvaluationComposite = new FlashContentEvaluationComposite(content, deviceBean, wfpBean, netX90ParamsBean, validator);
    contentEvaluationComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    wfpEvaluatedContentSection.setClient(content);

    wfpContentScrolledForm.setContent(wfpArchiveScrolledContent);

    // The decoration is attached to the section's child at index 1, used here as the title label,
    // so the icon sits beside the title text.
    Control sectionLabel = wfpEvaluatedContentSection.getChildren()[1];
    wfpContentControlDecoration = new ZalsaniaControlDecoration(sectionLabel, SWT.RIGHT | SWT.CENTER);
    wfpContentControlDecoration.setMarginWidth(3);
    wfpContentControlDecoration.setShowHover(false);
    wfpContentControlDecoration.setStatus(Status.OK_STATUS);
    // Three triggers refresh the decoration: a new evaluated target, and completion of either
    // validator.
    wfpBean.addPropertyChangeListener("wfpEvaluatedTarget", e -> updateWfpContentDecoration());
    validator.addValidationCompleteCallback(this::updateWfpContentDecoration);
    operationValidator.addValidationCompleteCallback(this::updateWfpContentDecoration);

    // Runs last so that every table and tree created above is already in the widget tree; controls
    // added later get no wheel redirection.
    addMouseWheelListenerRecursive(wfpFileGroup);
  }

  /**
   * Passing null for both filters makes every click and menu path fall through to a folder dialog;
   * saveAs is then never read.
   */
  private ButtonWithDropDown createFolderSelectionButton(Consumer<String> onFileSelected,
      Composite parent, String name) {
    return createSelectionButton(onFileSelected, parent, name, null, null, false);
  }

  /**
   * Returns a button with a two-item drop-down menu (project or filesystem), plus a default action
   * on a plain click; the chosen path is handed to onFileSelected as an absolute filesystem path.
   */
  private ButtonWithDropDown createSelectionButton(Consumer<String> onFileSelected,
      Composite parent, String name, Supplier<String> browseProjectFilter,
      Supplier<String> browseFileSystemFilter, boolean saveAs) {
    ButtonWithDropDown browseButton = new ButtonWithDropDown(parent, SWT.NONE);
    browseButton.setText(name);
    browseButton.setLayoutData(
        GridDataFactory.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .indent(0, 0)
            .grab(true, false)
            .create());

    Menu browseButtonMenu = browseButton.getMenu();

    MenuItem browseProjectItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
    browseProjectItemMenu.setText("Browse Project...");
    // Read once when the menu is built, from whether the workspace lists any project.
    browseProjectItemMenu.setEnabled(isProjectOpen());
    browseProjectItemMenu.addListener(SWT.Selection, e -> {
      if (browseProjectFilter != null) {
        openBrowseProjectFileDialog(onFileSelected, browseProjectFilter.get(), saveAs);
      } else {
        openBrowseProjectFolderDialog(onFileSelected);
      }
    });

    MenuItem browseFilesystemItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
    browseFilesystemItemMenu.setText("Browse Filesystem...");
    browseFilesystemItemMenu.addListener(SWT.Selection, e -> {
      if (browseFileSystemFilter != null) {
        openBrowseFileDialog(onFileSelected, browseFileSystemFilter.get(), saveAs);
      } else {
        openBrowseFolderDialog(onFileSelected);
      }
    });

    // Plain click choice, for example: with a project present and a filter, the workspace file
    // dialog; with a project but no filter, the workspace folder dialog; with no project, the
    // filesystem file or folder dialog.
    browseButton.addListener(SWT.Selection, e -> {
      if (isProjectOpen() && browseProjectFilter != null) {
        openBrowseProjectFileDialog(onFileSelected, browseProjectFilter.get(), saveAs);
      } else if (isProjectOpen()) {
        openBrowseProjectFolderDialog(onFileSelected);
      } else if (browseFileSystemFilter != null) {
        openBrowseFileDialog(onFileSelected, browseFileSystemFilter.get(), saveAs);
      } else {
        openBrowseFolderDialog(onFileSelected);
      }
    });

    return browseButton;
  }

  private void openBrowseFileDialog(Consumer<String> onFileSelected, String filter, boolean saveAs) {
    // The ternary binds looser than "|", so this is SWT.SAVE or (SWT.OPEN | SWT.MULTI); with
    // MULTI, open() still returns just the first selected path.
    int mode = saveAs ? SWT.SAVE : SWT.OPEN | SWT.MULTI;
    String title = saveAs ? "Save File As..." : "Select File";
    FileDialog dialog = new FileDialog(getShell(), mode);
    dialog.setText(title);
    // Exactly one pattern, such as "*.wfp", so other file types are not offered.
    dialog.setFilterExtensions(new String[] { filter });
    // null means the user cancelled, and then the consumer is not called.
    String selectedFile = dialog.open();
    if (selectedFile != null) {
      onFileSelected.accept(selectedFile);
    }
  }

  /**
   * Lets the user pick a workspace file, or a save target when saveAs is set, then converts the
   * chosen resource to an absolute path through its location URI.
   */
  private void openBrowseProjectFileDialog(Consumer<String> onFileSelected, String filter,
      boolean saveAs) {
    File selectedFile = null;

    // Here the filter is a bare extension such as "wfp", not a glob.
    FileTypeFilter dialogFilter = FileTypeFilter
        .newFilter(new FileType[] { FileType.withExtension(filter) });

    if (saveAs) {
      FileSaveDialog dialog = new FileSaveDialog(getShell());
      // In save mode empty directories are not filtered out, so folders without matching files
      // still appear in the tree.
      dialogFilter.setFilterEmptyDirectories(false);
      dialog.addFilter(dialogFilter);
      dialog.create();
      // setExpandLevel is called after create(), when the dialog's tree exists; level 2 expands
      // the tree two levels deep.
      dialog.setExpandLevel(2);

      if (dialog.open() == Window.OK) {
        selectedFile = new File(dialog.getSelectedFile().getLocationURI());
      }
    } else {
      FileSelectionDialog dialog = new FileSelectionDialog(getShell(), "Select File", "Select file");
      dialog.setAllowMultiple(false);
      dialog.addFilter(dialogFilter);
      dialog.create();
      dialog.setExpandLevel(2);

      if (dialog.open() == Window.OK) {
        selectedFile = new File(dialog.getSelectedFile().getLocationURI());
      }
    }

    if (selectedFile != null) {
      onFileSelected.accept(selectedFile.getAbsolutePath());
    }
  }

  private void openBrowseFolderDialog(Consumer<String> onFileSelected) {
    // The plain SWT folder chooser; a null result on cancel skips the consumer.
    DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
    dialog.setText("Select Folder");
    String selectedDir = dialog.open();
    if (selectedDir != null) {
      onFileSelected.accept(selectedDir);
    }
  }

  /**
   * Folder picker rooted at the workspace root; the chosen resource is turned into an absolute
   * path through its location URI.
   */
  private void openBrowseProjectFolderDialog(Consumer<String> onFileSelected) {
    FolderSelectionDialog dialog = new FolderSelectionDialog(getShell());
    dialog.setRoot(ResourcesPlugin.getWorkspace().getRoot());
    dialog.setMessage("Choose output location:");
    dialog.create();

    if (dialog.open() == Window.OK) {
      File selectedFile = new File(dialog.getSelectedResource().getLocationURI());
      onFileSelected.accept(selectedFile.getAbsolutePath());
    }
  }

  private boolean isProjectOpen() {
    // True when the workspace root lists at least one project; this gates the project browse menu
    // item and the default click action.
    if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Does nothing unless the wizard is in WFP mode; the "mode" listener calls it again when the
   * wizard switches to WFP.
   */
  private void updateGroup() {
    if (bean.getMode() != FlasherFeature.WFP) {
      return;
    }

    WfpOperation operation = wfpBean.getOperation();

    // The finish button label is the name of the current operation.
    wizard.getDialog().setFinishButtonText(operation.getName());

    // For READ, the output folder row, archive checkbox and archive file row are shown and
    // Conditions is hidden; for every other operation it is the other way round.
    setControlVisibility(outputDirText, (operation == WfpOperation.READ));
    setControlVisibility(outputDirLabel, (operation == WfpOperation.READ));
    setControlVisibility(outputDirBrowseButton, (operation == WfpOperation.READ));
    setControlVisibility(btnCreateWfpArchive, (operation == WfpOperation.READ));
    setControlVisibility(outputWfpArchiveLabel, (operation == WfpOperation.READ));
    setControlVisibility(outputWfpArchiveText, (operation == WfpOperation.READ));
    setControlVisibility(outputWfpArchiveBrowseButton, (operation == WfpOperation.READ));

    setControlVisibility(wfpConditionsSection, (operation != WfpOperation.READ));

    // Needed because the exclude flags changed; without it the grid keeps the old layout.
    wfpFileGroup.layout();
  }

  private void initDatabindings() {
    OperationPage page = wizard.getOperationPage();

    // Its constructor receives the wizard, page, beans and both validators; the instance is not
    // kept in a field here.
    new WfpCompositeListener(wizard, page, bean, validator, operationValidator);

    ((IObservableList) wfpBean.getConditions()).addListChangeListener(e -> {
      wfpArchiveScrolledContent.layout();
      wfpContentScrolledForm.reflow(true);
    });

    // Same relayout when a new evaluated target arrives, since the evaluated content can change
    // height.
    wfpBean.addPropertyChangeListener("wfpEvaluatedTarget", e -> {
      wfpArchiveScrolledContent.layout();
      wfpContentScrolledForm.reflow(true);
    });

    wfpBean.addPropertyChangeListener("operation", e -> updateGroup());

    // Page completeness is recomputed only when entering WFP mode; updateGroup is always called
    // but returns early outside WFP.
    bean.addPropertyChangeListener("mode", e -> {
      if (bean.getMode() == FlasherFeature.WFP) {
        page.setPageComplete(validator.validatePageComplete());
      }
      updateGroup();
    });

    // Two-way bindings: text fields push to the bean on every SWT.Modify event, that is, each
    // keystroke.
    DataBindingContext dbc = new DataBindingContext();

    // Register bindings
    dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(inputFileText),
        BeanProperties.value("inputFilePath").observe(wfpBean));

    dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(outputDirText),
        BeanProperties.value("outputDirPath").observe(wfpBean));

    dbc.bindValue(WidgetProperties.buttonSelection().observe(btnCreateWfpArchive),
        BeanProperties.value("createWfpArchiveAfterRead").observe(wfpBean));

    dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(outputWfpArchiveText),
        BeanProperties.value("outputWfpArchiveFilePath").observe(wfpBean));

    // The archive output text and button are enabled only while createWfpArchiveAfterRead is true,
    // so ticking the checkbox enables both.
    dbc.bindValue(WidgetProperties.enabled().observe(outputWfpArchiveText),
        BeanProperties.value("createWfpArchiveAfterRead").observe(wfpBean));
    dbc.bindValue(WidgetProperties.enabled().observe(outputWfpArchiveBrowseButton),
        BeanProperties.value("createWfpArchiveAfterRead").observe(wfpBean));

    // Register decorations
    ValidationStatusDecoration.create(wfpBean.getValidationStatusObservableValue("inputFilePath"),
        inputFileText);

    ValidationStatusDecoration.create(wfpBean.getValidationStatusObservableValue("outputDirPath"),
        outputDirText);

    ValidationStatusDecoration.create(
        wfpBean.getValidationStatusObservableValue("outputWfpArchiveFilePath"),
        outputWfpArchiveText);

  }

  /**
   * Resets to OK first, so an old error is cleared even when no target is evaluated. Error beats
   * warning: markers with severities {1, 2} give ERROR, {1} alone gives WARNING, and none gives
   * OK.
   */
  private void updateWfpContentDecoration() {
    IStatus status = Status.OK_STATUS;
    wfpContentControlDecoration.setStatus(status);

    WfpTarget target = wfpBean.getWfpEvaluatedTarget();
    if (target == null) {
      return;
    }

    // marker severity 2 is shown as error, 1 as warning
    if (target.getMarkers().stream().anyMatch(m -> m.getSeverity() == 2)) {
      wfpContentControlDecoration
          .setStatus(status = new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", ""));
    } else if (target.getMarkers().stream()
        .anyMatch(m -> m.getSeverity() == 1)) {
      wfpContentControlDecoration
          .setStatus(status = new Status(IStatus.WARNING, "com.zalsania.netx.tools.flasher", ""));
    }

    // Expand the WFP evaluated content section to see the error or warning
    if (!status.isOK()) {
      wfpEvaluatedContentSection.setExpanded(true);
    }
  }

  /**
   * Walks the tree of controls from the given one, adding a wheel listener to each table and tree.
   * Tables and trees are themselves composites, so the walk also goes into their children.
   */
  private void addMouseWheelListenerRecursive(Control control) {
    if (control instanceof Table ||
        control instanceof Tree) {
      /*
       * Mouse wheel events on tables and trees scroll the surrounding scrolled form instead.
       */
      control.addListener(SWT.MouseWheel, e -> {
        /* don't scroll table or tree */
        e.doit = false;
        /* scroll the scrolled form */
        ScrollUtil.scrollVertically(wfpContentScrolledForm, e.count);
      });
    }

    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren())
        addMouseWheelListenerRecursive(child);
    }
  }

  /**
   * Hides the control and excludes it from the grid so it leaves no blank space; the cast expects
   * GridData layout data on the control.
   */
  private static void setControlVisibility(Control ctrl, boolean isVisible) {
    ctrl.setVisible(isVisible);
    ((GridData) ctrl.getLayoutData()).exclude = !isVisible;
  }

}
