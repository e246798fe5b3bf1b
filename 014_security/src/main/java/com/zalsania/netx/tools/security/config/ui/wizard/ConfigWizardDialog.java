/*
 * Shows a ConfigWizard in a wizard dialog with a console view. Help is turned off, the buttons are
 * relabelled Close and Apply, a minimum starting size is enforced, and bounds settings come from
 * the plugin under this class's name.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.WizardDialogWithConsoleView;
import com.zalsania.netx.tools.security.SecurityPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("javadoc")
public class ConfigWizardDialog extends WizardDialogWithConsoleView {

    /**
     * The minimum size is given in unscaled units and passed through DPIUtil.scale once, when the
     * class loads.
     */
    private static final Point MIN_DIALOG_SIZE = new Point(DPIUtil.scale(615), DPIUtil.scale(840));

    private static final int CONSOLE_VIEW_MIN_WEIGHT = 210;

    public ConfigWizardDialog(Shell parentShell, ConfigWizard newWizard) {
        super(parentShell, newWizard);
        setHelpAvailable(false);
    }

    public void setFinishButtonText(String label) {
        // The Finish button is looked up by its id, so this works only after the button bar
        // exists. setButtonLayoutData then recomputes the layout for the new label.
        Button finish = getButton(IDialogConstants.FINISH_ID);
        finish.setText(label);
        setButtonLayoutData(finish);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.CANCEL_ID).setText(IDialogConstants.CLOSE_LABEL);
        getButton(IDialogConstants.FINISH_ID).setText("Apply");
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        return SecurityPlugin.getDialogSettings(ConfigWizardDialog.class.getName());
    }

    public void moveToFirstPage() {
        // moving back once per page will bring us to the start
        for (int i = 0; i < getWizard().getPageCount(); i++) {
            backPressed();
        }
    }

    @Override
    protected Point getInitialSize() {
        Point initialSize = super.getInitialSize();
        // Each axis is raised to the minimum on its own. For example, at unit scale a requested
        // 500 by 900 becomes 615 by 900.
        if (initialSize.x < MIN_DIALOG_SIZE.x) {
            initialSize.x = MIN_DIALOG_SIZE.x;
        }
        if (initialSize.y < MIN_DIALOG_SIZE.y) {
            initialSize.y = MIN_DIALOG_SIZE.y;
        }
        return initialSize;
    }

    protected Integer getConsoleViewWeight() {
        return CONSOLE_VIEW_MIN_WEIGHT;
    }
}
