/*
 * Holds the state shared by the editor's views: the loaded package root, the current selection,
 * the add and remove availability flags, the read-only flag, the hidden-interface filter flag and
 * the opened file path. Every setter stores the new value and then fires a property change through
 * AbstractBean, passing the old and new values under the matching public name constant, so bound
 * observers can refresh. getConditions and getTargets always read from the current root, so they
 * follow a later setWfpPackage.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpConditions;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTargets;

import java.nio.file.Path;

public class WfpEditorState extends AbstractBean {

  /**
   * These constants are the property names used in change events; listeners must register with
   * exactly these strings.
   */
  public static final String WFP_PACKAGE_PROPERTY_NAME = "wfpPackage";
  public static final String WFP_FLASH_INTERFACE_SHOW_HIDDEN_FILTER = "showHiddenFlashInterfaces";
  public static final String SELECTION_PROPERTY_NAME = "selection";
  public static final String CAN_ADD_CONDITION_PROPERTY_NAME = "canAddCondition";
  public static final String CAN_ADD_TARGET_PROPERTY_NAME = "canAddTarget";
  public static final String CAN_ADD_FILES_PROPERTY_NAME = "canAddFiles";
  public static final String CAN_ADD_DATA_PROPERTY_NAME = "canAddData";
  public static final String CAN_ADD_ERASE_PROPERTY_NAME = "canAddErase";
  public static final String CAN_REMOVE_PROPERTY_NAME = "canRemove";
  public static final String IS_PACKAGE_READ_ONLY_PROPERTY_NAME = "isPackageReadOnly";
  public static final String OPENED_WFP_FILE_PATH_PROPERTY_NAME = "openedWfpFilePath";

  /**
   * Replaced on reload through setWfpPackage; other holders of the old root are told through the
   * wfpPackage event.
   */
  private WfpRoot wfpPackage;
  private boolean showHiddenFlashInterfaces;
  /**
   * Null until the first setSelection; the editor sets it to the root when its controls are
   * created and again on reload.
   */
  private BaseWfpItem[] selection;
  /**
   * These flags start false; this class never derives them from the selection, it only stores what
   * callers set.
   */
  private boolean canAddCondition;
  private boolean canAddTarget;
  private boolean canAddFiles;
  private boolean canAddData;
  private boolean canAddErase;
  private boolean canRemove;
  /**
   * Set at init and at reload from the persister's read-only result.
   */
  private boolean isPackageReadOnly;
  private Path openedWfpFilePath;

  public WfpEditorState(WfpRoot wfpPackage) {
    this.wfpPackage = wfpPackage;
  }

  public BaseWfpItem[] getSelection() {
    return selection;
  }

  public BaseWfpItem getSingleSelection() {
    // An empty array yields null, and with two items selected only the first is returned; a null
    // selection throws NullPointerException here.
    return selection.length != 0 ? selection[0] : null;
  }

  public void setSelection(BaseWfpItem[] selection) {
    BaseWfpItem[] oldSelection = this.selection;
    this.selection = selection;
    firePropertyChange(SELECTION_PROPERTY_NAME, oldSelection, selection);
  }

  public boolean getCanAddCondition() {
    return canAddCondition;
  }

  public void setCanAddCondition(boolean canAddCondition) {
    // The previous value is captured before the field is overwritten so the event carries both the
    // old and the new value.
    Boolean oldValue = this.canAddCondition;
    this.canAddCondition = canAddCondition;
    firePropertyChange(CAN_ADD_CONDITION_PROPERTY_NAME, oldValue, canAddCondition);
  }

  public boolean getCanAddTarget() {
    return canAddTarget;
  }

  public void setCanAddTarget(boolean canAddTarget) {
    Boolean oldValue = this.canAddTarget;
    this.canAddTarget = canAddTarget;
    firePropertyChange(CAN_ADD_TARGET_PROPERTY_NAME, oldValue, canAddTarget);
  }

  public boolean getCanAddFiles() {
    return canAddFiles;
  }

  public void setCanAddFiles(boolean canAddFiles) {
    Boolean oldValue = this.canAddFiles;
    this.canAddFiles = canAddFiles;
    firePropertyChange(CAN_ADD_FILES_PROPERTY_NAME, oldValue, canAddFiles);
  }

  public boolean getCanAddData() {
    return canAddData;
  }

  public void setCanAddData(boolean canAddData) {
    Boolean oldValue = this.canAddData;
    this.canAddData = canAddData;
    firePropertyChange(CAN_ADD_DATA_PROPERTY_NAME, oldValue, canAddData);
  }

  public boolean getCanAddErase() {
    return canAddErase;
  }

  public void setCanAddErase(boolean canAddErase) {
    Boolean oldValue = this.canAddErase;
    this.canAddErase = canAddErase;
    firePropertyChange(CAN_ADD_ERASE_PROPERTY_NAME, oldValue, canAddErase);
  }

  public boolean getCanRemove() {
    return canRemove;
  }

  public void setCanRemove(boolean canRemove) {
    Boolean oldValue = this.canRemove;
    this.canRemove = canRemove;
    firePropertyChange(CAN_REMOVE_PROPERTY_NAME, oldValue, canRemove);
  }

  public boolean isPackageReadOnly() {
    return isPackageReadOnly;
  }

  public void setPackageReadOnly(boolean isPackageReadOnly) {
    Boolean oldValue = this.isPackageReadOnly;
    this.isPackageReadOnly = isPackageReadOnly;
    firePropertyChange(IS_PACKAGE_READ_ONLY_PROPERTY_NAME, oldValue, isPackageReadOnly);
  }

  public WfpConditions getConditions() {
    // Delegates to the current root on every call, so after a package swap this returns the new
    // root's conditions.
    return wfpPackage.getConditions();
  }

  public WfpTargets getTargets() {
    return wfpPackage.getTargets();
  }

  public WfpRoot getWfpPackage() {
    return wfpPackage;
  }

  /**
   * Does not touch the selection; the caller must reset it, as the editor's reload does right
   * after this call.
   */
  public void setWfpPackage(WfpRoot wfpPackage) {
    WfpRoot oldWfpPackage = this.wfpPackage;
    this.wfpPackage = wfpPackage;
    firePropertyChange(WFP_PACKAGE_PROPERTY_NAME, oldWfpPackage, wfpPackage);
  }

  public boolean getShowHiddenFlashInterfaces() {
    return showHiddenFlashInterfaces;
  }

  public void setShowHiddenFlashInterfaces(boolean showHiddenFlashInterfaces) {
    Boolean oldValue = this.showHiddenFlashInterfaces;
    this.showHiddenFlashInterfaces = showHiddenFlashInterfaces;
    firePropertyChange(WFP_FLASH_INTERFACE_SHOW_HIDDEN_FILTER, oldValue, showHiddenFlashInterfaces);
  }

  public Path getOpenedWfpFilePath() {
    return openedWfpFilePath;
  }

  /**
   * Written at init, on reload and whenever the editor input changes to a workspace file or a
   * file-store input.
   */
  public void setOpenedWfpFilePath(Path openedWfpFilePath) {
    Path oldOpenedWfpFilePath = this.openedWfpFilePath;
    this.openedWfpFilePath = openedWfpFilePath;
    firePropertyChange(OPENED_WFP_FILE_PATH_PROPERTY_NAME, oldOpenedWfpFilePath, openedWfpFilePath);
  }
}
