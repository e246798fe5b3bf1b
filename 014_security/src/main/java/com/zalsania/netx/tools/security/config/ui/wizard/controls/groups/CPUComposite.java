package com.zalsania.netx.tools.security.config.ui.wizard.controls.groups;

import com.zalsania.netx.cdt.shared.controls.NetXButton;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.security.config.ui.wizard.CPU;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizardBean;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A composite for selecting between Communication and Application CPU, which <br />
 * are displayed as large side by side buttons. The CPU selection is bound to a <br />
 * specified configuration bean, which holds the actual CPU selection. The control <br />
 * reacts to changes of the underlying CPU property and updates its display accordingly. <br />
 * <br />
 * An external enablement state controls if the user has the possibility to change <br />
 * the CPU selection with the buttons or not. Even when disabled, any currently <br />
 * selected button is enabled. So the selection can still not be changed, but it <br />
 * can be viewed.
 */
public class CPUComposite extends Composite {
    /**
     * Button height is scaled once, when the class loads, so both CPU buttons get the same
     * DPI-adjusted height.
     */
    private static final int BUTTON_HEIGHT = DPIUtil.scale(30);
    
    private final ConfigWizardBean wizardBean;
    
    /** All the CPU buttons within this composite */
    private final List<NetXButton> buttons;
    
    private boolean enabled = true;
    
    
    
    /**
     * Builds one button for each CPU, then keeps them in step with the bean's "cpu" property, so
     * changes made elsewhere in the wizard show up here too.
     */
    public CPUComposite(Composite parent, int style, ConfigWizardBean wizardBean) {
        super(parent, style);
        this.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).create());
        
        this.wizardBean = wizardBean;
        this.buttons = new ArrayList<>();
        this.buttons.add(createCPUButton(this, CPU.COMMUNICATION));
        this.buttons.add(createCPUButton(this, CPU.APPLICATION));
        
        // Shows the bean's current CPU right away, because the listener below only fires on later
        // changes.
        updateButtonsSelection();
        this.wizardBean.addPropertyChangeListener("cpu", e -> updateButtonsSelection());
    }
    
    
    
    /**
     * Each button stores its CPU as widget data; the selection handler and
     * updateButtonsSelection() read that value back to match buttons to the bean.
     */
    private NetXButton createCPUButton(Composite parent, CPU cpu) {
        NetXButton button = new NetXButton(parent, cpu.getName());
        button.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, BUTTON_HEIGHT).grab(true, true).create());
        button.setData(cpu);
        button.addListener(SWT.Selection, this::handleCPUSelected);
        return button;
    }
    
    /**
     * Writes the chosen CPU to the bean, then refreshes all buttons so the one that was pressed is
     * the only one shown as selected.
     */
    private void handleCPUSelected(Event e) {
        NetXButton theButton = (NetXButton)e.widget;
        CPU cpu = (CPU)theButton.getData();
        wizardBean.setCPU(cpu);
        updateButtonsSelection();
    }
    
    /**
     * Exactly one button is selected, the one whose data equals the bean's CPU; getCPU() must not
     * return null here, or this loop throws.
     */
    private void updateButtonsSelection() {
        for(NetXButton b : buttons) {
            b.setSelection(wizardBean.getCPU().equals(b.getData()));
            b.setEnabled(enabled || b.getSelection()); // always enable the selected button
        }
    }
    
    
    
    /**
     * Stores the flag instead of passing it to the widget tree, so the selected button can stay
     * enabled while the composite counts as disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateButtonsSelection();
    }
    
    /**
     * The layout data must be a GridData; excluding the hidden composite stops the parent's grid
     * from keeping an empty gap for it.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        ((GridData)getLayoutData()).exclude = !visible;
        getParent().layout();
    }

}
