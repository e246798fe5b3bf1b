/*
 * Wizard dialog that stacks the page area above a console and progress area in a vertical sash,
 * with the split kept in the dialog bound settings. createProgressMonitorPart builds the console
 * container, the ConsolePart and a ProgressPart. createDialogArea then moves the page container,
 * that container and the bottom separator into the sash. The wizard's print clients are bound to
 * the ConsolePart once it exists, unbound on close, and bound again if the close is refused.
 */
package com.zalsania.netx.cdt.shared.wizards.consoleWizard;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.controls.ConsolePart;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.controls.ProgressPart;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class WizardDialogWithConsoleView extends WizardDialog {
    public static final String SASH_WEIGHT_PAGE = "SASH_WEIGHT_PAGE";
    public static final String SASH_WEIGHT_CONSOLE = "SASH_WEIGHT_CONSOLE";
    /**
     * Page and console weights, which add up to 1000 like the weights from getDefaultSashWeights.
     */
    public static final int[] DEFAULT_SASH_WEIGHTS = {750, 250};

    private SashForm sashForm;
    private ConsolePart consolePart;
    protected ProgressPart progressPart;
    private final IConsoleWizard wizard;

    public WizardDialogWithConsoleView(Shell parentShell, IConsoleWizard newWizard) {
        super(parentShell, newWizard);
        setHelpAvailable(false);
        this.wizard = newWizard;
    }

    /**
     * Needs consolePart to exist, so it can only run once createProgressMonitorPart has built it.
     */
    public void reloadPrintClients() {
        ICommandPrintClient[] printClients = this.wizard.getPrintClients();
        for (ICommandPrintClient printClient : printClients) {
            printClient.setCommandPrintService(this.consolePart);
        }
        this.consolePart.getFormatter().loadPrintClients(printClients);
    }

    @Override
    public boolean close() {
        ICommandPrintClient[] printClients = this.wizard.getPrintClients();
        for (ICommandPrintClient printClient : printClients) {
            printClient.setCommandPrintService(null);
        }
        // Saved while the sash still exists, since a successful super.close disposes the widgets.
        saveDialogSettings();
        boolean closed = super.close();
        if (!closed) {
            // The dialog stays open, so the clients are attached to the console again.
            reloadPrintClients();
        }
        return closed;
    }

    public IMessagePrintService getMessagePrintService() {
        return this.consolePart;
    }

    public ProgressPart getProgressPart() {
        return this.progressPart;
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        // Relies on the order in which the dialog area's children are created: page container at
        // index 1, the container made in createProgressMonitorPart at 2, and a separator label at
        // 3.
        Composite pageContainer = (Composite) dialogArea.getChildren()[1];
        Composite consoleAndProgressPartContainer = (Composite) dialogArea.getChildren()[2];
        Label bottomSeparator = (Label) dialogArea.getChildren()[3];

        this.sashForm = new SashForm(dialogArea, SWT.VERTICAL);
        this.sashForm.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        pageContainer.setParent(this.sashForm);
        consoleAndProgressPartContainer.setParent(this.sashForm);
        // The separator is appended last in the console container, so it sits below the progress
        // part.
        bottomSeparator.setParent(consoleAndProgressPartContainer);

        return dialogArea;
    }

    @Override
    protected ProgressMonitorPart createProgressMonitorPart(Composite parent, GridLayout pmlayout) {
        Composite consoleAndProgressPartContainer = new Composite(parent, SWT.NONE);
        consoleAndProgressPartContainer.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        consoleAndProgressPartContainer.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());

        // The ConsolePart gets restoreSashWeights as a callback, so it can reapply the stored or
        // default split.
        this.consolePart = new ConsolePart(
                consoleAndProgressPartContainer,
                SWT.NONE,
                getDialogBoundsSettings(),
                this.wizard,
                () -> restoreSashWeights());
        // When both console and messages are hidden, the part is excluded from the layout and
        // takes no space.
        boolean excludeConsolePart = !this.wizard.isConsoleViewVisible() && !this.wizard.isMessagesViewVisible();
        this.consolePart.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).exclude(excludeConsolePart).create());
        this.reloadPrintClients();

        this.progressPart = new ProgressPart(consoleAndProgressPartContainer, pmlayout, true);
        return this.progressPart;
    }

    @Override
    protected void initializeBounds() {
        // Weights are set before the base class computes the initial size, so the stored split
        // takes effect on first display.
        restoreSashWeights();
        super.initializeBounds();
    }

    /**
     * Hook for subclasses: null keeps DEFAULT_SASH_WEIGHTS, while a value from 0 to 1000 gives the
     * console that weight and the page the rest.
     */
    protected Integer getConsoleViewWeight() {
        return null;
    }

    private void restoreSashWeights() {
        IDialogSettings dialogSettings = this.getDialogBoundsSettings();
        if (this.sashForm != null) {
            int[] defaultSashWeights = getDefaultSashWeights();
            int pageSash;
            int consoleSash;
            try {
                pageSash = dialogSettings.getInt(SASH_WEIGHT_PAGE);

                // Stored weights below 100 are treated as invalid; for example a stored 50 for the
                // page with 300 for the console gives 750 and 300.
                if (pageSash < 100) {
                    pageSash = defaultSashWeights[0];
                }

                consoleSash = dialogSettings.getInt(SASH_WEIGHT_CONSOLE);
                if (consoleSash < 100) {
                    consoleSash = defaultSashWeights[1];
                }
            } catch (NumberFormatException ex) {
                // dialog is shown the first time or some settings are missing
                pageSash = defaultSashWeights[0];
                consoleSash = defaultSashWeights[1];
            }
            // If both Console and Messages view are disabled, fixed sash weights are used
            if (!this.wizard.isConsoleViewVisible() && !this.wizard.isMessagesViewVisible()) {
                // Fixed split used whatever is stored, since the excluded console part has nothing
                // to show.
                pageSash = 900;
                consoleSash = 100;
            }
            this.sashForm.setWeights(new int[] {pageSash, consoleSash});
        }
    }

    private void saveDialogSettings() {
        IDialogSettings dialogSettings = this.getDialogBoundsSettings();
        if (this.sashForm != null) {
            int[] sashWeights = this.sashForm.getWeights();
            int[] defaultSashWeights = getDefaultSashWeights();
            // Weights below 100 are saved as defaults, so a sash dragged almost shut is not
            // restored that way.
            dialogSettings.put(SASH_WEIGHT_PAGE, sashWeights[0] < 100 ? defaultSashWeights[0] : sashWeights[0]);
            dialogSettings.put(SASH_WEIGHT_CONSOLE, sashWeights[1] < 100 ? defaultSashWeights[1] : sashWeights[1]);
        }
    }

    private int[] getDefaultSashWeights() {
        int[] defaultSashWeights = DEFAULT_SASH_WEIGHTS;
        Integer consoleViewWeight = getConsoleViewWeight();
        if (consoleViewWeight != null) {
            int customConsoleViewWeight = consoleViewWeight.intValue();
            // For example a weight of 300 gives {700, 300}, while -1 or 1001 throws
            // IllegalArgumentException.
            if (customConsoleViewWeight < 0 || customConsoleViewWeight > 1000) {
                throw new IllegalArgumentException("Console view weight value must be between 0 and 1000.");
            }
            defaultSashWeights = new int[]{1000 - customConsoleViewWeight, customConsoleViewWeight};
        }
        return defaultSashWeights;
    }
}
