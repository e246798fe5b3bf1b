/*
 * Builds the form for virtual-ROM labels: the same basic device data section as the product-data
 * form, a single MAC address, and a hardware information section. That section includes a
 * HardwareOptionsComposite between the SDRAM fields and the boot options. Its four entries are
 * bound one by one to the fields hwOption1 to hwOption4 through the inherited dbc context.
 */
package com.zalsania.netx.tools.fdl.ui.editor;

import com.zalsania.netx.cdt.shared.controls.HexDecField;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.fdl.ui.editor.composites.HardwareOptionsComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class VirtualROMLabelGUI extends AbstractLabelGUI {

    public VirtualROMLabelGUI(FormToolkit toolkit, Form form, DeviceLabel label) {
        super(toolkit, form, label);
        Composite deviceData = createSection("Basic Device Data", true);
        createField(deviceData, label.getField("manufacturerId"));
        ((HexDecField)createField(deviceData, label.getField("deviceNumber"))).setFormat(HexDecField.Format.DECIMAL);
        ((HexDecField)createField(deviceData, label.getField("serialNumber"))).setFormat(HexDecField.Format.DECIMAL);
        createField(deviceData, label.getField("hwRevision"));
        createProductionDateField(deviceData, label.getField("productionDate"));
        createField(deviceData, label.getField("hwCompatibility"));
        createField(deviceData, label.getField("deviceClass"));
        Composite macAddress = createSection("MAC Address", false);
        createField(macAddress, label.getField("macAddress"));
        Composite hwInfo = createSection("Hardware Information", false);
        createField(hwInfo, label.getField("sdramControl"));
        createField(hwInfo, label.getField("sdramTiming"));
        createField(hwInfo, label.getField("sdramSize"));
        // Called at this point so the options row falls between sdramSize and bootOptions in the
        // grid.
        createHardwareOptions(hwInfo);
        createField(hwInfo, label.getField("bootOptions"));
        createField(hwInfo, label.getField("zone1Revision"));
        createField(hwInfo, label.getField("hostInterface"));
        createField(hwInfo, label.getField("hwAssemblyFeatures"));
    }

    /**
     * Adds a label and a monospaced HardwareOptionsComposite, then binds entry i of getHwOptions()
     * to field hwOption(i+1). The array order must match the field numbers.
     */
    private HardwareOptionsComposite createHardwareOptions(Composite parent) {
        createLabel(parent, "Hardware Options", null);

        HardwareOptionsComposite hwOptions = new HardwareOptionsComposite(parent, SWT.NONE);
        hwOptions.setFont(getMonospacedFont());
        GridData hwOptionsGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        // The 5-pixel top indent matches the indent used for the other controls in these forms.
        hwOptionsGridData.verticalIndent = 5;
        hwOptions.setLayoutData(hwOptionsGridData);

        Field hwOption1 = label.getField("hwOption1");
        Field hwOption2 = label.getField("hwOption2");
        Field hwOption3 = label.getField("hwOption3");
        Field hwOption4 = label.getField("hwOption4");

        dbc.bindValue(hwOptions.getHwOptions()[0].getValue(), label.getObservableValue(hwOption1));
        dbc.bindValue(hwOptions.getHwOptions()[1].getValue(), label.getObservableValue(hwOption2));
        dbc.bindValue(hwOptions.getHwOptions()[2].getValue(), label.getObservableValue(hwOption3));
        dbc.bindValue(hwOptions.getHwOptions()[3].getValue(), label.getObservableValue(hwOption4));

        return hwOptions;
    }

}
