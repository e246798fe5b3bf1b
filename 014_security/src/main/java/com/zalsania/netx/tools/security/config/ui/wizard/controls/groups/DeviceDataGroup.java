/*
 * Builds a titled group with one hex input for the anchor bytes used in signature binding. The
 * field's value is bound two-way to the settings bean's "anchor" property, its editability follows
 * "anchorEditable", and a decoration shows the bean's validation status for "anchor".
 */
package com.zalsania.netx.tools.security.config.ui.wizard.controls.groups;

import com.zalsania.netx.cdt.shared.controls.HexTextField;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsBean;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class DeviceDataGroup extends Group {
    /**
     * Width hint for the label column, passed through DPIUtil.scale like the other size constants
     * in these groups.
     */
    private static final int LABEL_WIDTH = DPIUtil.scale(75);

    private final HexTextField anchorWidget;


    public DeviceDataGroup(Composite parent, int style, SecuritySettingsBean settingsBean) {
        super(parent, style);
        
        this.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 10).create());
        this.setText("Device Data (for signature binding)");
        
        Label anchorLabel = new Label(this, SWT.NONE);
        anchorLabel.setText("Anchor:");
        anchorLabel.setToolTipText("Static device data for signature binding, e.g. Manufacturer ID, Serial Number/Customer ID, Device Number, Hardware Revision");
        anchorLabel.setLayoutData(GridDataFactory.swtDefaults().hint(LABEL_WIDTH, SWT.DEFAULT).create());
        
        // Both length arguments are taken from the bean's current anchor array, so settingsBean
        // must already hold a non-null anchor when this group is built.
        this.anchorWidget = new HexTextField(this, SWT.NONE, settingsBean.getAnchor().length, settingsBean.getAnchor().length);
        this.anchorWidget.setLayoutData(GridDataFactory.fillDefaults().indent(7, 0).grab(true, false).create());
        
        // The context is kept only in this local variable; the bindings are set up once and not
        // disposed here.
        DataBindingContext dbc = new DataBindingContext();
        dbc.bindValue(this.anchorWidget.getObservableValue(), BeanProperties.value("anchor").observe(settingsBean));
        // Editability is bound on the inner styled text widget returned by getStyledTextWidget,
        // not on the HexTextField itself.
        dbc.bindValue(WidgetProperties.editable().observe(this.anchorWidget.getStyledTextWidget()), BeanProperties.value("anchorEditable").observe(settingsBean));
        ValidationStatusDecoration.create(settingsBean.getValidationStatusObservableValue("anchor"), this.anchorWidget, SWT.LEFT | SWT.CENTER, 3);
    }


    /**
     * SWT throws when its widgets are subclassed unless checkSubclass is overridden, so this empty
     * body is what allows extending Group.
     */
    @Override
    protected void checkSubclass() {
        // Allow implementation in subclass.
    }

}
