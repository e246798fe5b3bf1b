/*
 * Re-signs helper binaries into an existing collection's folder, keeping that collection's name
 * and location. The constructor copies both from the given HelperBinaries into a bean shared with
 * the page, which shows them read-only and lets the user choose only signing settings. On finish,
 * any existing netX 90 subfolder is moved into a fresh temp directory and signing runs in the
 * wizard container. The finally block then discards the backup on success, or puts it back after
 * any failure or cancel.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.wizards.updateWizard;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.helperbinaries.model.ChipType;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.runnables.SignHelperBinariesRunnable;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HexFormat;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.wizard.Wizard;

public class UpdateHelperBinariesWizard extends Wizard {

    /**
     * A reference to the hboot-image-sign component.
     */
    private final IHBootImageSign hbootImageSign;
    /**
     * The wizard bean.
     */
    private final UpdateHelperBinariesWizardBean bean;
    /**
     * The location of the default helper binaries collection.
     */
    private final File defaultHelperBinariesLocation;
    /**
     * The wizard page.
     */
    private final UpdateHelperBinariesWizardPage page;
    /**
     * The {@link HelperBinaries} object is the output of this wizard.
     */
    private HelperBinaries helperBinaries;

    public UpdateHelperBinariesWizard(IHBootImageSign hbootImageSign, HelperBinaries helperBinaries, File defaultHelperBinariesLocation) {

        this.setWindowTitle("Update Collection");
        this.setHelpAvailable(false);
        this.setNeedsProgressMonitor(true);
        this.hbootImageSign = hbootImageSign;
        this.defaultHelperBinariesLocation = defaultHelperBinariesLocation;

        bean = new UpdateHelperBinariesWizardBean();
        // Filled before the page is created, because the page copies these values into its text
        // fields in createControl.
        bean.setName(helperBinaries.getName());
        bean.setLocation(helperBinaries.getLocation());

        page = new UpdateHelperBinariesWizardPage(bean);
    }

    public HelperBinaries getHelperBinaries() {
        return helperBinaries;
    }

    /**
     * The existing netX 90 subfolder is moved aside before signing starts and put back if signing
     * fails or is cancelled. Always returns true, so the
     * dialog closes and getHelperBinaries may return null.
     */
    @Override
    public boolean performFinish() {
        // The netX 90 subfolder below the collection location; it is both what gets backed up and
        // what is deleted again if signing does not complete.
        File signedFolder = Paths.get(bean.getLocation(), ChipType.NETX90.getValue()).toFile();
        File backupFolder = null;
        boolean signed = false;
        try {
            // Moving the old files aside first means the new signed files are not mixed with earlier ones. An
            // IOException here skips the signing completely.
            if (signedFolder.exists()) {
                // Each call gets its own temp directory, and the backup keeps the subfolder's name
                // inside it, so the finally block can remove the whole temp parent in one call.
                File backup = new File(Files.createTempDirectory("helperbinaries").toFile(), signedFolder.getName());
                FileUtils.moveDirectory(signedFolder, backup);
                // Assigned only after the move succeeds, so the finally block restores only when a
                // backup really exists.
                backupFolder = backup;
            }
            Bindings bindings = new Bindings(HexFormat.of().formatHex(bean.getSignatureBean().getAnchor()), HexFormat.of().formatHex(bean.getSignatureBean().getUniqueID()), HexFormat.of().formatHex(bean.getSignatureBean().getAnchorMask()), HexFormat.of().formatHex(bean.getSignatureBean().getUniqueIDMask()));
            // A failure inside the runnable arrives as InvocationTargetException and a cancel as
            // InterruptedException. Either one skips the next line, so signed stays false.
            getContainer().run(true, true, new SignHelperBinariesRunnable(hbootImageSign, defaultHelperBinariesLocation, new File(bean.getLocation()), bean.getSignatureBean().getKeyFile(), bindings, bean.getSignatureBean().getNetXType()));
            signed = true;
            helperBinaries = new HelperBinaries(bean.getName(), bean.getLocation(), ChipType.NETX90);
        } catch (IOException ex) {
            FlashPlugin.log("Updating collection of signed helper binaries failed", ex);
            FlashPlugin.showErrorDialogWithDetails(getShell(), "An error occurred while updating a folder with signed helper binaries.", ex);
        } catch (InvocationTargetException ex) {
            FlashPlugin.log("Updating collection of signed helper binaries failed", ex.getCause());
            FlashPlugin.showErrorDialogWithDetails(getShell(), "An error occurred while updating a collection of signed helper binaries.", ex);
        } catch (InterruptedException e) {
            // ignore
        } finally {
            if (backupFolder != null) {
                try {
                    if (!signed) {
                        // Any partial output left by signing is removed before the old folder is
                        // moved back in; for example, cancelling mid-run deletes the half-written
                        // subfolder and restores the previous one.
                        FileUtils.deleteDirectory(signedFolder);
                        FileUtils.moveDirectory(backupFolder, signedFolder);
                    }
                    // Runs on success too, discarding the old files; after a restore the temp
                    // parent is already empty.
                    FileUtils.deleteDirectory(backupFolder.getParentFile());
                } catch (IOException ex) {
                    // A failed restore is only logged and no dialog is shown.
                    FlashPlugin.log("Restoring collection of signed helper binaries failed", ex);
                }
            }
        }

        return true;
    }

    @Override
    public void addPages() {

        addPage(page);

    }
}
