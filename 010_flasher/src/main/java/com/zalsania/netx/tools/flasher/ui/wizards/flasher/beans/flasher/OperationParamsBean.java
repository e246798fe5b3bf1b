/*
 * Holds the parameters of one flash operation (file path, start and end offsets, size,
 * entire-memory flag, flash interface) together with a visible or enabled flag for each input,
 * firing a property change from every setter so bound controls can follow. The constructor and
 * resetData both run initData, which chooses the defaults and which inputs are editable from the
 * MultiFilesOperation. Write and verify take a file and a start offset. Read takes a file and
 * starts with entire memory selected. Erase starts with entire memory selected and hides the file
 * path.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.flasher.model.FlashInterface;

public class OperationParamsBean extends ValidationBean {
  public static final String PROPERTY_FILE_PATH = "filePath"; //$NON-NLS-1$
  public static final String PROPERTY_FILE_PATH_VISIBLE = "filePathVisible"; //$NON-NLS-1$
  public static final String PROPERTY_START_OFFSET = "startOffset"; //$NON-NLS-1$
  public static final String PROPERTY_START_OFFSET_ENABLED = "startOffsetEnabled"; //$NON-NLS-1$
  public static final String PROPERTY_END_OFFSET = "endOffset"; //$NON-NLS-1$
  public static final String PROPERTY_END_OFFSET_ENABLED = "endOffsetEnabled"; //$NON-NLS-1$
  public static final String PROPERTY_SIZE = "size"; //$NON-NLS-1$
  public static final String PROPERTY_SIZE_ENABLED = "sizeEnabled"; //$NON-NLS-1$
  public static final String PROPERTY_ENTIRE_MEMORY = "entireMemory"; //$NON-NLS-1$
  public static final String PROPERTY_ENTIRE_MEMORY_ENABLED = "entireMemoryEnabled"; //$NON-NLS-1$
  public static final String PROPERTY_FLASH_INTERFACE = "flashInterface"; //$NON-NLS-1$

  /**
   * Equals 2^32 - 1; the read and erase defaults use it as the size and use one less as the end
   * offset.
   */
  public static final Long MAX_NUMERIC_VALUE = 4294967295L; //maximum uint32 value

  private String filePath;
  private boolean filePathVisible;
  private Long startOffset;
  private boolean startOffsetEnabled;
  private Long endOffset;
  private boolean endOffsetEnabled;
  private Long size;
  private boolean sizeEnabled;
  private boolean entireMemory;
  private boolean entireMemoryEnabled;
  private FlashInterface flashInterface;

  /**
   * The bean is fully initialised for the given operation before any caller can attach listeners.
   */
  public OperationParamsBean(MultiFilesOperation operation) {
    initData(operation);
  }

  /**
   * Every property is assigned through its setter, so each assignment is reported to listeners; an
   * operation that matches none of the three branches leaves all fields as they were, which is
   * null or false on construction.
   */
  private void initData(MultiFilesOperation operation) {
    if (operation == MultiFilesOperation.WRITE || operation == MultiFilesOperation.VERIFY) {
      setFilePath("");
      setFilePathVisible(true);
      // Write and verify: only the start offset is editable, the end offset stays null, the size
      // is 0, and entire memory is off and cannot be switched on.
      setStartOffset(0L);
      setEndOffset(null);
      setSize(0L);
      setEntireMemory(false);
      setStartOffsetEnabled(true);
      setEndOffsetEnabled(false);
      setSizeEnabled(false);
      setEntireMemoryEnabled(false);
      setFlashInterface(null);
    } else if (operation == MultiFilesOperation.READ) {
      setFilePath("");
      setFilePathVisible(true);
      setStartOffset(0L);
      // Start 0 with end 4294967294 spans 4294967295 addresses, the size set next, so end = start
      // + size - 1 holds.
      setEndOffset(MAX_NUMERIC_VALUE - 1L);
      setSize(MAX_NUMERIC_VALUE);
      // Entire memory starts on and its control is enabled, while start, end and size stay
      // disabled.
      setEntireMemory(true);
      setStartOffsetEnabled(false);
      setEndOffsetEnabled(false);
      setSizeEnabled(false);
      setEntireMemoryEnabled(true);
      setFlashInterface(null);
    } else if (operation == MultiFilesOperation.ERASE) {
      setFilePath("");
      // Erase uses the same range defaults as read but hides the file path input.
      setFilePathVisible(false);
      setStartOffset(0L);
      setEndOffset(MAX_NUMERIC_VALUE - 1L);
      setSize(MAX_NUMERIC_VALUE);
      setEntireMemory(true);
      setStartOffsetEnabled(false);
      setEndOffsetEnabled(false);
      setSizeEnabled(false);
      setEntireMemoryEnabled(true);
      setFlashInterface(null);
    }
  }

  /**
   * Re-applies initData for the given operation; a field that branch does not set keeps its
   * current value.
   */
  public void resetData(MultiFilesOperation operation) {
    initData(operation);
  }

  public String getFilePath() {
    return filePath;
  }

  /**
   * Each setter keeps the old value before assigning and passes old and new to firePropertyChange
   * under its PROPERTY_ constant, the pattern every setter below repeats.
   */
  public void setFilePath(String filePath) {
    String oldFilePath = this.filePath;
    this.filePath = filePath;
    firePropertyChange(PROPERTY_FILE_PATH, oldFilePath, filePath);
  }

  public boolean isFilePathVisible() {
    return filePathVisible;
  }

  public void setFilePathVisible(boolean filePathVisible) {
    Boolean oldValue = this.filePathVisible;
    this.filePathVisible = filePathVisible;
    firePropertyChange(PROPERTY_FILE_PATH_VISIBLE, oldValue, filePathVisible);
  }

  public Long getStartOffset() {
    return startOffset;
  }

  public void setStartOffset(Long startOffset) {
    Long oldStartOffset = this.startOffset;
    this.startOffset = startOffset;
    firePropertyChange(PROPERTY_START_OFFSET, oldStartOffset, startOffset);
  }

  public boolean isStartOffsetEnabled() {
    return startOffsetEnabled;
  }

  public void setStartOffsetEnabled(boolean startOffsetEnabled) {
    Boolean oldValue = this.startOffsetEnabled;
    this.startOffsetEnabled = startOffsetEnabled;
    firePropertyChange(PROPERTY_START_OFFSET_ENABLED, oldValue, startOffsetEnabled);
  }

  public Long getEndOffset() {
    return endOffset;
  }

  public void setEndOffset(Long endOffset) {
    Long oldEndOffset = this.endOffset;
    this.endOffset = endOffset;
    firePropertyChange(PROPERTY_END_OFFSET, oldEndOffset, endOffset);
  }

  public boolean isEndOffsetEnabled() {
    return endOffsetEnabled;
  }

  public void setEndOffsetEnabled(boolean endOffsetEnabled) {
    Boolean oldValue = this.endOffsetEnabled;
    this.endOffsetEnabled = endOffsetEnabled;
    firePropertyChange(PROPERTY_END_OFFSET_ENABLED, oldValue, endOffsetEnabled);
  }

  public Long getSize() {
    return size;
  }

  public void setSize(Long size) {
    Long oldSize = this.size;
    this.size = size;
    firePropertyChange(PROPERTY_SIZE, oldSize, size);
  }

  public boolean isSizeEnabled() {
    return sizeEnabled;
  }

  public void setSizeEnabled(boolean sizeEnabled) {
    Boolean oldValue = this.sizeEnabled;
    this.sizeEnabled = sizeEnabled;
    firePropertyChange(PROPERTY_SIZE_ENABLED, oldValue, sizeEnabled);
  }

  public boolean isEntireMemory() {
    return entireMemory;
  }

  public void setEntireMemory(boolean entireMemory) {
    Boolean oldValue = this.entireMemory;
    this.entireMemory = entireMemory;
    firePropertyChange(PROPERTY_ENTIRE_MEMORY, oldValue, entireMemory);
  }

  public boolean isEntireMemoryEnabled() {
    return entireMemoryEnabled;
  }

  public void setEntireMemoryEnabled(boolean entireMemoryEnabled) {
    Boolean oldValue = this.entireMemoryEnabled;
    this.entireMemoryEnabled = entireMemoryEnabled;
    firePropertyChange(PROPERTY_ENTIRE_MEMORY_ENABLED, oldValue, entireMemoryEnabled);
  }

  public FlashInterface getFlashInterface() {
    return flashInterface;
  }

  public void setFlashInterface(FlashInterface flashInterface) {
    FlashInterface oldFlashInterface = this.flashInterface;
    this.flashInterface = flashInterface;
    firePropertyChange(PROPERTY_FLASH_INTERFACE, oldFlashInterface, flashInterface);
  }
}
