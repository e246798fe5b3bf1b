/*
 * Reads the device's secure boot mode through the flasher, retrying once after a device reset when
 * the mode comes back unknown. secFolder is used only by that reset. The result is read with
 * getMode after run; it is null until a detection succeeds or the fallback applies.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DetectSecureBootModeRunnable extends BaseRunnableWithOutput {

    private final IFlasher flasher;
    private final DeviceInterface deviceInterface;
    private final File secFolder;
    private IFlasher.SecureBootMode secureBootMode;

    public DetectSecureBootModeRunnable(IFlasher flasher, DeviceInterface deviceInterface, File secFolder, IMessagePrintService messageService) {
        super(DetectSecureBootModeRunnable.class.getName(), messageService);
        this.flasher = flasher;
        this.deviceInterface = deviceInterface;
        this.secFolder = secFolder;
    }

    public IFlasher.SecureBootMode getMode() {
        return secureBootMode;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            printMessage("Detecting secure boot mode...");
            monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);
            secureBootMode = flasher.detectSecureBootMode(deviceInterface, monitor);
        } catch (FlasherException e) {
            // Only the unknown exit value triggers a retry; any other flasher exit value fails.
            if (e.getExitValue() == IFlasher.SecureBootMode.SECURE_BOOT_UNKNOWN.getValue()) {
                try {
                    // The reset uses the helper binaries in secFolder, then detection runs a
                    // second time; a success here replaces the failed first attempt.
                    flasher.reset(deviceInterface, secFolder, monitor);
                    secureBootMode = flasher.detectSecureBootMode(deviceInterface, monitor);
                } catch (FlasherException ex) {
                    // A second unknown result is not an error: the mode is set to
                    // SECURE_BOOT_DISABLED and run returns normally. Any other exit value fails
                    // with the retry's exception.
                    if (ex.getExitValue() != IFlasher.SecureBootMode.SECURE_BOOT_UNKNOWN.getValue()) {
                        printMessage("<err>Detecting secure boot mode failed.</err> See console for more details.");
                        throw new InvocationTargetException(ex);
                    } else {
                        secureBootMode = IFlasher.SecureBootMode.SECURE_BOOT_DISABLED;
                    }
                } catch (IOException ex) {
                    printMessage("<err>Detecting secure boot mode failed.</err> See console for more details.");
                    throw new InvocationTargetException(ex);
                }
            } else {
                printMessage("<err>Detecting secure boot mode failed.</err> See console for more details.");
                throw new InvocationTargetException(e);
            }
        } catch (IOException e) {
            printMessage("<err>Detecting secure boot mode failed.</err> See console for more details.");
            throw new InvocationTargetException(e);
        }
    }
}
