package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpSelectionDetails;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The wfpSelectionDetails of the selected wfp item for empty command.
 *
 */
public class EmptyDetailsComposite extends Composite {

  /**
   * Constructor.
   *
   * @param parent The parent composite
   */
  public EmptyDetailsComposite(Composite parent) {
    // Shows nothing; it only fills the details area for items without editable properties.
    super(parent, SWT.NONE);
  }
}
