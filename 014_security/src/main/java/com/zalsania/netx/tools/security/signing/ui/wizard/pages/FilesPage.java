package com.zalsania.netx.tools.security.signing.ui.wizard.pages;

import com.zalsania.netx.cdt.shared.controls.ButtonWithDropDown;
import com.zalsania.netx.cdt.shared.dialogs.FileSelectionDialog;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizard;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizardDialog;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizardTool;
import com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups.FilesContainer;
import com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups.OperationButtonsComposite;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Wizard page with UI elements to select the operation and to add files for processing.
 */
public class FilesPage extends WizardPage
{
    private static final String PAGE_ID = "Files_Page";

    /** The wizard to which this page is added */
    private final SigningWizard wizard;

    /** The main backend for the signing/verifying/removing of post-processed files */
    private final SigningWizardTool signTool;

    /** The data bean */
    private final SigningBean bean;

    /**
     * Construct a new files page
     *
     * @param wizard
     *     The parent wizard
     */
    public FilesPage(SigningWizard wizard)
    {
        super(PAGE_ID, "Select Files", SecurityPlugin.WIZARD_NETX90_ICON);

        // Start incomplete so Next and Finish stay disabled until the files container or an
        // operation change sets completion.
        setPageComplete(false);

        this.wizard = wizard;
        this.signTool = wizard.getSignTool();
        this.bean = wizard.getWizardBean();
    }

    /**
     * Create the UI content of this page
     *
     * @param parent
     *     The parent composite
     */
    @Override
    public void createControl(Composite parent)
    {
        // Layout
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutFactory.fillDefaults().create());

        // Register the control before building the children, because the wizard needs it when the
        // page is added to the dialog.
        setControl(container);

        // Add the operation buttons
        OperationButtonsComposite operationButtonsComposite = new OperationButtonsComposite(container, bean);
        operationButtonsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // Add a scrolling section for the file elements
        ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.V_SCROLL);
        // Grab only vertically; horizontal fill comes from setExpandHorizontal on the scrolled
        // composite below.
        scrolledComposite.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
        scrolledComposite.setLayout(GridLayoutFactory.fillDefaults().create());

        Composite filesComposite = new Composite(scrolledComposite, SWT.NONE);
        filesComposite.setLayout(GridLayoutFactory.fillDefaults().create());

        // Contains the sections for each input file
        FilesContainer filesContainer = new FilesContainer(filesComposite, scrolledComposite, bean);
        filesContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // Add button for adding a new input file
        Composite browseButtonComposite = new Composite(filesComposite, SWT.NONE);
        // A margin of -1 keeps the factory default for that dimension, so only the width margin
        // becomes 5.
        browseButtonComposite.setLayout(GridLayoutFactory.fillDefaults().margins(5, -1).create());
        browseButtonComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        ButtonWithDropDown browseButton = new ButtonWithDropDown(browseButtonComposite, SWT.NONE);
        browseButton.setText("Add Files...");
        // The hint width is scaled so the drop-down button keeps its size on high-DPI displays.
        browseButton.setLayoutData(
            GridDataFactory.fillDefaults().hint(DPIUtil.scale(165), -1).align(SWT.RIGHT, SWT.FILL)
                .grab(true, false).create());

        Menu browseButtonMenu = browseButton.getMenu();

        // Add a menu entry for browsing through the project explorer
        MenuItem browseProjectItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
        browseProjectItemMenu.setText("Browse Project...");
        // The enabled state is read once while the page is built, so projects created later do not
        // enable this entry.
        browseProjectItemMenu.setEnabled(isProjectOpen());
        browseProjectItemMenu.addListener(SWT.Selection, e -> openBrowseProjectDialog());

        // Add a menu entry for browsing the local filesystem
        MenuItem browseFilesystemItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
        browseFilesystemItemMenu.setText("Browse Filesystem...");
        browseFilesystemItemMenu.addListener(SWT.Selection, e -> openBrowseDialog());

        // Open either the project file explorer or the filesystem explorer depending on whether a project is open
        // when clicking on the button
        browseButton.addListener(SWT.Selection, e ->
        {
            // The workspace is checked on every click, so the main button falls back to the native
            // dialog whenever no project exists.
            if (isProjectOpen())
            {
                openBrowseProjectDialog();
            }
            else
            {
                openBrowseDialog();
            }
        });

        // Finalize the scrollable composite
        scrolledComposite.setContent(filesComposite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // The minimum size is computed once here; growth of the files area afterwards must be
        // handled by the files container, or scrolling stops at this initial height.
        scrolledComposite.setMinSize(filesComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Set the finish button text of the dialog if the operation is changed. Also reset the page completion status
        // if required
        bean.addPropertyChangeListener("operation", e -> onOperationChanged(), parent);

        // Initialize the page state for the current operation
        onOperationChanged();
    }

    /**
     * Try to detect the version of hboot_image_sign when the page becomes visible
     *
     * @param visible
     *     Whether the page is visible
     */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        // Detection runs only while the version is still null; after one success, showing the page
        // again does not start the tool again.
        if (visible && bean.getHBootImageSignVersion() == null)
        {
            detectHBootImageSignVersion();
        }
    }

    /**
     * Try to detect the version of hboot_image_sign
     */
    private void detectHBootImageSignVersion()
    {
        try
        {
            // Try to detect the version of hboot_image_sign
            String hbootImageSignVersion = signTool.detectHBootImageSignVersion(getContainer());
            bean.setHBootImageSignVersion(hbootImageSignVersion);
        }
        catch (InvocationTargetException e)
        {
            // If detection fails, the failure is only logged and the version stays null, so the
            // next time the page is shown it tries again.
            SecurityPlugin.log("Could not detect hboot_image_sign version", e.getCause());
        }
        catch (InterruptedException e)
        {
            wizard.getMessagePrintService().printMessage("Cancelled.");
        }
    }

    /** Listener method that is called when the operation changes */
    private void onOperationChanged()
    {
        Operation operation = bean.getOperation();
        setMessage(getPageMessage(operation));
        ((SigningWizardDialog) getContainer()).setFinishButtonText(operation.getName());

        // Completion is recomputed only for REMOVE; for the other operations the page keeps its
        // current completion state.
        if (operation == Operation.REMOVE)
        {
            setPageComplete(getWizard().canFinish());
        }
    }

    /**
     * Get the page message that is shown when the operation changes
     *
     * @param operation
     *     The operation of this page
     * @return The page message
     */
    private String getPageMessage(Operation operation)
    {
        switch (operation)
        {
            case SIGN:
                return "Select one or more files to sign";
            case VERIFY:
                return "Select one or more signed files to verify their signature";
            case REMOVE:
                return "Select one or more signed files to remove their signature";
            default:
                // Operations without their own text get an empty message.
                return "";
        }
    }

    /**
     * Check whether the workspace contains any project
     *
     * @return True if a project exists, false otherwise
     */
    private boolean isProjectOpen()
    {
        if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Open the Eclipse-specific dialog window to browse the project contents
     */
    private void openBrowseProjectDialog()
    {
        FileSelectionDialog dialog = new FileSelectionDialog(getShell(), "Select File",
            String.format("Select file(s) to %s:", bean.getOperation().getName().toLowerCase()));
        dialog.setAllowMultiple(true);
        dialog.addFilter(SigningWizard.getFileTypeFilter(SigningWizard.getSupportedFileExtensions(bean.getOperation())));
        dialog.create();
        // The expand level is set after create(), because the tree only exists once the dialog has
        // been created.
        dialog.setExpandLevel(2);

        if (dialog.open() == Dialog.OK)
        {
            SigningWizard.setInputFiles(dialog.getSelectedFiles(), bean);
        }
    }

    /**
     * Open a native file dialog window to browse the file explorer
     */
    private void openBrowseDialog()
    {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
        dialog.setText("Select File");
        dialog.setFilterExtensions(
            SigningWizard.getFilterExtensions(SigningWizard.getSupportedFileExtensions(bean.getOperation())));
        // open() returns only the first selected path, or null on cancel; the full selection is
        // read below from getFilterPath and getFileNames.
        String selectedFile = dialog.open();

        if (selectedFile != null)
        {
            SigningWizard.setInputFiles(dialog.getFilterPath(), dialog.getFileNames(), bean);
        }
    }
}
