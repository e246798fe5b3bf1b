/*
 * Binds a checkbox both ways to the FlashWizardBean's mode through two converters, mapping checked
 * to WFP and unchecked to NONE. A Runnable sets the checkbox's enabled state from flasherBackend.
 * It runs once at construction and again from a property change listener on each backend change.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups;

import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A checkbox that switches the wizard mode between WFP and NONE. It is enabled only for the
 * Zalsania backend.
 */
public class FlasherModeComposite extends Composite {

    public FlasherModeComposite(Composite parent, FlashWizardBean bean) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutFactory.fillDefaults().create());

        Button btnToggleWfpOperations = new Button(this, SWT.CHECK);
        btnToggleWfpOperations
                .setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        btnToggleWfpOperations.setText("Toggle WFP Operations");

        DataBindingContext dbc = new DataBindingContext();
        // The checkbox selection is the target side, and the bean's mode property, held in
        // modelObservableText, is the model side.
        IObservableValue<Boolean> targetObservableCheckBox = WidgetProperties.buttonSelection().observe(btnToggleWfpOperations);
        IObservableValue<FlasherFeature> modelObservableText = BeanProperties
                .<FlashWizardBean, FlasherFeature>value("mode").observe(bean);

        UpdateValueStrategy<FlasherFeature, Boolean> modelToTargetStrategy = new UpdateValueStrategy<>();
        // Model to checkbox: only WFP checks the box, while NONE, any other feature or null
        // unchecks it.
        modelToTargetStrategy.setConverter(new Converter<FlasherFeature, Boolean>(FlasherFeature.class, Boolean.class) {
            @Override
            public Boolean convert(FlasherFeature fromObject) {
                if (fromObject == FlasherFeature.WFP) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        UpdateValueStrategy<Boolean, FlasherFeature> targeToModelStrategy = new UpdateValueStrategy<>();
        // Checkbox to model: Boolean.TRUE.equals maps a null selection to NONE, as it does false.
        targeToModelStrategy.setConverter(new Converter<Boolean, FlasherFeature>(Boolean.class, FlasherFeature.class) {
            @Override
            public FlasherFeature convert(Boolean fromObject) {
                return Boolean.TRUE.equals(fromObject) ? FlasherFeature.WFP : FlasherFeature.NONE;
            }
        });

        // The arguments are target, model, the target-to-model strategy, then the model-to-target
        // strategy, matching the two converters above.
        dbc.bindValue(targetObservableCheckBox, modelObservableText, targeToModelStrategy, modelToTargetStrategy);

        Runnable updateCheckboxEnableState = () -> {
            // Disabling only blocks clicks. The current check state and the mode in the bean stay
            // as they are, so WFP remains set after switching to another backend.
            btnToggleWfpOperations.setEnabled(bean.getFlasherBackend() == IFlasher.FlasherVendor.ZALSANIA);
        };
        bean.addPropertyChangeListener("flasherBackend", e -> updateCheckboxEnableState.run());
        updateCheckboxEnableState.run();
    }

}
