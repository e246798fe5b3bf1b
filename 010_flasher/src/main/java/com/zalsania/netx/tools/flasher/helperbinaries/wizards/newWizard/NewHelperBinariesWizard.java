/*
 * Collects a target folder, a display name and signing settings through a single page, then signs
 * helper binaries into that folder when the wizard finishes. The wizard and its page share one
 * bean: the page writes the user's input into it, and performFinish reads it to build the signing
 * bindings and start SignHelperBinariesRunnable. On success the result is exposed through
 * getHelperBinaries; after a failure or a cancel that field stays null, yet the dialog still
 * closes.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.wizards.newWizard;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.helperbinaries.model.ChipType;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.runnables.SignHelperBinariesRunnable;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HexFormat;

import org.eclipse.jface.wizard.Wizard;

/**
 * The wizard for creating a collection of signed helper binaries.
 */
public class NewHelperBinariesWizard extends Wizard {

    /**
     * A reference to the hboot-image-sign component.
     */
    private final IHBootImageSign hbootImageSign;
    /**
     * The wizard bean.
     */
    private final NewHelperBinariesWizardBean bean;
    /**
     * The location of the default helper binaries collection.
     */
    private final File defaultHelperBinariesLocation;
    /**
     * The wizard page.
     */
    private final NewHelperBinariesWizardPage page;
    /**
     * The {@link HelperBinaries} object is the output of this wizard.
     */
    private HelperBinaries helperBinaries;

    public NewHelperBinariesWizard(IHBootImageSign hbootImageSign, File defaultHelperBinariesLocation) {

        this.setWindowTitle("New Collection");
        this.setHelpAvailable(false);
        // Needed because performFinish runs the signing through getContainer().run, which reports
        // progress in the dialog's monitor area.
        this.setNeedsProgressMonitor(true);
        this.hbootImageSign = hbootImageSign;
        this.defaultHelperBinariesLocation = defaultHelperBinariesLocation;

        bean = new NewHelperBinariesWizardBean();
        // The page gets the same bean instance, so whatever the page binds is exactly what
        // performFinish reads.
        page = new NewHelperBinariesWizardPage(bean);
    }

    public HelperBinaries getHelperBinaries() {
        return helperBinaries;
    }

    @Override
    public boolean performFinish() {
        try {
            // Each byte array becomes lowercase hex with no separators; for example, bytes 0x0A
            // and 0xFF give "0aff".
            Bindings bindings = new Bindings(HexFormat.of().formatHex(bean.getSignatureBean().getAnchor()), HexFormat.of().formatHex(bean.getSignatureBean().getUniqueID()), HexFormat.of().formatHex(bean.getSignatureBean().getAnchorMask()), HexFormat.of().formatHex(bean.getSignatureBean().getUniqueIDMask()));
            // Runs forked and cancelable, and blocks until the runnable ends. A failure inside the
            // runnable arrives wrapped in InvocationTargetException, so the lines below run only
            // when signing completed.
            getContainer().run(true, true, new SignHelperBinariesRunnable(hbootImageSign, defaultHelperBinariesLocation, new File(bean.getLocation()), bean.getSignatureBean().getKeyFile(), bindings, bean.getSignatureBean().getNetXType()));
            // An empty or missing name falls back to the folder's last path element; for example,
            // location "C:\keys\out" gives the name "out".
            if(bean.getName() == null || bean.getName().isEmpty()) {
                bean.setName(new File(bean.getLocation()).getName());
            }
            helperBinaries = new HelperBinaries(bean.getName(), bean.getLocation(), ChipType.NETX90);
        } catch (InvocationTargetException ex) {
            FlashPlugin.log("Creating a collection of signed helper binaries failed", ex.getCause());
            FlashPlugin.showErrorDialogWithDetails(getShell(), "An error occurred while creating a collection of signed helper binaries.", ex);
        } catch (InterruptedException e) {
            // ignore
        }

        // Returns true on every path, so getHelperBinaries stays null after a failed or cancelled
        // run.
        return true;
    }

    @Override
    public void addPages() {
        addPage(page);
    }
}
