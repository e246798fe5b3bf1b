/*
 * Writes a compiled USIP file to a device through the flasher, as one progress-reporting step of
 * the security wizard. The constructor fixes the flasher, interface and file, and points both
 * helper folders at the flasher plugin's helper binaries directory. The setters, called before
 * run, can replace those folders and turn on the no-verify and KEK options. run prints a start
 * line, opens an indeterminate task and hands every setting to IFlasher.usip in one call, then
 * prints success or failure.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ApplyUSIPRunnable extends BaseRunnableWithOutput {

    private final IFlasher flasher;
    private final DeviceInterface deviceInterface;
    private final File usipFile;
    private File secFolder;
    private File resetFolder;
    private final boolean verifySignature;
    private boolean noVerify;
    private boolean kekCommand;
    
    public ApplyUSIPRunnable(IFlasher flasher, DeviceInterface deviceInterface, File usipFile, IMessagePrintService messageService) {
        super(ApplyUSIPRunnable.class.getName(), messageService);
        this.flasher = flasher;
        this.deviceInterface = deviceInterface;
        this.usipFile = usipFile;
        this.secFolder = FlashPlugin.getDefault().getFlasherHelperBinariesDir();
        this.resetFolder = FlashPlugin.getDefault().getFlasherHelperBinariesDir();
        // Signature verification has no setter, so usip receives false for it from this class.
        this.verifySignature = false;
        this.noVerify = false;
        this.kekCommand = false;
    }

    public void secFolder(File secFolder) {
        this.secFolder = secFolder;
    }
    
    public void resetFolder(File resetFolder) {
        this.resetFolder = resetFolder;
    }
    
    public void noVerify(boolean noVerify) {
        this.noVerify = noVerify;
    }

    public void setKekCommand(boolean kekCommand) {
        this.kekCommand = kekCommand;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            printMessage("Applying security settings...");
            monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);
            flasher.usip(kekCommand, deviceInterface, usipFile, verifySignature, noVerify, secFolder, resetFolder, monitor);
            printMessage("<ok>Done!</ok> Security settings were applied successfully.");
        } catch (FlasherException | IOException e) {
            printMessage("<err>Applying security settings failed!</err> See console for more details.");
            // Flasher and I/O errors are both wrapped so that the IRunnableWithProgress caller
            // gets the cause from InvocationTargetException once the error line has been queued.
            throw new InvocationTargetException(e);
        }
    }
}
