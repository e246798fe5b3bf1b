package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.model.wfp.FlashOperationCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpErase;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.serialization.WfpGeneralPersister;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpBaseFlashOperationValidator;
import com.zalsania.netx.tools.flasher.ui.shared.WfpContentTreeStyler;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.IFlashWizardOperationListener;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher.FdlController;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import jakarta.xml.bind.JAXBException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

/**
 * Class for managing the evaluation of the WFP target for different states of the operation
 */
public class WfpCompositeListener implements PropertyChangeListener, Runnable, IFlashWizardOperationListener {

    private final static boolean stateMachineDebugPrints = false;
    /**
     * The FSM's transition table. Which transitions are allowed.
     */
    private final static TransitionTableEntry[] TRANSITION_TABLE = {
        new TransitionTableEntry(OperationState.WAIT_FOR_NETX_DETECTION_TO_START, OperationState.WAIT_FOR_NETX_DETECTION_TO_FINISH),
        new TransitionTableEntry(OperationState.WAIT_FOR_NETX_DETECTION_TO_FINISH, OperationState.NETX_DETECTION_FINISHED),
        new TransitionTableEntry(OperationState.NETX_DETECTION_FINISHED, OperationState.WAIT_FOR_AUTO_FDL_DETECTION_TO_START),
        new TransitionTableEntry(OperationState.NETX_DETECTION_FINISHED, OperationState.FREE_TO_EVALUATE_CONDITIONS),
        new TransitionTableEntry(OperationState.WAIT_FOR_AUTO_FDL_DETECTION_TO_START, OperationState.WAIT_FOR_FDL_DETECTION_TO_FINISH),
        new TransitionTableEntry(OperationState.WAIT_FOR_FDL_DETECTION_TO_FINISH, OperationState.FREE_TO_EVALUATE_CONDITIONS),
        new TransitionTableEntry(OperationState.FREE_TO_EVALUATE_CONDITIONS, OperationState.WAIT_FOR_FDL_DETECTION_TO_FINISH),
        new TransitionTableEntry(OperationState.FREE_TO_EVALUATE_CONDITIONS, OperationState.WAIT_FOR_NETX_DETECTION_TO_START)
    };

    private final FlashWizard wizard;
    private final WizardPage page;
    private final FlashWizardBean bean;
    private final WfpBean wfpBean;
    private final DeviceBean deviceBean;
    private final NetX90ParamsBean netX90ParamsBean;
    private final WfpCompositeValidator validator;
    private final FdlController fdlController;
    private final WfpBaseFlashOperationValidator operationValidator; // validates the base flash operations of a WFP target
    

    private WfpRoot loadedModel;
    private WfpTarget loadedFlashTarget;
    private OperationState opState = OperationState.WAIT_FOR_NETX_DETECTION_TO_START;



    // Is notified whenever a selected condition or its selected value changes, the evaluated target needs to be updated accordingly
    private final PropertyChangeListener flashConditionListener = e -> evaluateWFPContent();


    public WfpCompositeListener(FlashWizard wizard, WizardPage page, FlashWizardBean bean, WfpCompositeValidator validator, WfpBaseFlashOperationValidator operationValidator) {
        this.wizard = wizard;
        this.page = page;
        this.bean = bean;
        this.wfpBean = this.bean.getWfpBean();
        this.deviceBean = this.bean.getDeviceBean();
        this.netX90ParamsBean = this.bean.getNetX90ParamsBean();
        this.validator = validator;
        // This instance is also the Runnable that the validator calls back once a validation
        // finishes.
        this.validator.addValidationCompleteCallback(this);
        this.operationValidator = operationValidator;
        this.fdlController = this.wizard.getFdlController();



        // register callback, so that the dialog notifies us when an operation starts or finishes
        this.wizard.getDialog().addOperationListener(this);

        wfpBean.addPropertyChangeListener(this);
        deviceBean.addPropertyChangeListener("detectedInterface", this);
        deviceBean.addPropertyChangeListener("detectedDevice", this);
        netX90ParamsBean.addPropertyChangeListener("detectedDeviceLabel", this);
    }

    @Override
    public void onOperationFinished(FlashWizardTask task) {
        if (task.getTaskName().equals("detect_fdl")) {
            // This is only put into effect from WAIT_FOR_FDL_DETECTION_TO_FINISH. A detect_fdl
            // task that finishes in any other state leaves opState unchanged, and the following
            // evaluation then returns early unless the state already allows it.
            transitionState(OperationState.FREE_TO_EVALUATE_CONDITIONS);
            evaluateWFPContent();
        }
        if (task.getTaskName().equals("detect_device")) {
            // NETX_DETECTION_FINISHED is entered first so that a failed detection can move on to
            // FREE_TO_EVALUATE_CONDITIONS. No FDL detection will follow a failure, and without
            // this step the page would wait forever.
            transitionState(OperationState.NETX_DETECTION_FINISHED);
            if (!task.hasSucceeded()) {
                transitionState(OperationState.FREE_TO_EVALUATE_CONDITIONS);
            }
        }
        if (task.getTaskName().equals("detect_flash_device")) {

            // Validation and decorator updates touch the UI, so they are queued on the display
            // thread.
            Display.getDefault().asyncExec(()->{
                // the flash device detection has completed,
                // so revalidate the target again, if one had been evaluated before
                if (wfpBean.getWfpEvaluatedTarget() != null) {
                    operationValidator.validateWfpBaseFlashOperation(wfpBean.getWfpEvaluatedTarget());
                }
                if (bean.getMode() == FlasherFeature.WFP) {
                    page.setPageComplete(validator.validatePageComplete());
                }
                updateDecorations();

            });
        }
    }

    @Override
    public void onOperationStarted(FlashWizardTask task) {
        if (task.getTaskName().equals("detect_fdl")) {
            transitionState(OperationState.WAIT_FOR_FDL_DETECTION_TO_FINISH);
        }
        if (task.getTaskName().equals("detect_device")) {
            transitionState(OperationState.WAIT_FOR_NETX_DETECTION_TO_FINISH);
        }
    }

    /**
     * Called when a validation is complete, updates the decorators and the page completion
     */
    @Override
    public void run() {
        updateDecorations();
        page.setPageComplete(validator.validatePageComplete());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        switch (evt.getPropertyName()) {
            case "inputFilePath":
                onInputFilePathChanged();
                break;
            case "outputDirPath":
                validator.validateOutputDir(loadedFlashTarget);
                break;
            case "createWfpArchiveAfterRead":
            case "outputWfpArchiveFilePath":
                validator.validateOutputWfpArchive();
                break;
            case "operation":
                WfpOperation newOperation = (WfpOperation) evt.getNewValue();
                WfpOperation oldOperation = (WfpOperation) evt.getOldValue();
                // Read and write/verify use the input and output paths in different ways, so the
                // paths and the loaded model are cleared whenever READ is entered or left.
                // Switching directly between WRITE and VERIFY keeps them.
                if (newOperation == WfpOperation.READ || oldOperation == WfpOperation.READ) {
                    // reset the following fields when switching from or to a read operation
                    wfpBean.setInputFilePath("");
                    wfpBean.setOutputDirPath("");
                    wfpBean.setCreateWfpArchiveAfterRead(false);
                    wfpBean.setOutputWfpArchiveFilePath("");
                    // also reset the loaded target use for validation
                    resetLoadedWfpTarget();
                }
                if (wfpBean.getWfpEvaluatedTarget() != null) {
                    validator.validateProtectedFlashAreas(wfpBean.getWfpEvaluatedTarget());
                }
                break;
            case "detectedInterface":
                transitionState(OperationState.WAIT_FOR_NETX_DETECTION_TO_START);
                break;
            case "detectedDevice":
                // A chip type id of 0 is treated as no usable device, so the FSM is sent back to
                // wait for a new netX detection.
                if (deviceBean.getDetectedDevice().getChipType().getId() == 0) {
                    transitionState(OperationState.WAIT_FOR_NETX_DETECTION_TO_START);
                }

                // This check runs even after a chip type id of 0 has requested
                // WAIT_FOR_NETX_DETECTION_TO_START. The table only allows each request from its
                // listed predecessor, so whichever request matches the current state wins.
                if (fdlController.canDetectFDL(deviceBean.getDetectedInterface(), deviceBean.getDetectedDevice())) {
                    // If FDL can be detected, postpone the evaluation until the FDL detection callback is triggered
                    transitionState(OperationState.WAIT_FOR_AUTO_FDL_DETECTION_TO_START);
                } else {
                    // If no FDL can be detected, the conditions can be evaluated immediately
                    transitionState(OperationState.FREE_TO_EVALUATE_CONDITIONS);
                }

                // The loaded target is picked again because target compatibility depends on the
                // chip type of the newly detected device. If no target of the loaded file is
                // compatible, the result is null and evaluation is skipped.
                loadedFlashTarget = getLoadedTarget();
                evaluateWFPContent();
                break;
            case "detectedDeviceLabel":
                if (wfpBean.getWfpEvaluatedTarget() != null) {
                    operationValidator.validateWfpBaseFlashOperation(wfpBean.getWfpEvaluatedTarget());
                }
                break;
        }

        // Page completion is refreshed after every handled property, but only while the wizard is
        // in WFP mode.
        if (bean.getMode() == FlasherFeature.WFP) {
            page.setPageComplete(validator.validatePageComplete());
        }
    }

    private void onInputFilePathChanged() {

        // reset the existing target that is based on the loaded target
        resetLoadedWfpTarget();

        validator.validateInputFilePath();

        String wfpFilePath = wfpBean.getInputFilePath();
        if (wfpFilePath == null || wfpFilePath.isEmpty())
            return;

        File wfpFile = new File(wfpFilePath);
        if (!wfpFile.exists()) {
            return;
        }

        try {
            // If loading fails, loadedModel stays null from the reset and the method returns after
            // the status is set.
            loadedModel = loadModel(wfpFile);
        } catch (InvalidParameterException | IOException | JAXBException e) {
            IStatus status = new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", String.format("'%s' is not a valid WFP control file or contains errors", wfpFile));
            wfpBean.setValidationStatus("inputFilePath", status);
        }

        if (this.loadedModel == null)
            return;

        // Populate loadedFlashTarget with content from loadedModel.
        loadedFlashTarget = getLoadedTarget();

        if (wfpBean.getOperation() != WfpOperation.READ) {
            // add all conditions that can be changed, so that the user can change them for this WFP file
            for (final WfpCondition con : loadedModel.getConditions().getWfpCondtions()) {
                // Only conditions with a choice of values are offered to the user. Each condition
                // gets the listener so that changing its selection evaluates the target again.
                if (!con.getPossibleValues().isEmpty()) {
                    // create new flashoperation condition and set it as selected entry
                    FlashOperationCondition flashOperationCondition = new FlashOperationCondition(loadedModel.getConditions());
                    flashOperationCondition.setSelectedCondition(con);
                    flashOperationCondition.setSelectedValue(con.getDefaultValue());
                    flashOperationCondition.addPropertyChangeListener(flashConditionListener);
                    wfpBean.getConditions().add(flashOperationCondition);
                }
            }
        } else {
            // validate output dir path for read operation with loaded wfp flash target
            validator.validateOutputDir(loadedFlashTarget);
        }

        evaluateWFPContent();

    }

    private WfpTarget getLoadedTarget() {
        if(loadedModel == null) {
            return null;
        }
        ChipType currConDev = deviceBean.getDetectedDevice().getChipType();

        return loadedModel.getTargets().getWfpTargets().stream()
                .filter(t -> wizard.isCompatibleChipType(t.getDevice().getChipType(), currConDev))
                .findFirst().orElse(null);
    }

    


    /**
     * Reset loadedModel and loadedFlashTarget, which is used for WFP evaluation
     * And reset all wfpConditions from the bean, used to present all conditions that can be enabled with their possible values
     */
    private void resetLoadedWfpTarget() {

        loadedModel = null;
        loadedFlashTarget = null;

        // deregister conditions also
        wfpBean.getConditions().forEach(c -> c.removePropertyChangeListener(flashConditionListener));
        wfpBean.getConditions().clear();
        wfpBean.setWfpEvaluatedTarget(null);
    }


    /**
     * Generate the evaluated target modified by the conditions.
     */
    private void evaluateWFPContent() {

        // depending on operation different target needs to be used
        switch (wfpBean.getOperation()) {
            case WRITE:
            case VERIFY:
                evaluateWFPWriteVerifyContent();
                break;
            case READ:
                evaluateWFPReadContent();
                break;
            default:
                break;
        }
    }

    /**
     * Generates a target for a read operation from all data areas of the loaded target (loadedFlashTarget variable).
     * Erase operations are skipped.
     */
    private void evaluateWFPReadContent() {

        // nothing to evaluate without a loaded target
        if (loadedFlashTarget == null) {
            return;
        }

        // The read target uses the device from the file. Data areas are grouped by the file's
        // interface, but each group is assigned the matching interface of the detected device.
        WfpTarget evaluatedTarget = new WfpTarget(null, loadedFlashTarget.getType(), loadedFlashTarget.getDevice());

        for (final WfpFlash flash : loadedFlashTarget.getWfpFlashes()) {
            for (final WfpBaseFlashOperation operation : flash.getFlashOperations()) {
                // A read operation only reads data areas back, so erase areas have nothing to
                // read.
                if (operation instanceof WfpErase) {
                    continue;
                }
                WfpFlash evaluatedFlash = evaluatedTarget.getWfpFlashes().stream()
                        .filter(f -> f.getFlashInterface().equals(flash.getFlashInterface()))
                        .findFirst()
                        .orElse(null);
                if (evaluatedFlash == null) {
                    FlashInterface flashInterface = getFlashInterfaceFromDetectedDevice(flash);
                    evaluatedFlash = new WfpFlash(evaluatedTarget, flashInterface);
                    evaluatedTarget.getWfpFlashes().add(evaluatedFlash);
                }
                final WfpBaseFlashOperation clone = createEvaluatedFlashOperation(operation, evaluatedFlash);
                operationValidator.validateWfpBaseFlashOperation(clone);
                evaluatedFlash.getFlashOperations().add(clone);
            }
        }

        wfpBean.setWfpEvaluatedTarget(evaluatedTarget);
    }

    /**
     * Generates a target for a write or verify operation from the operations of the loaded target (loadedFlashTarget variable)
     * that are active under the selected conditions. The target is only built once the state machine allows
     * the evaluation of the conditions.
     */
    private void evaluateWFPWriteVerifyContent() {
        // abort if flashTarget is not present == WFP is not yet loaded or valid or has errors
        if (loadedFlashTarget == null) {
            return;
        }

        // Write and verify targets depend on the detected device and on the FDL, so building one
        // before the state machine reaches FREE_TO_EVALUATE_CONDITIONS would use stale data. The
        // evaluation is retried when a detect_fdl task finishes or when a detectedDevice change
        // allows this state.
        if( opState != OperationState.FREE_TO_EVALUATE_CONDITIONS) {
            return;
        }

        WfpConditionsEvaluator conditionsEvaluator = wizard.getWfpConditionsEvaluator();

        // Evaluate the active conditions to extract the operations that must be executed
        List<WfpBaseFlashOperation> operationsToEvaluate = new ArrayList<>();
        List<FlashOperationCondition> conditions = new ArrayList<>();
        conditions.addAll(wfpBean.getConditions());
        // The evaluated target uses the detected device, while the read path uses the loaded
        // target's device.
        WfpTarget evaluatedTarget = new WfpTarget(null, loadedFlashTarget.getType(), deviceBean.getDetectedDevice());

        // Collect all operations of the loaded target
        for (WfpFlash flash : loadedFlashTarget.getWfpFlashes()) {
            operationsToEvaluate.addAll(flash.getFlashOperations());
        }

        try {
            // The evaluation runs in a fork and cannot be canceled. The active operations are read
            // afterwards from the evaluator, which is shared through the wizard. If the evaluation
            // fails, no evaluated target is built.
            wizard.getDialog().run(true, false,
                    (IProgressMonitor monitor) -> conditionsEvaluator.evaluate(conditions, operationsToEvaluate, monitor));

        } catch (InvocationTargetException | InterruptedException ex) {
            // cancellation is not possible
            FlashPlugin.log("Error. Failed to evaluate the lua conditions for the current WFP file", ex);
            wfpBean.setWfpEvaluatedTarget(null);
            return;
        }

        for (WfpBaseFlashOperation loadedFlashOperation : conditionsEvaluator.getActiveFlashOperations()) {
            // Operations are regrouped by the flash interface id on the detected device rather
            // than on the file. When the file holds several flashes with the same id, their
            // operations share one evaluated flash.
            FlashInterface flashInterface = getFlashInterfaceFromDetectedDevice(loadedFlashOperation.getWfpFlash());
            WfpFlash evaluatedFlash = evaluatedTarget.getWfpFlashes().stream()
                    .filter(f -> f.getFlashInterface().equals(flashInterface))
                    .findFirst()
                    .orElse(null);
            if (evaluatedFlash == null) {
                evaluatedFlash = new WfpFlash(evaluatedTarget, flashInterface);
                evaluatedTarget.getWfpFlashes().add(evaluatedFlash);
            }
            final WfpBaseFlashOperation clone = createEvaluatedFlashOperation(loadedFlashOperation, evaluatedFlash);
            // validate the operation and check it for conflicts with protected areas
            operationValidator.validateWfpBaseFlashOperation(clone);
            validator.validateProtectedFlashAreas(clone);
            evaluatedFlash.getFlashOperations().add(clone);
        }

        wfpBean.setWfpEvaluatedTarget(evaluatedTarget);
    }


    /**
     * Looks up the flash interface with the same id on the detected device
     * @param wfpFlash Original flash
     * @return The flash interface of the detected device with the id of the original flash's interface
     */
    private FlashInterface getFlashInterfaceFromDetectedDevice(WfpFlash wfpFlash) {

        final String id = wfpFlash.getFlashInterface().getId();

        return deviceBean.getDetectedDevice().getFlashInterface(id);
    }



    /**
     * Load the WFP file at <code>file</code>
     *
     * @param file The WFP xml file to parse
     * @return The loaded WFP model
     */
    private WfpRoot loadModel(File file) throws InvalidParameterException, IOException, JAXBException {

        WfpGeneralPersister modelLoader = new WfpGeneralPersister();
        modelLoader.load(file);

        return modelLoader.getWfpRoot();
    }

    /**
     * Transition between states of a state machine.
     * The new state is only put into effect, if the transition is allowed by the {@link #TRANSITION_TABLE}.
     * 
     * @param newOpState The state to change to
     */
    private void transitionState(OperationState newOpState){
        for (TransitionTableEntry tE : TRANSITION_TABLE) {
            // Both the current state and the requested state must match one table entry. A request
            // that is not listed is silently ignored and opState stays unchanged, so callers may
            // request states freely without checking the current one first.
            if(tE.from == opState && tE.to == newOpState){
                //  Transition allowed
                opState = newOpState;
            }
        }

    }


    /**
     * Copies the data of a base flash operation (from a loaded WFP file) and updates the cloned base flash operation with an assigned "evaluatedFlash"
     * @param source The source base flash operation to be evaluated
     * @param parent The operation parent which will be later assigned to the evaluated base flash operation
     * @return Evaluated base flash operation with the same contents as the source base flash operation, or null for other operation types
     */
    private static WfpBaseFlashOperation createEvaluatedFlashOperation(WfpBaseFlashOperation source, WfpFlash parent) {
        // This stays null for operation types other than WfpData and WfpErase. Callers add the
        // returned value directly to the flash, so any new operation type would insert a null.
        WfpBaseFlashOperation clone = null;
        if (source instanceof WfpData) {
            WfpData wfpData = (WfpData) source;
            WfpData evalData = new WfpData(parent);
            evalData.setCondition(wfpData.getCondition());
            evalData.setFile(wfpData.getFile());
            evalData.setSigned(wfpData.isSigned());
            evalData.setSize(wfpData.getSize());
            // The end offset is inclusive: start 0x1000 with size 0x100 gives end 0x10FF. A size
            // of 0 means there is no bounded range, so the end offset is set to null. The end
            // offset is computed before the start offset is set on the copy, so it reads from the
            // source.
            evalData.setEndOffset(wfpData.getSize() != 0 ? wfpData.getStartOffset() + wfpData.getSize() - 1 : null);
            evalData.setStartOffset(wfpData.getStartOffset());
            // update name to be a evaluated one...
            WfpContentTreeStyler.updateDataName(evalData);
            clone = evalData;
        } else if (source instanceof WfpErase) {
            WfpErase wfpErase = (WfpErase) source;
            WfpErase evalErase = new WfpErase(parent);
            // The end offset edit flag is copied from the source's general offset flag.
            evalErase.setCanEditEndOffset(wfpErase.getCanEditOffset());
            evalErase.setCanEditOffset(wfpErase.getCanEditOffset());
            evalErase.setCanEditSize(wfpErase.getCanEditSize());
            evalErase.setCondition(wfpErase.getCondition());
            evalErase.setDisplayName(wfpErase.getDisplayName());
            // The end offset is inclusive, computed as start + size - 1, and it is null when the
            // size is 0. It is read from the source operation because the start offset of the copy
            // has not been set yet.
            evalErase.setEndOffset(wfpErase.getSize() != 0 ? wfpErase.getStartOffset() + wfpErase.getSize() - 1 : null);
            evalErase.setIsEntireMemory(wfpErase.getIsEntireMemory());
            evalErase.setSize(wfpErase.getSize());
            evalErase.setStartOffset(wfpErase.getStartOffset());
            // update name to be a evaluated one...
            WfpContentTreeStyler.updateEraseName(evalErase);
            clone = evalErase;
        }
        return clone;
    }



    private static void updateDecorations() {
        IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
        decoratorManager.update("com.zalsania.netx.tools.flasher.wfptree.decorator");
    }

    private enum OperationState{
        WAIT_FOR_NETX_DETECTION_TO_START,
        WAIT_FOR_NETX_DETECTION_TO_FINISH,
        NETX_DETECTION_FINISHED,
        WAIT_FOR_AUTO_FDL_DETECTION_TO_START,
        WAIT_FOR_FDL_DETECTION_TO_FINISH,
        FREE_TO_EVALUATE_CONDITIONS

    }

    private static class TransitionTableEntry {
        final private OperationState from;
        final private OperationState to;

        private TransitionTableEntry(OperationState from, OperationState to) {
            this.from = from;
            this.to = to;
        }

    }


}
