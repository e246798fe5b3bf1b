/*
 * Holds the multi-file page state: the detected flash size, the current operation and an
 * observable list of per-entry parameter beans. Construction and resetOperationPageData both leave
 * exactly one entry built for WRITE. addOperationParams and removeOperationParams edit the list,
 * and setFlashInterface pushes one interface to every entry present at call time.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.flasher.model.FlashInterface;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

public class MultiFilesBean extends AbstractBean {

  public static final String PROPERTY_DETECTED_FLASH_SIZE = "detectedFlashSize";
  public static final String PROPERTY_OPERATION = "operation";

  private Long detectedFlashSize;
  private MultiFilesOperation operation;
  private List<OperationParamsBean> operationParams = new WritableList<>(new ArrayList<OperationParamsBean>(), OperationParamsBean.class);

  /**
   * Instantiates a new multi files bean.
   */
  public MultiFilesBean() {
    initOperationPageData();
  }

  private void initOperationPageData() {
    // Order matters: the operation is set first because addOperationParams builds the new entry
    // from the current operation.
    setOperation(MultiFilesOperation.WRITE);
    addOperationParams();
  }

  public void resetOperationPageData() {
    clearOperationParams();
    // Clearing before re-init gives one fresh entry: with three READ entries, a reset leaves a
    // single entry and the operation WRITE.
    initOperationPageData();
  }

  public Long getDetectedFlashSize() {
    return detectedFlashSize;
  }

  public void setDetectedFlashSize(Long detectedFlashSize) {
    Long old = this.detectedFlashSize;
    this.detectedFlashSize = detectedFlashSize;
    firePropertyChange(PROPERTY_DETECTED_FLASH_SIZE, old, detectedFlashSize);
  }

  public MultiFilesOperation getOperation() {
    return operation;
  }

  public void setOperation(MultiFilesOperation operation) {
    MultiFilesOperation old = this.operation;
    this.operation = operation;
    firePropertyChange(PROPERTY_OPERATION, old, operation);
  }

  public List<OperationParamsBean> getOperationParams() {
    return operationParams;
  }

  public void clearOperationParams() {
    this.operationParams.clear();
  }

  public OperationParamsBean addOperationParams() {
    // Each entry takes the operation in force when it is added; a later setOperation does not
    // update existing entries from here.
    final OperationParamsBean paramsBean = new OperationParamsBean(operation);
    this.operationParams.add(paramsBean);
    return paramsBean;
  }

  public void removeOperationParams(final OperationParamsBean paramsBean) {
    this.operationParams.remove(paramsBean);
  }

  public void setFlashInterface(final FlashInterface flashInterface) {
    for (final OperationParamsBean paramsBean : operationParams) {
      paramsBean.setFlashInterface(flashInterface);
    }
  }

  public IObservableList<OperationParamsBean> getOperationParamsObservableList() {
    // The cast holds because the field is only ever assigned the WritableList created at its
    // declaration.
    return (IObservableList<OperationParamsBean>) operationParams;
  }
}
