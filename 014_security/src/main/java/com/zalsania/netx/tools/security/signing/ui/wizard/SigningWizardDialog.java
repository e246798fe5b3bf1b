/*
 * A wizard dialog with a console view for SigningWizard. It relabels Cancel as Close and Finish as
 * Sign, stores its bounds in a settings section named after the class, and enforces a DPI-scaled
 * minimum starting size.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.WizardDialogWithConsoleView;
import com.zalsania.netx.tools.security.SecurityPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SigningWizardDialog extends WizardDialogWithConsoleView {

    /**
     * The minimum initial size is 700 by 730, scaled with DPIUtil for the current display.
     */
    private static final Point MIN_DIALOG_SIZE = new Point(DPIUtil.scale(700), DPIUtil.scale(730));

    public SigningWizardDialog(Shell parentShell, SigningWizard newWizard) {
        super(parentShell, newWizard);
        setHelpAvailable(false);
    }

    public void setFinishButtonText(String text) {
        Button finish = getButton(IDialogConstants.FINISH_ID);
        finish.setText(text);
        // Layout data is reapplied so the button width fits the new text.
        setButtonLayoutData(finish);
    }

    public void showInitialPage() {
        // Steps back one page. From the signature page, that is the files page, the first of the
        // two pages the wizard adds.
        backPressed();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.CANCEL_ID).setText(IDialogConstants.CLOSE_LABEL);
        getButton(IDialogConstants.FINISH_ID).setText("Sign");
    }

    /* --------------------------- Overridden methods --------------------------- */

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        return SecurityPlugin.getDialogSettings(SigningWizardDialog.class.getName());
    }

    @Override
    protected Point getInitialSize() {
        Point initialSize = super.getInitialSize();
        // Each dimension is raised on its own. For example, at a scale factor of 1, a computed 650
        // by 900 becomes 700 by 900.
        if (initialSize.x < MIN_DIALOG_SIZE.x) {
            initialSize.x = MIN_DIALOG_SIZE.x;
        }
        if (initialSize.y < MIN_DIALOG_SIZE.y) {
            initialSize.y = MIN_DIALOG_SIZE.y;
        }
        return initialSize;
    }

}
