package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher;

import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups.ParametersContainer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

/**
 * Content composite for the multi-files operations.
 */
public class MultiFilesComposite extends Composite
{
    private final FlashWizard wizard;
    private final FlashWizardBean bean;
    private final MultiFilesBean multiFilesBean;
    private final DeviceBean deviceBean;
    private final NetX90ParamsBean netX90ParamsBean;
    private final MultiFilesBeanValidator validator;

    /**
     * The constructor assigns the parent, and initializes the rest of the composite by calling
     * all necessary methods.
     *
     * @param parent the composite control which will be the parent of the new instance (cannot be null)
     * @param wizard the flash wizard providing the beans
     * @param validator the validator used to validate the {@code MultiFilesBean} object
     */
    public MultiFilesComposite(Composite parent, FlashWizard wizard, MultiFilesBeanValidator validator)
    {
        super(parent, SWT.NONE);

        this.wizard = wizard;
        // All beans come from the wizard's shared bean, so listeners registered here see changes
        // made by other pages.
        this.bean = this.wizard.getBean();
        this.deviceBean = bean.getDeviceBean();
        this.multiFilesBean = this.wizard.getBean().getMultiFilesBean();
        this.netX90ParamsBean = this.wizard.getBean().getNetX90ParamsBean();
        this.validator = validator;

        // Content is built before bindings are set up, and the finish button is updated last so
        // its text matches the operation already selected.
        createContent();
        initDataBindings();
        updateFinishButton();
    }

    /**
     * Creates the content of the composite.
     */
    private void createContent()
    {
        this.setLayout(GridLayoutFactory.fillDefaults().create());

        ScrolledComposite rightColumn = new ScrolledComposite(this, SWT.V_SCROLL);
        rightColumn.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        rightColumn.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(5, 0, 0, 5).create());

        ParametersContainer paramsContainer = new ParametersContainer(rightColumn, this.wizard, multiFilesBean);
        rightColumn.setContent(paramsContainer);
        rightColumn.setExpandHorizontal(true);
        rightColumn.setExpandVertical(true);
    }

    private void initDataBindings()
    {
        // The finish button is labelled with the current operation name, so it must follow each
        // change of operation.
        multiFilesBean.addPropertyChangeListener("operation", e -> updateFinishButton());

        bean.addPropertyChangeListener("mode", e -> {
            // Validation is rerun only when returning to the default mode, since other modes own
            // the page state.
            if (bean.getMode() == FlasherFeature.NONE)
            {
                validator.validate(deviceBean, multiFilesBean, netX90ParamsBean);
            }
            updateFinishButton();
        });

        // The instance registers itself on the bean and need not be kept in a field.
        new MultiFilesCompositeChangeListener(this.bean, validator);
    }

    private void updateFinishButton()
    {
        // Other features set their own finish button text, which must not be overwritten here.
        if (bean.getMode() != FlasherFeature.NONE)
        {
            // do not change the text outside the default mode
            return;
        }

        wizard.getDialog().setFinishButtonText(multiFilesBean.getOperation().getName());
    }
}
