/*
 * Builds the "Public Keys" group with a firmware key row and a master key row, each made of a
 * label, a key widget and an Import button. An import lets the user pick a .pem or .der file,
 * extracts a public key from it and writes the key into the shared settings bean; two-way data
 * binding keeps each key widget and its bean property in step. The chosen path becomes the text
 * tooltip, and bean property listeners clear that tooltip whenever the key becomes null. The
 * bean's "editable" flags control both text editability and button enablement, and clicking a
 * widget's show label opens a dialog with the bean's current key.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.controls.groups;

import com.zalsania.netx.cdt.shared.controls.keywidget.KeyWidget;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.dialogs.AsymmetricKeyDialog;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.helperbinaries.KeyExtractor;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsBean;

import java.io.File;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("unused")
public class PublicKeysGroup extends Group {

  /**
   * Both rows use the same width hints, so the labels and key widgets of the two rows line up in
   * the same columns.
   */
  private static final int LABEL_WIDTH = DPIUtil.scale(75);
  private static final int WIDGET_WIDTH = DPIUtil.scale(340);
  private final SecuritySettingsBean settingsBean;
  private final KeyWidget firmwareKeyWidget;
  private final Button firmwareKeyButton;
  private final KeyWidget masterKeyWidget;
  private final Button masterKeyButton;

  public PublicKeysGroup(Composite parent, int style, SecuritySettingsBean settingsBean) {

    super(parent, style);
    // Each row fills all four columns: the label in one, the key widget spanning two, and the
    // Import button in the last.
    this.setLayout(GridLayoutFactory.swtDefaults().numColumns(4).margins(10, 10).create());

    this.setText("Public Keys");

    this.settingsBean = settingsBean;

    // Firmware Key
    Label firmwareKeyLabel = new Label(this, SWT.NONE);
    firmwareKeyLabel.setText("Firmware Key:");
    firmwareKeyLabel.setToolTipText("Public firmware key for authenticating executed firmware when secure boot is enabled");
    firmwareKeyLabel.setLayoutData(GridDataFactory.swtDefaults().hint(LABEL_WIDTH, -1).create());

    // The span of two columns in the layout data below is what pushes the Import button into the
    // fourth column; changing it would shift the button onto the next row.
    firmwareKeyWidget = new KeyWidget(this, SWT.BORDER);
    firmwareKeyWidget.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
        .hint(WIDGET_WIDTH, -1).indent(7, 0).span(2,1).create()); // Fill in horizontal direction. Text gets as much space as possible, while button gets as much space as desired
    firmwareKeyButton = new Button(this, SWT.PUSH);
    firmwareKeyButton.setText("Import...");

    // Master Key
    Label masterKeyLabel = new Label(this, SWT.NONE);
    masterKeyLabel.setText("Master Key:");
    masterKeyLabel.setToolTipText("Public master key for authenticating security settings update at security level authenticate");
    masterKeyLabel.setLayoutData(GridDataFactory.swtDefaults().hint(LABEL_WIDTH, -1).create());

    masterKeyWidget = new KeyWidget(this, SWT.BORDER);
    masterKeyWidget.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
        .hint(WIDGET_WIDTH, -1).indent(7, 0).span(2,1).create()); // Fill in horizontal direction. Text gets as much space as possible, while button gets as much space as desired
    masterKeyButton = new Button(this, SWT.PUSH);
    masterKeyButton.setText("Import...");

    // listeners

    // Firmware Key
    firmwareKeyButton.addListener(SWT.Selection, event -> {
      // A null result means the dialog was cancelled, so the bean and tooltip are left as they
      // were.
      String selectedFile = openFileDialog(getShell());
      if (selectedFile == null)
        return;
      final File publicKeyFile = new File(selectedFile);
      // The extracted key is stored even when it is null, so it always replaces the previous key.
      // The path tooltip is set only for a non-null key.
      final PublicKey publicKey = KeyExtractor.extractPublicKey(getShell(), publicKeyFile);
      settingsBean.setFirmwareKey(publicKey);
      if (publicKey != null)
        firmwareKeyWidget.getTextWidget().setToolTipText(selectedFile);
    });
    // Listening on the bean rather than the button also catches keys cleared elsewhere, so a stale
    // file path never stays as the tooltip.
    settingsBean.addPropertyChangeListener("firmwareKey", event -> {
      // if public key got cleared (free keys): clear path tooltip
      if (settingsBean.getFirmwareKey() == null)
        firmwareKeyWidget.getTextWidget().setToolTipText(null);
    });

    // Master Key
    masterKeyButton.addListener(SWT.Selection, event -> {
      String selectedFile = openFileDialog(getShell());
      if (selectedFile == null)
        return;
      final File publicKeyFile = new File(selectedFile);
      final PublicKey publicKey = KeyExtractor.extractPublicKey(getShell(), publicKeyFile);
      // Same flow as the firmware import, writing to the masterKey property instead.
      settingsBean.setMasterKey(publicKey);
      if (publicKey != null)
        masterKeyWidget.getTextWidget().setToolTipText(selectedFile);
    });
    // Mirrors the firmwareKey listener, clearing the master key's path tooltip when the key
    // becomes null.
    settingsBean.addPropertyChangeListener("masterKey", event -> {
      // if public key got cleared (free keys): clear path tooltip
      if (settingsBean.getMasterKey() == null)
        masterKeyWidget.getTextWidget().setToolTipText(null);
    });

    // Keywidget Listeners
    firmwareKeyWidget.getShowLabel().addListener(SWT.MouseUp, event -> new AsymmetricKeyDialog(getShell(), "Firmware Key", settingsBean.getFirmwareKey()).open());
    // The key is read from the bean at click time, so the dialog shows the current value, which
    // may be null.
    masterKeyWidget.getShowLabel().addListener(SWT.MouseUp, event -> new AsymmetricKeyDialog(getShell(), "Master Key", settingsBean.getMasterKey()).open());

    // Runs last because the bindings observe the widgets created above.
    initDataBinding();
  }

  /**
   * SWT's Group.checkSubclass throws for subclasses outside SWT; the empty override is what allows
   * this class to extend Group.
   */
  @Override
  protected void checkSubclass() {
    // Disable subclass check
  }

  /**
   * Opens a file dialog to select a public key file.
   * @param shell parent shell of the dialog
   * @return the selected file path, or null if the dialog was cancelled
   */
  private static String openFileDialog(Shell shell) {
    FileDialog dialog = new FileDialog(shell);
    dialog.setText("Import Key");
    // One filter entry with a semicolon-separated pattern shows .pem and .der files together under
    // a single filter.
    dialog.setFilterExtensions(new String[]{ "*.pem;*.der" });
    return dialog.open();
  }

  private void initDataBinding() {
    DataBindingContext dbc = new DataBindingContext();

    // bindValue with default strategies updates in both directions, so an import that sets the
    // bean refreshes the widget, and widget edits reach the bean.
    dbc.bindValue(masterKeyWidget.getObservableValue(), BeanProperties.value("masterKey").observe(settingsBean));

    // The same masterKeyEditable flag drives both the text and the button, so when it is false the
    // key can be neither typed nor imported.
    dbc.bindValue(WidgetProperties.editable().observe(masterKeyWidget.getTextWidget()),
        BeanProperties.value("masterKeyEditable").observe(settingsBean));
    dbc.bindValue(WidgetProperties.enabled().observe(masterKeyButton),
        BeanProperties.value("masterKeyEditable").observe(settingsBean));

    dbc.bindValue(firmwareKeyWidget.getObservableValue(), BeanProperties.value("firmwareKey").observe(settingsBean));

    dbc.bindValue(WidgetProperties.editable().observe(firmwareKeyWidget.getTextWidget()),
        BeanProperties.value("firmwareKeyEditable").observe(settingsBean));
    dbc.bindValue(WidgetProperties.enabled().observe(firmwareKeyButton),
        BeanProperties.value("firmwareKeyEditable").observe(settingsBean));

    // Only the firmware key gets a validation decoration, placed left and vertically centred on
    // the widget with an offset of 3.
    ValidationStatusDecoration.create(settingsBean.getValidationStatusObservableValue("firmwareKey"), firmwareKeyWidget,
        SWT.LEFT | SWT.CENTER, 3);
  }

}
