/*
 * Holds the inputs of a WFP operation in the wizard: input file, output directory, optional
 * archive creation after a read with its output path, the evaluated target, the chosen operation
 * and a list of flash operation conditions. The scalar setters fire property changes, while the
 * conditions list is an observable WritableList that callers change in place. The constructor
 * calls resetBean, so a new bean and a reset bean start from the same defaults.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.flasher.model.wfp.FlashOperationCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.WritableList;

public class WfpBean extends ValidationBean {
  public static final String INPUT_FILE_PATH_PROPERTY_NAME = "inputFilePath"; //$NON-NLS-1$
  public static final String OUTPUT_DIR_PATH_PROPERTY_NAME = "outputDirPath"; //$NON-NLS-1$
  public static final String CREATE_WFP_ARCHIVE_AFTER_READ_PROPERTY_NAME = "createWfpArchiveAfterRead"; //$NON-NLS-1$
  public static final String WFP_EVALUATED_TARGET_PROPERTY_NAME = "wfpEvaluatedTarget"; //$NON-NLS-1$
  public static final String OUTPUT_WFP_ARCHIVE_FILE_PATH_PROPERTY_NAME = "outputWfpArchiveFilePath"; //$NON-NLS-1$
  public static final String OPERATION_PROPERTY_NAME = "operation"; //$NON-NLS-1$

  /**
   * Final and never replaced: resetBean clears it instead, so anything bound to the list returned
   * by getConditions stays attached to it.
   */
  private final List<FlashOperationCondition> conditions;
  private String inputFilePath;
  private String outputDirPath;
  private boolean createWfpArchiveAfterRead;
  private String outputWfpArchiveFilePath;
  private WfpTarget wfpEvaluatedTarget;
  private WfpOperation operation;

  public WfpBean() {
    // WritableList wraps the ArrayList and reports element changes; with no realm argument it
    // takes the default data-binding realm, which must be set when the bean is created.
    conditions = new WritableList<>(new ArrayList<>(), FlashOperationCondition.class);
    resetBean();
  }

  public void resetBean() {
    // Clearing notifies observers of the list; the scalar setters below each fire their own
    // property change.
    conditions.clear();
    // Paths reset to empty strings rather than null, the target resets to null and the operation
    // resets to WRITE.
    setInputFilePath("");
    setOutputDirPath("");
    setCreateWfpArchiveAfterRead(false);
    setOutputWfpArchiveFilePath("");
    setWfpEvaluatedTarget(null);
    setOperation(WfpOperation.WRITE);
  }

  public String getInputFilePath() {
    return inputFilePath;
  }

  public void setInputFilePath(String filePath) {
    String oldInputFilePath = inputFilePath;
    inputFilePath = filePath;
    firePropertyChange(INPUT_FILE_PATH_PROPERTY_NAME, oldInputFilePath, filePath);
  }

  public String getOutputDirPath() {
    return outputDirPath;
  }

  public void setOutputDirPath(String outputDirPath) {
    String oldOutputDirPath = this.outputDirPath;
    this.outputDirPath = outputDirPath;
    firePropertyChange(OUTPUT_DIR_PATH_PROPERTY_NAME, oldOutputDirPath, outputDirPath);
  }

  public boolean getCreateWfpArchiveAfterRead() {
    return createWfpArchiveAfterRead;
  }

  public void setCreateWfpArchiveAfterRead(boolean createWfpArchiveAfterRead) {
    Boolean oldValue = this.createWfpArchiveAfterRead;
    this.createWfpArchiveAfterRead = createWfpArchiveAfterRead;
    firePropertyChange(CREATE_WFP_ARCHIVE_AFTER_READ_PROPERTY_NAME, oldValue, this.createWfpArchiveAfterRead);
  }

  /**
   * Returns the live list, not a copy; changes made through it reach the list's observers but fire
   * no property change on the bean.
   */
  public List<FlashOperationCondition> getConditions() {
    return conditions;
  }

  public WfpOperation getOperation() {
    return operation;
  }

  public void setOperation(WfpOperation operation) {
    WfpOperation oldOperation = this.operation;
    this.operation = operation;
    firePropertyChange(OPERATION_PROPERTY_NAME, oldOperation, operation);
  }

  public String getOutputWfpArchiveFilePath() {
    return outputWfpArchiveFilePath;
  }

  public void setOutputWfpArchiveFilePath(String outputWfpArchiveFilePath) {
    String oldOutputWfpArchiveFilePath = this.outputWfpArchiveFilePath;
    this.outputWfpArchiveFilePath = outputWfpArchiveFilePath;
    firePropertyChange(OUTPUT_WFP_ARCHIVE_FILE_PATH_PROPERTY_NAME, oldOutputWfpArchiveFilePath,
        outputWfpArchiveFilePath);
  }

  public WfpTarget getWfpEvaluatedTarget() {
    return wfpEvaluatedTarget;
  }

  public void setWfpEvaluatedTarget(WfpTarget wfpEvaluatedTarget) {
    WfpTarget oldWfpEvaluatedTarget = this.wfpEvaluatedTarget;
    this.wfpEvaluatedTarget = wfpEvaluatedTarget;
    firePropertyChange(WFP_EVALUATED_TARGET_PROPERTY_NAME, oldWfpEvaluatedTarget, wfpEvaluatedTarget);
  }
}
