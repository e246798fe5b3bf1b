package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher;

/**
 * The Enum MultiFilesOperation.
 */
public enum MultiFilesOperation {
  /**
   * The labels are readable names for the operations; getName returns them instead of the constant
   * names.
   */
  READ("Read"),
  WRITE("Write"),
  VERIFY("Verify"),
  ERASE("Erase");

  private String name;

  MultiFilesOperation(final String name) {
    this.name = name;
  }

  /**
   * Gets the name.
   *
   * @return the name
   */
  public String getName() {
    return name;
  }

}
