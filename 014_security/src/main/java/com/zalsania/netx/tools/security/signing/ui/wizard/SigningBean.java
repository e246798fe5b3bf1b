/*
 * Holds the signing wizard's state: tool version strings, the selected operation, the signature
 * settings and the list of per-set file beans. The version and operation setters fire property
 * changes. The file list is a WritableList, so additions and removals are observable through
 * getOperationFilesObservableList. A new file bean takes the operation that is current when it is
 * created.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.flasher.helperbinaries.SignatureGroupBean;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

public class SigningBean extends AbstractBean {
  
  public static final String PROPERTY_HBOOT_IMAGE_SIGN_VERSION = "hbootImageSignVersion";
  
  public static final String PROPERTY_FLASHER_VERSION = "flasherVersion";
  
  public static final String PROPERTY_OPERATION = "operation";
  
  public static final String PROPERTY_ENABLE_ASIG_SIGNED_BINDING = "enableAsigSignedBinding";
  
  private String hbootImageSignVersion;
  
  private String flasherVersion;
  
  private Operation operation;
  
  /**
   * Created once and always returned as the same instance; this class fires no change for it.
   */
  private SignatureGroupBean signatureBean = new SignatureGroupBean();
  
  // The operation files of the selected operation.
  private List<OperationFilesBean> operationFiles = new WritableList<OperationFilesBean>(
      new ArrayList<OperationFilesBean>(), OperationFilesBean.class);
  
  public SigningBean() {
    initSigningBean();
  }
  
  private void initSigningBean() {
    // Starts on SIGN, which fires a change from null.
    setOperation(Operation.SIGN);
  }
  
  public SignatureGroupBean getSignatureBean() {
    return this.signatureBean;
  }
  
  public String getHBootImageSignVersion() {
    return hbootImageSignVersion;
  }
  
  public void setHBootImageSignVersion(String hbootImageSignVersion) {
    String oldHBootImageSignVersion = this.hbootImageSignVersion;
    this.hbootImageSignVersion = hbootImageSignVersion;
    firePropertyChange(PROPERTY_HBOOT_IMAGE_SIGN_VERSION, oldHBootImageSignVersion, hbootImageSignVersion);
  }
  
  public String getFlasherVersion() {
    return flasherVersion;
  }
  
  public void setFlasherVersion(String flasherVersion) {
    String oldFlasherVersion = this.flasherVersion;
    this.flasherVersion = flasherVersion;
    firePropertyChange(PROPERTY_FLASHER_VERSION, oldFlasherVersion, flasherVersion);
  }
  
  public Operation getOperation() {
    return operation;
  }
  
  public void setOperation(Operation operation) {
    Operation oldOperation = this.operation;
    this.operation = operation;
    firePropertyChange(PROPERTY_OPERATION, oldOperation, operation);
  }
  
  /**
   * Leaves exactly one file bean, built for the current operation. Example: after
   * setOperation(VERIFY), the bean created by the reset has its output paths hidden.
   */
  public void resetOperationFiles() {
    clearOperationFiles();
    addOperationFiles();
  }
  
  public List<OperationFilesBean> getOperationFiles() {
    return operationFiles;
  }
  
  public void clearOperationFiles() {
    operationFiles.clear();
  }
  
  /**
   * Beans already in the list keep the visibility they got at creation when the operation changes
   * later; resetOperationFiles rebuilds them.
   */
  public OperationFilesBean addOperationFiles() {
    OperationFilesBean operationFilesBean = new OperationFilesBean(operation);
    operationFiles.add(operationFilesBean);
    return operationFilesBean;
  }
  
  public void removeOperationFilesBean(OperationFilesBean operationFilesBean) {
    // Removes the first entry equal to the argument; a bean that is not in the list leaves it
    // unchanged.
    operationFiles.remove(operationFilesBean);
  }
  
  public IObservableList<OperationFilesBean> getOperationFilesObservableList() {
    // The cast holds because the field is only ever assigned the WritableList created at its
    // declaration.
    return (IObservableList<OperationFilesBean>) operationFiles;
  }
}
