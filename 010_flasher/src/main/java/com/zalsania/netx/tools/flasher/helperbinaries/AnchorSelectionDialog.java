/*
 * Information dialog shown when device data (anchor) differs between communication and application
 * side, adding two radio buttons below the message so the user picks one side. After the dialog
 * closes, isCommunicationSideSelected reports the choice.
 */
package com.zalsania.netx.tools.flasher.helperbinaries;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog allows to select the anchor "side" [communication-side | application-side]<br>
 * This side will be returned by isCommunicationSideSelected
 *
 */
class AnchorSelectionDialog extends MessageDialog
{
  /**
   * Starts true to match the communication radio button, which is preselected.
   */
  private boolean isComSideSelected = true;

  AnchorSelectionDialog(Shell parentShell) {
    // Button index 0 (OK) is the default button.
    super(parentShell, "Device Data (Anchor)", null,
        "Device data (anchor) on communication and application side are not equal.", MessageDialog.INFORMATION,
        new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
  }

  @Override
  protected Control createMessageArea(Composite composite) {
    // The radio group is added to the same composite after the standard message and spans both
    // columns of its layout.
    Composite parent = (Composite) super.createMessageArea(composite);

    Group buttonsComposite = new Group(composite, SWT.NONE);
    buttonsComposite.setLayout(GridLayoutFactory.swtDefaults().create());
    buttonsComposite.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
    buttonsComposite.setText("Select which device data (anchor) you want to use");

    Button btnComSide = new Button(buttonsComposite, SWT.RADIO);
    btnComSide.setText("Communication side");
    btnComSide.setSelection(true);
    Button btnAppSide = new Button(buttonsComposite, SWT.RADIO);
    btnAppSide.setText("Application side");
    // Only the application button has a listener; SWT sends Selection to a radio button both when
    // it is selected and when it is deselected, so the flag stays in sync whichever side the user
    // clicks.
    btnAppSide.addListener(SWT.Selection, e -> isComSideSelected = !btnAppSide.getSelection());
    return parent;
  }

  public boolean isCommunicationSideSelected() {
    return isComSideSelected;
  }
}
