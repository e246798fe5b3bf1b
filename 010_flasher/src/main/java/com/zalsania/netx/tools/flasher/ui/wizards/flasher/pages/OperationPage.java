/*
 * Detects the flasher version and the connected target device each time the page is shown, and
 * switches the page between a Multi Files layout and a WFP layout. Every bean comes from the
 * wizard's FlashWizardBean and is shared with the groups, composites and validators built in
 * createControl. createControl must run before the page is made visible, because onPageShown ends
 * in updateStackLayout, which needs the composites created there. A callback registered with
 * ProtectedFlashAreasDialog in createControl revalidates both modes and is removed again in
 * dispose.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.FlashDevicesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.ProtectedFlashAreasDialog;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.fdl.FlashDeviceLabelDialog;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups.DeviceGroup;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups.MultiFilesTasksGroup;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups.WfpTasksGroup;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher.FdlController;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher.MultiFilesBeanValidator;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher.MultiFilesComposite;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp.WfpComposite;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp.WfpCompositeValidator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Wizard page for selecting and performing flasher operations. Besides contents of the Multi Files/Wfp stack
 * layout the contents of the page never change.
 */
public class OperationPage extends WizardPage {

    /**
     * Identifier of this wizard page.
     */
    private static final String PAGE_ID = "Select_Operation_Page";

    /**
     * The page instruction message for Classic Flasher.
     */
    private static final String CLASSIC_PAGE_MSG = "Select one of the available operations and perform one or multiple tasks at once";

    /**
     * The page instruction message for Writable Flasher Package.
     */
    private static final String WFP_PAGE_MSG = "Select one of the available \'Writable Flasher Package\' (WFP) operations and perform a task";

    /**
     * Created from the wizard and used only during device detection, to read the flash device
     * label when the interface and device allow it.
     */
    private final FdlController fdlController;
    /**
     * Stacks the Multi Files and WFP composites on the right; updateStackLayout picks the visible
     * one.
     */
    private final StackLayout mainContentStackLayout;
    /**
     * Stacks the two task groups in the left column; it always changes together with
     * mainContentStackLayout.
     */
    private final StackLayout tasksContentStackLayout;
    private final FlashWizard wizard;
    private final FlashWizardBean bean;
    private final DeviceBean deviceBean;
    private final MultiFilesBean multiFilesBean;
    private final WfpBean wfpBean;
    private final NetX90ParamsBean netX90ParamsBean;
    private final FlashDevicesBean flashDevicesBean;

    /**
     * The main composite located on the right side of the page for Multi Files Flasher mode.
     */
    private MultiFilesComposite multiFilesComposite;

    /**
     * The main composite located on the right side of the page for Flash WFP mode.
     */
    private WfpComposite wfpComposite;

    /**
     * The left Tasks group with Multi Files Flasher operations.
     */
    private MultiFilesTasksGroup multiFilesTasksComposite;

    /**
     * The left Tasks group with WFP operations.
     */
    private WfpTasksGroup wfpTasksComposite;

    /**
     * Kept in a field so that dispose can remove exactly the instance that was registered with
     * ProtectedFlashAreasDialog.
     */
    private Runnable protectedFlashAreasChanged;

    /**
     * Create Operation Page.
     * @param wizard Wizard the Operation Page belongs to.
     */
    public OperationPage(final FlashWizard wizard) {
        super(PAGE_ID, "Select Operation", FlashPlugin.FLASHER_ICON_LARGE);
        // The page starts incomplete; resetPageContents sets it incomplete again whenever the
        // device has to be detected again.
        setPageComplete(false);
        this.wizard = wizard;
        this.bean = this.wizard.getBean();
        this.deviceBean = this.bean.getDeviceBean();
        this.multiFilesBean = this.bean.getMultiFilesBean();
        this.netX90ParamsBean = this.bean.getNetX90ParamsBean();
        this.wfpBean = this.bean.getWfpBean();
        this.flashDevicesBean = this.bean.getFlashDevicesBean();
        this.fdlController = new FdlController(this.wizard);
        this.mainContentStackLayout = new StackLayout();
        this.tasksContentStackLayout = new StackLayout();
    }

    @Override
    public void createControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        // Two columns with no horizontal spacing and the default vertical spacing; the device
        // group spans both columns, and the tasks and the content sit side by side below it.
        container.setLayout(GridLayoutFactory.fillDefaults().spacing(
                0, LayoutConstants.getSpacing().y).numColumns(2).create());
        this.setControl(container);

        // top: Devices group
        final DeviceGroup deviceGroup = new DeviceGroup(container, this.deviceBean, this.wizard.getBean());
        deviceGroup.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());

        // left: tasks group
        final Composite leftColumn = new Composite(container, SWT.NONE);
        leftColumn.setLayoutData(
                GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL).create());
        // The 5-pixel right margin is the only gap between the tasks column and the content
        // column, since the grid's horizontal spacing is zero.
        leftColumn.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 5, 0, 0).create());
        final Composite tasksPanel = new Composite(leftColumn, SWT.NONE);
        tasksPanel.setLayout(this.tasksContentStackLayout);
        tasksPanel.setLayoutData(
                GridDataFactory.fillDefaults().grab(false, true).create());

        // right: file selection and task configuration
        final WfpCompositeValidator wfpBeanValidator = new WfpCompositeValidator(this.deviceBean, this.wfpBean);
        final MultiFilesBeanValidator multiFilesBeanValidator =
                new MultiFilesBeanValidator(this.wizard.getOperationPage());
        // Revalidates only the modes that hold data: Multi Files when operation parameters exist,
        // and WFP when an evaluated target is present. This keeps empty modes from reporting
        // errors after the protected areas change.
        this.protectedFlashAreasChanged = () -> {
            if (!this.multiFilesBean.getOperationParams().isEmpty()) {
                multiFilesBeanValidator.validate(this.deviceBean, this.multiFilesBean, this.netX90ParamsBean);
            }

            if (this.wfpBean.getWfpEvaluatedTarget() != null) {
                wfpBeanValidator.validateProtectedFlashAreas(this.wfpBean.getWfpEvaluatedTarget());
            }
        };
        // The registration is static on the dialog class, so the callback outlives this page
        // unless dispose removes it.
        ProtectedFlashAreasDialog.addOkPressCallback(this.protectedFlashAreasChanged);

        // Both task groups share tasksPanel; the stack layout shows only one of them at a time.
        this.wfpTasksComposite = new WfpTasksGroup(tasksPanel, this.wizard);
        this.multiFilesTasksComposite = new MultiFilesTasksGroup(tasksPanel, this.wizard);

        final Composite flasherModeContainer = new Composite(container, SWT.NONE);
        flasherModeContainer.setLayoutData(
                GridDataFactory.fillDefaults()
                        .grab(true, true).align(SWT.FILL, SWT.FILL).create());
        flasherModeContainer.setLayout(this.mainContentStackLayout);

        // The composites get the same validator instances the callback uses, so OK in the
        // protected areas dialog revalidates the validators these composites use.
        this.multiFilesComposite = new MultiFilesComposite(flasherModeContainer, this.wizard, multiFilesBeanValidator);
        this.wfpComposite = new WfpComposite(flasherModeContainer, this.wizard, wfpBeanValidator);

        // Switching the wizard mode swaps both stacks and the page message at once.
        this.bean.addPropertyChangeListener("mode", e -> updateStackLayout());
        // Each change of the detected device reloads the saved flash-device-label and
        // protected-area settings into netX90ParamsBean. This also fires for the placeholder
        // devices set during detection.
        this.deviceBean.addPropertyChangeListener("detectedDevice", e -> {
            FlashDeviceLabelDialog.loadDialogSettings(this.netX90ParamsBean);
            ProtectedFlashAreasDialog.loadDialogSettings(
                    this.deviceBean, this.netX90ParamsBean);
        });
    }

    @Override
    public FlashWizard getWizard() {
        return this.wizard;
    }

    @Override
    public void setVisible(final boolean visible) {
        // Detection runs only when the page becomes visible, not when it is hidden.
        super.setVisible(visible);
        if (visible) {
            onPageShown();
        }
    }

    @Override
    public void dispose() {
        // Unregisters the static callback before the page's controls are disposed.
        ProtectedFlashAreasDialog.removeOkPressCallback(this.protectedFlashAreasChanged);

        super.dispose();
    }

    private void onPageShown() {
        // A null version means it has not been detected yet. A failed detection leaves it null, so
        // detection is tried again the next time the page is shown.
        if (this.deviceBean.getFlasherVersion() == null) {
            detectFlasherVersion();
        }

        final DeviceInterface selectedInterface = this.deviceBean.getSelectedInterface();
        final DeviceInterface detectedInterface = this.deviceBean.getDetectedInterface();
        final Device detectedDevice = this.deviceBean.getDetectedDevice();
        // Detects again when the user picked another interface on an earlier page, when no device
        // is known, or when the known device has chip id 0. For example, changing the interface
        // from one value to another gives a mismatch, which triggers detection and a reset.
        if (!(selectedInterface.equals(detectedInterface))
            || detectedDevice == null || detectedDevice.getChipType().getId() == 0) {
            detectAndFillChipType(selectedInterface);
            // The reset runs at once, while detection only runs later through asyncExec, so the
            // cleared beans are filled again when detection finishes.
            resetPageContents();
        }

        // Runs on every showing so the stacks and the message match the current mode, including
        // after the reset cleared the message.
        updateStackLayout();
    }

    private void resetPageContents() {
        // The empty message is replaced right away by the mode message in updateStackLayout.
        setMessage("");
        setPageComplete(false);
        this.multiFilesBean.resetOperationPageData();
        this.wfpBean.resetBean();
        this.netX90ParamsBean.resetBean();
        this.flashDevicesBean.resetBean();
    }

    private void detectAndFillChipType(final DeviceInterface deviceInterface) {
        // Recording the interface first makes the next onPageShown skip detection for the same
        // interface, unless the device stays at chip id 0.
        this.deviceBean.setDetectedInterface(deviceInterface);
        // Until the real detection finishes, the detected device is the flash tool's device for id
        // 0. If a chip type with a non-zero id was selected, that chip's device is used instead.
        this.deviceBean.setDetectedDevice(this.wizard.getFlashTool().getDevice(0));

        this.netX90ParamsBean.setDetectedDeviceLabel(null);

        if (this.deviceBean.getSelectedChipType() != null && this.deviceBean.getSelectedChipType().getId() != 0) {
            this.deviceBean.setDetectedDevice(
                this.wizard.getFlashTool().getDevice(this.deviceBean.getSelectedChipType().getId()));
        }

        // Detection is queued on the UI thread. The non-SEGGER path passes the wizard container so
        // the tool can show progress, while the SEGGER path passes none.
        Display.getDefault().asyncExec(() -> {
            try {
                final File secFolder =
                        new File(this.deviceBean.getSelectedHelperBinaries().getLocation());
                Device device;
                if (this.bean.getFlasherBackend() == IFlasher.FlasherVendor.SEGGER) {
                    device = this.wizard.getFlasher().detectDevice(deviceInterface, secFolder, null);
                } else {
                    device = this.wizard.getFlashTool().detectDevice(deviceInterface, secFolder, getContainer());
                }

                // The result is checked only when a specific chip type was selected. A detected
                // chip id of 0 clears the flash interface instead of showing a warning.
                if (this.deviceBean.getSelectedChipType() != null && this.deviceBean.getSelectedChipType().getId() != 0) {
                    if (device.getChipType().getId() != 0) {
                        verifyDetectedChipType(device.getChipType());
                    } else {
                        this.multiFilesBean.setFlashInterface(null);
                    }
                }

                if (this.fdlController.canDetectFDL(deviceInterface, device)) {
                    this.fdlController.detectFDL(deviceInterface, device, secFolder);
                }

                // The detected device is stored only after FDL detection. Any exception skips this
                // line and leaves the placeholder device in place.
                this.deviceBean.setDetectedDevice(device);
            } catch (final InterruptedException e) {
                // Ignored.
            } catch (final InvocationTargetException ex) {
                // Only FlasherException causes lead to the message, the error dialog and the
                // return to the first page; every InvocationTargetException is logged below.
                if (ex.getCause() instanceof FlasherException) {
                    final FlasherException flasherException = (FlasherException)ex.getCause();
                    // Exit value 2 from the Zalsania tool, together with the default helper
                    // binaries, is reported as secure boot mode.
                    if (flasherException.getFlasherVendor() == IFlasher.FlasherVendor.ZALSANIA
                            && flasherException.getExitValue() == 2
                            && !areSignedHelperBinariesSelected()) {
                        this.wizard.getMessagePrintService().printMessage(
                                "The device is in <i>secure boot mode</i>. Please use <i>signed helper binaries</i>.");
                    }

                    // For Zalsania errors the third element of the command list is quoted as the
                    // command name, so getCmd() must hold at least three elements.
                    final String errorMessage = flasherException.getFlasherVendor() == IFlasher.FlasherVendor.ZALSANIA
                            ? String.format("Couldn't execute '%s' command. The tool returned error status.",
                                    flasherException.getCmd().get(2))
                            : "Couldn't execute a J-Link command. The tool returned error status.";
                    FlashPlugin.showErrorDialogWithDetails(
                            FlashPlugin.getDefault().getWorkbenchShell(), errorMessage, ex);

                    // Resetting to the chip id 0 device makes the next onPageShown detect again.
                    this.deviceBean.setDetectedDevice(this.wizard.getFlashTool().getDevice(0));

                    // Switch back to the first page.
                    this.wizard.getDialog().moveToFirstPage();
                }

                FlashPlugin.log("Could not detect device", ex.getCause());
            } catch (final OperationCanceledException | IOException | FlasherException e) {
                // Ignored.
            }
        });
    }

    /**
     * Looks up the selected chip type by id and asks the wizard whether it is compatible with the
     * detected one. On a mismatch it shows a warning and clears the Multi Files flash interface,
     * so the user must choose it again.
     */
    private void verifyDetectedChipType(final ChipType detectedChipType) {
        final ChipType selectedChipType = this.wizard.getFlashTool().getChipType(this.deviceBean.
                getSelectedChipType().getId());
        if (!this.wizard.isCompatibleChipType(selectedChipType, detectedChipType)) {
            final String warning = String.format(
                    "Selected target chip type was %s but a %s device was detected instead.",
                    selectedChipType.getDisplayName(), detectedChipType.getDisplayName());
            MessageDialog.openWarning(getShell(), "Warning", warning);
            this.multiFilesBean.setFlashInterface(null);
        }
    }

    /**
     * Helper binaries count as signed whenever their location differs from the plugin's default
     * helper binaries directory. The check uses File.equals, which compares the path names and
     * does not resolve them, so the default directory written as a different path also counts as
     * signed.
     */
    private boolean areSignedHelperBinariesSelected() {
        return !FlashPlugin.getDefault().getFlasherHelperBinariesDir().equals(
                new File(this.deviceBean.getSelectedHelperBinaries().getLocation()));
    }

    private void updateStackLayout() {
        final FlasherFeature mode = this.bean.getMode();

        // Only FlasherFeature.NONE selects the Multi Files layout; every other mode shows the WFP
        // layout.
        if (mode == FlasherFeature.NONE) {
            this.tasksContentStackLayout.topControl = this.multiFilesTasksComposite;
            this.mainContentStackLayout.topControl = this.multiFilesComposite;
            setMessage(CLASSIC_PAGE_MSG);
        } else {
            this.tasksContentStackLayout.topControl = this.wfpTasksComposite;
            this.mainContentStackLayout.topControl = this.wfpComposite;
            setMessage(WFP_PAGE_MSG);
        }

        // A StackLayout shows its new top control only after the parent is laid out again.
        this.tasksContentStackLayout.topControl.getParent().layout();
        this.mainContentStackLayout.topControl.getParent().layout();
    }

    private void detectFlasherVersion() {
        try {
            // The wizard container is passed so the flash tool can run its version detection with
            // progress.
            final String version = this.wizard.getFlashTool().detectFlasherVersion(getContainer());
            this.deviceBean.setFlasherVersion(version);
        } catch (final InvocationTargetException e) {
            // We can ignore this.
        } catch (final InterruptedException ex) {
            // An InvocationTargetException is ignored, while an interrupted detection is logged.
            // In both cases the version stays unset.
            FlashPlugin.log("Could not detect flasher version", ex.getCause());
        }
    }
}
