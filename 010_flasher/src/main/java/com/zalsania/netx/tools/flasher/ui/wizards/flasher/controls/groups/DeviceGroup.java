/*
 * Shows the detected device as disabled text fields bound one way to a DeviceBean. The CLI panel
 * shows the interface name and the chip type display name. The J-Link panel shows the interface
 * type and the same interface name. Each field follows a master-detail observable, so it refreshes
 * when detectedInterface or detectedDevice is replaced on the bean. A listener on the
 * FlashWizardBean's flasherBackend property re-runs the panel switch each time it changes.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups;

import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.observable.masterdetail.IObservableFactory;
import org.eclipse.core.databinding.observable.masterdetail.MasterDetailObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Read-only summary of the detected device. There are two alternative panels, one for the Zalsania
 * CLI flasher and one for J-Link, and the flasher backend decides which one is laid out.
 */
public class DeviceGroup extends NetXGroup {
    /**
     * Source of detectedInterface and detectedDevice for all four fields.
     */
    private final DeviceBean bean;
    /**
     * Supplies the flasherBackend that picks the visible panel.
     */
    private final FlashWizardBean flashWizardBean;

    /**
     * Both panels get GridData in the constructor, which updateComposite casts and changes.
     */
    private final Composite cliFlasherDeviceComposite;
    private final Composite jlinkDeviceComposite;

    private final Text interfaceText;
    private final Text chipTypeText;

    private final Text jlinkDeviceNameText;
    private final Text jlinkConTypeText;

    /**
     * Create the composite.
     */
    public DeviceGroup(Composite parent, DeviceBean bean, FlashWizardBean flashWizardBean) {
        super(parent, SWT.NONE, "Selected Device");
        // One column, so the two panels stack and only the exclude flag decides which one takes
        // space.
        setLayout(GridLayoutFactory.fillDefaults().create());

        this.bean = bean;
        this.flashWizardBean = flashWizardBean;

        cliFlasherDeviceComposite = new Composite(this, SWT.NONE);
        // Four columns put both label and field pairs of a panel on one row.
        cliFlasherDeviceComposite
                .setLayout(GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 10).create());
        cliFlasherDeviceComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        Label interfaceLabel = new Label(cliFlasherDeviceComposite, SWT.NONE);
        interfaceLabel.setText("Interface:");
        interfaceText = new Text(cliFlasherDeviceComposite, SWT.BORDER);
        // Disabled, so the field only displays bound values and the user cannot edit it.
        interfaceText.setEnabled(false);
        interfaceText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        Label chipTypeLabel = new Label(cliFlasherDeviceComposite, SWT.NONE);
        chipTypeLabel.setText("Chip Type:");
        chipTypeText = new Text(cliFlasherDeviceComposite, SWT.BORDER);
        chipTypeText.setEnabled(false);
        chipTypeText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        jlinkDeviceComposite = new Composite(this, SWT.NONE);
        jlinkDeviceComposite
                .setLayout(GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 10).create());
        jlinkDeviceComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        Label lblJLinkConType = new Label(jlinkDeviceComposite, SWT.NONE);
        lblJLinkConType.setText("Interface:");
        jlinkConTypeText = new Text(jlinkDeviceComposite, SWT.BORDER);
        jlinkConTypeText.setEnabled(false);
        jlinkConTypeText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        Label lblJLinkDeviceName = new Label(jlinkDeviceComposite, SWT.NONE);
        lblJLinkDeviceName.setText("Device name:");
        jlinkDeviceNameText = new Text(jlinkDeviceComposite, SWT.BORDER);
        jlinkDeviceNameText.setEnabled(false);
        jlinkDeviceNameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // The bindings need the text widgets created above. updateComposite runs once here to show
        // the right panel before any backend change event arrives.
        initDataBindings();
        updateComposite();
    }

    private DataBindingContext initDataBindings() {
        DataBindingContext ctx = new DataBindingContext();
        // SWT.Modify makes the observable track each text change of the widget.
        IObservableValue<String> interfaceTextValue = WidgetProperties.text(SWT.Modify).observe(interfaceText);
        IObservableValue<DeviceInterface> interfaceBeanValue = BeanProperties
                .<DeviceBean, DeviceInterface>value("detectedInterface").observe(bean);

        // For each interface the master yields, observes its name property. A plain POJO property
        // registers no listener, so a rename inside the same object is not picked up.
        IObservableFactory<DeviceInterface, IObservableValue<String>> interfaceDetailFactory = o -> PojoProperties
                .<DeviceInterface, String>value("name").observe(o);
        // detailValue rebuilds the inner observable each time detectedInterface changes on the
        // bean, which BeanProperties observes through property change events.
        @SuppressWarnings("unchecked")
        IObservableValue<String> interfaceNameValue = MasterDetailObservables.detailValue(interfaceBeanValue,
                interfaceDetailFactory, String.class);
        // POLICY_NEVER stops text changes from writing back to the model. The null model-to-target
        // strategy means the default, so model changes update the field.
        ctx.bindValue(interfaceTextValue, interfaceNameValue, new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER),
                null);

        IObservableValue<String> chipTypeTextValue = WidgetProperties.text(SWT.Modify).observe(chipTypeText);
        IObservableValue<Device> detectedDeviceBeanValue = BeanProperties
                .<DeviceBean, Device>value("detectedDevice").observe(bean);
        IObservableFactory<Device, IObservableValue<String>> chipTypeDetailFactory = o -> PojoProperties
                .<Device, String>value("chipType.displayName").observe(o);
        @SuppressWarnings("unchecked")
        IObservableValue<String> chipTypeNameValue = MasterDetailObservables.detailValue(detectedDeviceBeanValue,
                chipTypeDetailFactory, String.class);
        ctx.bindValue(chipTypeTextValue, chipTypeNameValue,
                new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER), null);

        // JLink connection info text
        IObservableValue<String> jlinkConTypeTextValue = WidgetProperties.text(SWT.Modify).observe(jlinkConTypeText);
        // Uses the same interface master as the CLI field, but the J-Link panel shows its type
        // property instead of its name.
        IObservableFactory<DeviceInterface, IObservableValue<String>> jlinkInterfaceDetailFactory = o -> PojoProperties
                .<DeviceInterface, String>value("type").observe(o);
        @SuppressWarnings("unchecked")
        IObservableValue<String> jlinkInterfaceValue = MasterDetailObservables.detailValue(interfaceBeanValue,
                jlinkInterfaceDetailFactory, String.class);
        ctx.bindValue(jlinkConTypeTextValue, jlinkInterfaceValue,
                new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER), null);

        // JLink device info text
        IObservableValue<String> jlinkDeviceTextValue = WidgetProperties.text(SWT.Modify).observe(jlinkDeviceNameText);
        // The J-Link device name field is bound to the same interface name observable as the CLI
        // interface field, so both show the same text.
        ctx.bindValue(jlinkDeviceTextValue, interfaceNameValue,
                new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER), null);

        // Keeps the panel choice in step with later backend changes; the constructor's own call
        // covers the initial value.
        flashWizardBean.addPropertyChangeListener("flasherBackend", e -> updateComposite());

        return ctx;
    }

    /**
     * Sets exclude together with visibility so the hidden panel leaves no empty space, then
     * relayouts. A backend other than ZALSANIA or SEGGER leaves the current state unchanged.
     */
    private void updateComposite() {
        // Casts the GridData set in the constructor, so any other layout data would throw
        // ClassCastException.
        GridData cliFlasherCompositeData = (GridData) cliFlasherDeviceComposite.getLayoutData();
        GridData jlinkCompositeData = (GridData) jlinkDeviceComposite.getLayoutData();

        if (flashWizardBean.getFlasherBackend() == IFlasher.FlasherVendor.ZALSANIA) {
            cliFlasherCompositeData.exclude = false;
            cliFlasherDeviceComposite.setVisible(true);
            jlinkCompositeData.exclude = true;
            jlinkDeviceComposite.setVisible(false);
        } else if (flashWizardBean.getFlasherBackend() == IFlasher.FlasherVendor.SEGGER) {
            cliFlasherCompositeData.exclude = true;
            cliFlasherDeviceComposite.setVisible(false);
            jlinkCompositeData.exclude = false;
            jlinkDeviceComposite.setVisible(true);
        }
        // Without a new layout, the changed exclude flags would not move or resize the panels.
        layout();
    }

}
