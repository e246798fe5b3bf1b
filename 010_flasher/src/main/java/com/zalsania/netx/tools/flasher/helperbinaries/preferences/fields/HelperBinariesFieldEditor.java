package com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Minimal field editor which displays a button.
 *
 */
public class HelperBinariesFieldEditor extends FieldEditor {

  // the button control
  private Button button;

  /**
   * Create a new instance.
   *
   * @param name button name
   * @param labelText label text
   * @param parent composite parent
   */
  public HelperBinariesFieldEditor(String name, String labelText, Composite parent) {
    // Fixed preference name used only to satisfy FieldEditor; the editor loads and stores nothing.
    init("BUTTON_FIELD_EDITOR", labelText);
    createControl(parent);
    setButtonText(name);
  }

  /**
   * Set the button label.
   *
   * @param text button label
   */
  public void setButtonText(String text) {
    button.setText(text);
  }

  @Override
  protected void adjustForNumColumns(int numColumns) {
    // The label takes every column but the last, which holds the button; with a single column it
    // still spans one.
    final int labelSpan = numColumns > 1 ? numColumns - 1 : 1;
    Label label = getLabelControl();
    ((GridData) label.getLayoutData()).horizontalSpan = labelSpan;

    ((GridData) button.getLayoutData()).horizontalSpan = 1;
  }

  @Override
  protected void doFillIntoGrid(Composite parent, int numColumns) {

    Group group = new Group(parent, SWT.NONE);
    group.setLayout(GridLayoutFactory.fillDefaults().numColumns(numColumns).margins(6, 5).create());
    group.setLayoutData(GridDataFactory.fillDefaults().span(numColumns, 1).align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
    group.setText("Helper Binaries");

    Label label = getLabelControl(group);
    // Label and button each take half the columns; an odd count leaves one column unused.
    label.setLayoutData(GridDataFactory.fillDefaults().span(numColumns / 2, 1).align(SWT.FILL, SWT.CENTER).grab(true, false).create());

    button = getButtonControl(group);

    int btnWidthHint = convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH);
    button.setLayoutData(GridDataFactory.fillDefaults()
            .span(numColumns / 2, 1)
            .align(SWT.END, SWT.FILL)
            .hint(btnWidthHint, -1)
            .create());

    // The button uses the parent's font so its size matches the other preference fields.
    button.setFont(parent.getFont());
  }

  @Override
  protected void doLoad() {
    // nothing to do
  }

  @Override
  protected void doLoadDefault() {
    // nothing to do
  }

  @Override
  protected void doStore() {
    // nothing to do
  }

  @Override
  public int getNumberOfControls() {
    return 2;
  }

  /**
   * Returns this field editor's button control.
   * <p>
   * The button control is created if it does not yet exist.
   *
   * @param parent the parent control
   * @return the button control
   */
  private Button getButtonControl(Composite parent) {
    // The button is created only once and reused on later calls, so setEnabled can reach it even
    // before doFillIntoGrid.
    if (button == null) {
      button = new Button(parent, SWT.PUSH);
      button.setText(super.getPreferenceName());
      button.setFont(parent.getFont());
      button.addListener(SWT.Selection, this::buttonPressed);
    }
    return button;
  }

  @Override
  public void setEnabled(boolean enabled, Composite parent) {
    super.setEnabled(enabled, parent);
    getButtonControl(parent).setEnabled(enabled);
  }

  /**
   * Notifies that this button has been pressed.
   *
   * @param event event
   */
  protected void buttonPressed(Event event) {
    // Needs to be overridden.
  }
}
