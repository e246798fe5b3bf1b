/*
 * Builds the form for product-data labels, with sections for basic device data, twelve MAC
 * addresses, product identification, OEM identification and the flash layout. Every OEM value gets
 * a checkbox tied to one bit of the shared oemDataOptionFlags field. A pair of converters reads
 * and writes that bit within the current flags value, and the same binding also enables or
 * disables the value's text field. Two buttons rewrite all MAC fields, either to zeros or to a run
 * counting up from mac1's last byte. Custom controls are bound to label fields through the
 * inherited dbc context.
 */
package com.zalsania.netx.tools.fdl.ui.editor;

import com.zalsania.netx.cdt.shared.controls.HexDecField;
import com.zalsania.netx.cdt.shared.controls.HexTextField;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeRaw;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeString;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.model.OEMIdentification;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.AreasTable;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip.ChipsTable;

import java.util.Arrays;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProductDataLabelGUI extends AbstractLabelGUI {

    /**
     * Controls are added in reading order, so the call order here fixes the on-screen order. The
     * deviceNumber and serialNumber lines rely on createField returning a HexDecField for those
     * fields, so that they can be switched to decimal display.
     */
    public ProductDataLabelGUI(FormToolkit toolkit, Form form, DeviceLabel label) {
        super(toolkit, form, label);
        Composite deviceData = createSection("Basic Device Data", true);
        createField(deviceData, label.getField("manufacturerId"));
        ((HexDecField)createField(deviceData, label.getField("deviceNumber"))).setFormat(HexDecField.Format.DECIMAL);
        ((HexDecField)createField(deviceData, label.getField("serialNumber"))).setFormat(HexDecField.Format.DECIMAL);
        createField(deviceData, label.getField("hwRevision"));
        createProductionDateField(deviceData, label.getField("productionDate"));
        createField(deviceData, label.getField("hwCompatibility"));
        createField(deviceData, label.getField("deviceClass"));
        Composite macAddresses = createSection("MAC Addresses", false);
        createField(macAddresses, label.getField("mac1"));
        createField(macAddresses, label.getField("mac2"));
        createField(macAddresses, label.getField("mac3"));
        createField(macAddresses, label.getField("mac4"));
        createField(macAddresses, label.getField("mac5"));
        createField(macAddresses, label.getField("mac6"));
        createField(macAddresses, label.getField("mac7"));
        createField(macAddresses, label.getField("mac8"));
        createField(macAddresses, label.getField("mac9"));
        createField(macAddresses, label.getField("mac10"));
        createField(macAddresses, label.getField("mac11"));
        createField(macAddresses, label.getField("mac12"));
        // The buttons come after mac12 so they sit at the bottom of the MAC section.
        createMacAddressButtons(macAddresses);
        Composite productIdentification = createSection("Product Identification", false);
        createField(productIdentification, label.getField("usbVendorId"));
        createField(productIdentification, label.getField("usbVendorName"));
        createField(productIdentification, label.getField("usbProductId"));
        createField(productIdentification, label.getField("usbProductName"));
        Composite oemIdentification = createSection("OEM Identification", false);
        // All four OEM values share the one flags field, each with its own bit.
        createOEMDataField(oemIdentification, label.getField("oemDataOptionFlags"), label.getField("oemSerialNumber"), OEMIdentification.FLAG_SERIALNUMBER_VALID);
        createOEMDataField(oemIdentification, label.getField("oemDataOptionFlags"), label.getField("oemOrderNumber"), OEMIdentification.FLAG_ORDERNUMBER_VALID);
        createOEMDataField(oemIdentification, label.getField("oemDataOptionFlags"), label.getField("oemHwRevision"), OEMIdentification.FLAG_HARDWAREREVISION_VALID);
        createOEMDataField(oemIdentification, label.getField("oemDataOptionFlags"), label.getField("oemProdDate"), OEMIdentification.FLAG_PRODUCTIONDATA_VALID);
        createHexTextField(oemIdentification, label.getField("oemSpecificData"));
        Composite flashLayout = createSection("Flash Layout", false);
        createFlashLayout(flashLayout, label);
    }

    /**
     * The checkbox and the text field's enabled state are bound to the same flags observable.
     * Ticking the box sets the flag bit and enables the text field, and a flags value without the
     * bit unticks the box and disables the field.
     */
    protected void createOEMDataField(Composite parent, Field flagsField, Field field, final OEMIdentification flag) {
        Button check = new Button(parent, SWT.CHECK);
        check.setText(field.getName() + ":");
        check.setToolTipText(field.getDescription());
        GridDataFactory.fillDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .grab(false, false)
            .indent(0, 5)
            .applyTo(check);
        Text textField = createTextField(parent, field, (DataTypeString)field.getDataType());

        UpdateValueStrategy<Boolean, Long> targetToModelStrategy = new UpdateValueStrategy<>();
        // The converters are given the flags observable itself, because changing a single bit
        // needs the full current flags value, not only the incoming boolean.
        targetToModelStrategy.setConverter(new FlagSetConverter(label.getObservableValue(flagsField), flag));
        UpdateValueStrategy<Long, Boolean> modelToTargetStrategy = new UpdateValueStrategy<>();
        modelToTargetStrategy.setConverter(new FlagGetConverter(label.getObservableValue(flagsField), flag));

        IObservableValue<Long> model = label.getObservableValue(flagsField);
        dbc.bindValue(WidgetProperties.buttonSelection().observe(check), model, targetToModelStrategy, modelToTargetStrategy);
        dbc.bindValue(WidgetProperties.enabled().observe(textField), model, targetToModelStrategy, modelToTargetStrategy);
    }

    /**
     * Turns a checkbox state into a new flags value that keeps every other bit. Example: flags 0x5
     * with a flag value of 0x2 become 0x7 when ticked, and 0x7 becomes 0x5 when unticked.
     */
    private class FlagSetConverter extends Converter<Boolean, Long> {

        protected IObservableValue<Long> value;
        protected OEMIdentification flag;

        public FlagSetConverter(IObservableValue<Long> value, OEMIdentification flag) {
            super(Boolean.class, Long.class);
            this.value = value;
            this.flag = flag;
        }

        @Override
        public Long convert(Boolean fromObject) {
            if (fromObject == null) {
                return null;
            }
            long flagsValue = value.getValue();
            if (fromObject) {
                return flagsValue |= flag.getValue();
            }
            else {
                return flagsValue &= ~flag.getValue();
            }
        }
    }

    /**
     * Reports whether all bits of the flag are set in the observable's current flags value; the
     * incoming value is only checked for null. Example: flags 0x7 with flag 0x2 give true, and
     * flags 0x5 give false.
     */
    private class FlagGetConverter extends Converter<Long, Boolean> {

        protected IObservableValue<Long> value;
        protected OEMIdentification flag;

        public FlagGetConverter(IObservableValue<Long> value, OEMIdentification flag) {
            super(Long.class, Boolean.class);
            this.value = value;
            this.flag = flag;
        }

        @Override
        public Boolean convert(Long fromObject) {
            if (fromObject == null) {
                return null;
            }
            long flagsValue = value.getValue();
            if ((flagsValue & flag.getValue()) == flag.getValue()) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Adds the field's label, then a wrapping HexTextField sized from the raw data type's byte
     * count, and binds its byte array to the field.
     */
    private HexTextField createHexTextField(Composite parent, Field field) {
        createLabel(parent, field);
        int byteSize = ((DataTypeRaw)field.getDataType()).getByteSize();
        HexTextField hexTextField = new HexTextField(parent, SWT.WRAP, byteSize, 16);
        GridDataFactory.swtDefaults()
            .indent(0, 5)
            .applyTo(hexTextField);
        IObservableValue<byte[]> target = hexTextField.getObservableValue();
        IObservableValue<Object> model = label.getObservableValue(field);
        dbc.bindValue(target, model);
        return hexTextField;
    }

    /**
     * Both tables take the label as FDLProductData, and each spans two grid columns of the
     * section.
     */
    private void createFlashLayout(Composite parent, DeviceLabel label) {
        ChipsTable chipsTable = new ChipsTable(parent, (FDLProductData)label);
        chipsTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
        AreasTable areasTable = new AreasTable(parent, (FDLProductData)label);
        areasTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
    }

    private void createMacAddressButtons(Composite parent) {
    	// The empty label fills the label column, so the button row lines up under the value
    	// controls.
    	new Label(parent, SWT.NONE);
        Composite macBtnsComposite = toolkit.createComposite(parent, SWT.NONE);
        GridDataFactory.fillDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .grab(false, false)
            .indent(0, 5)
            .applyTo(macBtnsComposite);
        GridLayoutFactory.fillDefaults()
            .numColumns(3)
            .equalWidth(false)
            .margins(0, 0)
            .extendedMargins(0, 0, 5, 10)
            .applyTo(macBtnsComposite);

        Button zeroAll = new Button(macBtnsComposite, SWT.NONE);
        zeroAll.setText("Set to Zero");
        zeroAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setMacsToZero();
            }
        });

        Button incrementAll = new Button(macBtnsComposite, SWT.NONE);
        incrementAll.setText("Set Ascending");
        incrementAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setMacsToIncremented();
            }
        });
    }

    private void setMacsToZero() {
        // Writes a fresh zeroed 6-byte array to each of mac1 through mac12.
        for (int i = 1; i <= 12; i++) {
            label.setValue("mac" + i, new byte[6]);
        }
    }

    /**
     * Copies mac1 into mac2 through mac12, changing only the last byte. That byte counts up from
     * mac1's and wraps from 0xff to 0x00 without carrying into byte 4. Example: a last byte of
     * 0xfe gives 0xff for mac2, 0x00 for mac3 and 0x01 for mac4.
     */
    private void setMacsToIncremented() {
        byte[] mac1 = (byte[])label.getValue("mac1");
        // Masking with 0xff turns the signed byte into 0 to 255, so the comparison with 0xff
        // works.
        int lastByte = mac1[5] & 0xff;

        for (int i = 2; i <= 12; i++) {
            // updating the last byte only
            lastByte = lastByte < 0xff ? lastByte + 1 : 0;
            // Each field gets its own copy, so no two MAC fields share one array.
            byte[] mac = Arrays.copyOf(mac1, mac1.length);
            mac[5] = (byte)lastByte;
            label.setValue("mac" + i, mac);
        }
    }

}
