/*
 * Builds an SWT panel for signature settings. It holds a chip type combo, a signing key field with
 * an import button, optional anchor and unique ID binding with mask and value hex fields, and a
 * button that opens a device selection dialog. All state lives in the shared SignatureGroupBean.
 * initDataBinding binds the widgets two-way to its properties by name. Property change listeners
 * on the bean react to the binding checkboxes by resetting masks and toggling field enablement,
 * and they rerun validate on every change. validate stores WARNING statuses in the bean, which
 * decorations show on the value fields.
 */
package com.zalsania.netx.tools.flasher.helperbinaries;

import com.zalsania.netx.cdt.shared.controls.HexTextField;
import com.zalsania.netx.cdt.shared.controls.keywidget.KeyWidget;
import com.zalsania.netx.cdt.shared.crypto.AsymmetricKey;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.dialogs.AsymmetricKeyDialog;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.BitSet;
import java.util.function.BiFunction;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SignatureGroup extends Composite {

    private static final int LABEL_WIDTH_HINT = DPIUtil.scale(115);
    private static final int TEXT_WIDTH_HINT = DPIUtil.scale(340);
    private static final int BUTTON_WIDTH_HINT = DPIUtil.scale(60);

    private final ComboViewer chipTypesComboViewer;
    private final Label keyLabel;
    private final KeyWidget keyWidget;
    private final Button importButton;
    private final Composite bindingComposite;
    private final Button anchorButton;
    private final Label anchorMaskLabel;
    private final Label anchorValueLabel;
    private final HexTextField anchorMaskText;
    private final HexTextField anchorValueText;
    private final Button uniqueIDButton;
    private final Label uniqueIDMaskLabel;
    private final HexTextField uniqueIDMaskText;
    private final HexTextField uniqueIDValueText;
    private final Button deviceButton;
    private final SignatureGroupBean bean;
    /**
     * Called by the import button with the shell and the chosen file; whatever it returns,
     * including null, is stored in the bean as the key.
     */
    private final BiFunction<Shell, File, AsymmetricKey> keyExtractor;

    public SignatureGroup(Composite parent, SignatureGroupBean bean, BiFunction<Shell, File, AsymmetricKey> keyExtractor) {
        super(parent, SWT.NONE);

        // root composite
        super.setLayout(GridLayoutFactory.swtDefaults().create());

        this.bean = bean;
        this.keyExtractor = keyExtractor;

        // signature group
        Group grpSignature = new Group(this, SWT.NONE);
        // Three columns: label, main control, trailing button. The binding composite later spans
        // the first two columns, so the device button takes the third column beside it.
        grpSignature.setLayout(GridLayoutFactory.swtDefaults().margins(10, 10).spacing(10, 5).numColumns(3).create());
        grpSignature.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        grpSignature.setText("Signature");

        // chip type
        Label chipTypeLabel = new Label(grpSignature, SWT.NONE);
        chipTypeLabel.setLayoutData(GridDataFactory.swtDefaults().hint(LABEL_WIDTH_HINT, -1).create());
        chipTypeLabel.setText("Chip Type:");

        chipTypesComboViewer = new ComboViewer(grpSignature, SWT.READ_ONLY);
        chipTypesComboViewer.getCombo().setLayoutData(GridDataFactory.swtDefaults() //
                .grab(true, false) //
                .align(SWT.FILL, SWT.CENTER) //
                .span(2, 1) //
                .create());
        chipTypesComboViewer.setContentProvider(ArrayContentProvider.getInstance());
        chipTypesComboViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Shows the chip type's name; any other element falls back to the default label
                // text.
                if (element instanceof NetXTypeSign) {
                    NetXTypeSign netXType = (NetXTypeSign) element;
                    return netXType.getName();
                }
                return super.getText(element);
            }
        });
        // The combo lists every NetXTypeSign constant; its selection is bound to the bean's
        // netXType property in initDataBinding.
        chipTypesComboViewer.setInput(NetXTypeSign.values());

        // signature key
        keyLabel = new Label(grpSignature, SWT.NONE);
        keyLabel.setLayoutData(GridDataFactory.swtDefaults().hint(LABEL_WIDTH_HINT, -1).create());

        keyWidget = new KeyWidget(grpSignature, SWT.BORDER);
        keyWidget.setLayoutData(GridDataFactory.swtDefaults() //
                .align(SWT.FILL, SWT.CENTER) //
                .hint(TEXT_WIDTH_HINT, -1) //
                .grab(true, false) //
                .create());
        // Clicking the widget's show label opens a dialog on whatever key the bean holds at that
        // moment.
        keyWidget.getShowLabel().addListener(SWT.MouseUp, //
                e -> new AsymmetricKeyDialog(getShell(), "Key", bean.getKey()).open());

        importButton = new Button(grpSignature, SWT.PUSH);
        importButton.setLayoutData(GridDataFactory.swtDefaults().hint(BUTTON_WIDTH_HINT, -1).create());
        importButton.setText("Import...");
        importButton.addListener(SWT.Selection, e -> {
            String selectedFile = openFileDialog(getShell());
            // FileDialog.open returns null on cancel, in which case the bean is left untouched.
            if (selectedFile == null) {
                return;
            }

            File keyFile = new File(selectedFile);
            // The bean receives the result and the file even when the result is null, which
            // replaces any earlier key. The tooltip gets the file path only for an accepted key;
            // the bean's key listeners clear it when the key becomes null.
            AsymmetricKey key = this.keyExtractor.apply(getShell(), keyFile);
            this.bean.setKey(key);
            this.bean.setKeyFile(keyFile);

            if (key != null) {
                keyWidget.getTextWidget().setToolTipText(selectedFile);
            }
        });

        // binding data
        bindingComposite = new Composite(grpSignature, SWT.NONE);
        bindingComposite
                .setLayout(GridLayoutFactory.fillDefaults().spacing(10, 5).numColumns(2).create());
        bindingComposite.setLayoutData(GridDataFactory.fillDefaults() //
                .grab(true, false) //
                .span(2, 1) //
                .indent(0, 5) //
                .create());

        // The checkbox text is set later through setAnchorButtonText and is also handed to the
        // device dialog.
        anchorButton = new Button(bindingComposite, SWT.CHECK);
        anchorButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER) //
                .grab(true, false) //
                .span(2, 1) //
                .create());

        // anchor
        anchorMaskLabel = new Label(bindingComposite, SWT.NONE);
        anchorMaskLabel.setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).hint(LABEL_WIDTH_HINT - 10, -1).create());
        anchorMaskLabel.setText("Anchor Mask:");
        anchorMaskLabel.setToolTipText("Anchor mask for signature binding");
        anchorMaskText = createHexField(bindingComposite, bean.getAnchorMask());

        anchorValueLabel = new Label(bindingComposite, SWT.NONE);
        anchorValueLabel.setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).hint(LABEL_WIDTH_HINT - 10, -1).create());
        anchorValueLabel.setText("Anchor Value:");
        anchorValueLabel.setToolTipText("Anchor value for signature binding");
        anchorValueText = createHexField(bindingComposite, bean.getAnchor());

        // unique id
        uniqueIDButton = new Button(bindingComposite, SWT.CHECK);
        uniqueIDButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER) //
                .grab(true, false) //
                .span(2, 1) //
                .indent(0, 10) //
                .create());

        uniqueIDMaskLabel = new Label(bindingComposite, SWT.NONE);
        uniqueIDMaskLabel.setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).hint(LABEL_WIDTH_HINT - 10, -1).create());
        uniqueIDMaskLabel.setText("Unique ID Mask:");
        uniqueIDMaskLabel.setToolTipText("Unique ID mask for signature binding");
        uniqueIDMaskText = createHexField(bindingComposite, bean.getUniqueIDMask());

        Label uniqueIDValueLabel = new Label(bindingComposite, SWT.NONE);
        uniqueIDValueLabel.setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).hint(LABEL_WIDTH_HINT - 10, -1).create());
        uniqueIDValueLabel.setText("Unique ID Value:");
        uniqueIDValueLabel.setToolTipText("Unique ID value for signature binding");
        uniqueIDValueText = createHexField(bindingComposite, bean.getUniqueID());

        // read device button
        deviceButton = new Button(grpSignature, SWT.PUSH | SWT.WRAP);
        // Bottom-aligned with a height hint from calculateDeviceButtonHeightHint, so the button
        // lines up with the rows below the anchor checkbox.
        deviceButton.setLayoutData(GridDataFactory.swtDefaults() //
                .align(SWT.FILL, SWT.BOTTOM) //
                .grab(false, true) //
                .hint(BUTTON_WIDTH_HINT, calculateDeviceButtonHeightHint()) //
                .create());
        deviceButton.addListener(SWT.Selection, e -> {
            // Without an installed flasher the user is only offered the installer, and the handler
            // returns without opening the device dialog, even if installation was started.
            if (!FlashPlugin.getDefault().isFlasherInstalled()) {
                if (MessageDialog.openQuestion(getShell(), "Binding", //
                        "The flasher command-line tool is required to read the device data and the "
                                + "unique ID. Would you like to start the installation wizard now?")) {
                    FlashPlugin.getDefault().installFlasher();
                }
                return;
            }

            // The dialog is given a new flasher from the plugin, the current texts of both binding
            // checkboxes and the bean.
            DeviceSelectionDialog dlg = new DeviceSelectionDialog(getShell(), FlashPlugin.getDefault().newFlasher(), //
                    anchorButton.getText(), uniqueIDButton.getText(), bean);
            dlg.open();
        });

        // listeners
        bean.addPropertyChangeListener("key", e -> this.onKeyChanged());
        bean.addPropertyChangeListener("bindToAnchor", e -> this.onAnchorSelectionChanged());
        bean.addPropertyChangeListener("bindToUniqueID", e -> this.onUniqueIDSelectionChanged());
        bean.addPropertyChangeListener("key", e -> {
            if (bean.getKey() == null) {
                keyWidget.getTextWidget().setToolTipText(null);
            }
        });
        // A listener registered without a property name fires for every bean property, so any
        // edit, including those made by the selection handlers, reruns validate.
        bean.addPropertyChangeListener(e -> this.validate());

        initDataBinding();
    }

    public void updateDeviceButtonHeightHint() {
        ((GridData) deviceButton.getLayoutData()).heightHint = calculateDeviceButtonHeightHint();
        getParent().layout(true, true);
    }

    public ComboViewer getChipTypesComboViewer() {
        return chipTypesComboViewer;
    }

    public Label getKeyLabel() {
        return keyLabel;
    }

    public Button getDeviceButton() {
        return deviceButton;
    }

    public Button getAnchorButton() {
        return anchorButton;
    }

    public Label getAnchorMaskLabel() {
        return anchorMaskLabel;
    }

    public HexTextField getAnchorMaskText() {
        return anchorMaskText;
    }

    public Button getUniqueIDButton() {
        return uniqueIDButton;
    }

    public Label getUniqueIDMaskLabel() {
        return uniqueIDMaskLabel;
    }

    public HexTextField getUniqueIDMaskText() {
        return uniqueIDMaskText;
    }

    private static byte[] newArray(int size, int fillValue) {
        byte[] array = new byte[size];
        // The int fill value is narrowed to a byte, so 0xFF yields bytes of -1, meaning all bits
        // set.
        Arrays.fill(array, (byte) fillValue);
        return array;
    }

    private void onUniqueIDSelectionChanged() {
        // Checking the box writes twelve 0xFF bytes as the mask and enables the mask and value
        // fields; unchecking writes twelve zero bytes and disables them.
        bean.setUniqueIDMask(newArray(12, bean.isBindToUniqueID() ? 0xFF : 0x00));
        bean.setUniqueIDMaskEnabled(bean.isBindToUniqueID());
        bean.setUniqueIDEnabled(bean.isBindToUniqueID());
    }

    private void onAnchorSelectionChanged() {
        // Same pattern for the anchor with a 16-byte mask, which verifyBindings reads as four
        // 32-bit words.
        bean.setAnchorMask(newArray(16, bean.isBindToAnchor() ? 0xFF : 0x00));
        bean.setAnchorMaskEnabled(bean.isBindToAnchor());
        bean.setAnchorEnabled(bean.isBindToAnchor());
    }

    private void onKeyChanged() {
        if (bean.getKey() == null) {
            keyWidget.getTextWidget().setToolTipText(null);
        }
    }

    public SignatureGroupBean getBean() {
        return bean;
    }

    public void setKeyWidgetTooltip(String tooltip) {
        keyWidget.getTextWidget().setToolTipText(tooltip);
    }

    public void setAnchorButtonText(String text) {
        anchorButton.setText(text);
    }

    public void setUniqueIDButtonText(String text) {
        uniqueIDButton.setText(text);
    }

    public void setDeviceButtonText(String text) {
        deviceButton.setText(text);
    }

    public void setKeyLabelText(String text) {
        keyLabel.setText(text);
    }

    private static HexTextField createHexField(Composite parent, byte[] value) {
        // Both size arguments of the field come from the given array's length, so the bean must
        // already hold non-null arrays of the intended size when the group is built.
        HexTextField field = new HexTextField(parent, SWT.NONE, value.length, value.length);
        field.setLayoutData(GridDataFactory.fillDefaults() //
                .grab(true, false) //
                .minSize(TEXT_WIDTH_HINT, -1) //
                .create());
        return field;
    }

    private int calculateDeviceButtonHeightHint() {
        // Binding composite height minus the anchor checkbox row and one vertical spacing.
        // Example: a 120-pixel composite, a 20-pixel checkbox and the spacing of 5 give 95, so the
        // bottom-aligned button covers the rows below the first checkbox.
        return bindingComposite.computeSize(-1, -1).y //
                - anchorButton.computeSize(-1, -1).y //
                - ((GridLayout) bindingComposite.getLayout()).verticalSpacing;
    }

    private void validate() {
        // Old statuses are cleared first so that a warning disappears once its cause is gone.
        bean.clearValidationStatuses();
        // Value warnings are computed only when verifyBindings accepts the masks; otherwise
        // validate leaves no statuses at all. With both bindings off the masks are all zero, so
        // the check fails and nothing is reported.
        if (verifyBindings(bean.getAnchorMask(), bean.getUniqueIDMask())) {
            if (bean.isBindToAnchor()) {
                // The value is ANDed with its mask and compared with the unmasked value; any bit
                // set in the value but clear in the mask makes them differ. Example: value byte
                // 0x0F with mask 0xF0 gives 0x00, which differs from 0x0F, so a warning is set.
                BitSet anchorValue = BitSet.valueOf(bean.getAnchor());
                BitSet actualAnchorValue = BitSet.valueOf(bean.getAnchor());
                actualAnchorValue.and(BitSet.valueOf(bean.getAnchorMask()));

                if (!anchorValue.equals(actualAnchorValue)) {
                    bean.setValidationStatus("anchor",
                            new Status(IStatus.WARNING, "com.zalsania.netx.tools.flasher",
                                    "Part of the anchor value will be ignored due to the mask"));
                }
            }

            if (bean.isBindToUniqueID()) {
                // Same mask test as for the anchor, stored under the uniqueID key that the
                // decoration on the unique ID value field observes.
                BitSet uniqueIDValue = BitSet.valueOf(bean.getUniqueID());
                BitSet actualUniqueIDValue = BitSet.valueOf(bean.getUniqueID());
                actualUniqueIDValue.and(BitSet.valueOf(bean.getUniqueIDMask()));

                if (!uniqueIDValue.equals(actualUniqueIDValue)) {
                    bean.setValidationStatus("uniqueID",
                            new Status(IStatus.WARNING, "com.zalsania.netx.tools.flasher",
                                    "Part of the unique ID value will be ignored due to the mask"));
                }
            }
        }
    }

    // true if any anchor mask word is fully set, or every unique ID mask word is fully set
    private static boolean verifyBindings(byte[] anchorMask, byte[] uniqueIDMask) {
        // Masks are read as little-endian 32-bit words, and capacity / 4 drops any trailing bytes
        // that do not fill a word. A 16-byte anchor mask gives four words; a 12-byte unique ID
        // mask gives three.
        ByteBuffer anchorMaskBuffer = ByteBuffer.wrap(anchorMask).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < anchorMaskBuffer.capacity() / 4; i++) {
            // getInt returns a signed int, so it is widened to its unsigned value before the
            // comparison; four 0xFF bytes read as -1 and become 0xFFFFFFFF.
            if ((anchorMaskBuffer.getInt() & 0xFFFFFFFFL) == 0xFFFFFFFFL) {
                return true;
            }
        }

        ByteBuffer uniqueIDMaskBuffer = ByteBuffer.wrap(uniqueIDMask).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < uniqueIDMaskBuffer.capacity() / 4; i++) {
            // The first unique ID word that is not all ones ends the check with false; an empty
            // unique ID mask skips the loop and yields true.
            if ((uniqueIDMaskBuffer.getInt() & 0xFFFFFFFFL) != 0xFFFFFFFFL) {
                return false;
            }
        }

        return true;
    }

    public static String openFileDialog(Shell shell) {
        FileDialog dialog = new FileDialog(shell);
        dialog.setText("Import Key");
        // A single filter entry holding both patterns, so PEM and DER files are listed together.
        dialog.setFilterExtensions(new String[] { "*.pem;*.der" });
        return dialog.open();
    }

    private void initDataBinding() {
        // Each bindValue pairs a widget observable with a bean property looked up by name, so the
        // strings must match the bean's property names. Selection, field values and enabled state
        // of the widgets all follow the bean.
        DataBindingContext dbc = new DataBindingContext();
        dbc.bindValue(ViewerProperties.<ComboViewer, NetXTypeSign>singleSelection().observe(chipTypesComboViewer),
                BeanProperties.value("netXType").observe(bean));
        dbc.bindValue(keyWidget.getObservableValue(),
                BeanProperties.value("key").observe(bean));
        dbc.bindValue(WidgetProperties.buttonSelection().observe(importButton),
                BeanProperties.value("keyImportButton").observe(bean));
        dbc.bindValue(anchorMaskText.getObservableValue(),
                BeanProperties.value("anchorMask").observe(bean));
        dbc.bindValue(anchorValueText.getObservableValue(),
                BeanProperties.value("anchor").observe(bean));
        dbc.bindValue(uniqueIDMaskText.getObservableValue(),
                BeanProperties.value("uniqueIDMask").observe(bean));
        dbc.bindValue(uniqueIDValueText.getObservableValue(),
                BeanProperties.value("uniqueID").observe(bean));
        dbc.bindValue(WidgetProperties.buttonSelection().observe(anchorButton),
                BeanProperties.value("bindToAnchor").observe(bean));
        dbc.bindValue(WidgetProperties.enabled().observe(anchorButton),
                BeanProperties.value("bindToAnchorEnabled").observe(bean));
        dbc.bindValue(WidgetProperties.enabled().observe(anchorMaskText),
                BeanProperties.value("anchorMaskEnabled").observe(bean));
        dbc.bindValue(WidgetProperties.enabled().observe(anchorValueText),
                BeanProperties.value("anchorEnabled").observe(bean));
        dbc.bindValue(WidgetProperties.buttonSelection().observe(uniqueIDButton),
                BeanProperties.value("bindToUniqueID").observe(bean));
        dbc.bindValue(WidgetProperties.enabled().observe(uniqueIDButton),
                BeanProperties.value("bindToUniqueIDEnabled").observe(bean));
        dbc.bindValue(WidgetProperties.enabled().observe(uniqueIDMaskText),
                BeanProperties.value("uniqueIDMaskEnabled").observe(bean));
        dbc.bindValue(WidgetProperties.enabled().observe(uniqueIDValueText),
                BeanProperties.value("uniqueIDEnabled").observe(bean));

        // These decorations show the statuses that validate stores under anchor and uniqueID on
        // the matching value fields.
        ValidationStatusDecoration.create(bean.getValidationStatusObservableValue("anchor"), //
                anchorValueText);
        ValidationStatusDecoration.create(bean.getValidationStatusObservableValue("uniqueID"), //
                uniqueIDValueText);
    }

}
