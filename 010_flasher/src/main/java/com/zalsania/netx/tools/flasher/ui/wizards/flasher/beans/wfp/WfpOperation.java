/*
 * Three WFP operations, each with the display label getName returns; WfpBean resets to WRITE.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp;

public enum WfpOperation {
  WRITE("Write"), //$NON-NLS-1$
  VERIFY("Verify"), //$NON-NLS-1$
  READ("Read"), //$NON-NLS-1$
  ;

  private String name;

  private WfpOperation(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
