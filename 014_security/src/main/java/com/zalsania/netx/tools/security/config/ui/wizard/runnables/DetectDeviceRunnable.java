/*
 * Identifies the chip attached to one interface through the flasher and keeps the result for
 * getDetectedDevice. The helper folder defaults to the flasher plugin's helper binaries directory
 * and can be replaced before run. On a flasher failure, the printed text depends on the exit value
 * and on whether a non-default folder was chosen. Every failure is still rethrown wrapped in
 * InvocationTargetException.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DetectDeviceRunnable extends BaseRunnableWithOutput {

    private final IFlasher flasher;
    private final DeviceInterface deviceInterface;
    private File secFolder;
    /**
     * Null until run completes a detection.
     */
    private Device detectedDevice;

    public DetectDeviceRunnable(IFlasher flasher, DeviceInterface deviceInterface, IMessagePrintService messageService) {
        super(DetectDeviceRunnable.class.getName(), messageService);
        this.flasher = flasher;
        this.deviceInterface = deviceInterface;
        this.secFolder = FlashPlugin.getDefault().getFlasherHelperBinariesDir();
    }

    public void secFolder(File secFolder) {
        this.secFolder = secFolder;
    }

    public Device getDetectedDevice() {
        return detectedDevice;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            printMessage(String.format("Identifying device for interface <i>%s</i>...", deviceInterface.getName()));
            monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);
            detectedDevice = flasher.detectDevice(deviceInterface, secFolder, monitor);
            printMessage(String.format("<ok>Done!</ok> Detected <i>%s</i> device.", detectedDevice.getChipType().getDisplayName()));
        } catch (FlasherException e) {
            // Exit value 2 gets the extra unsigned-binaries text only while the default helper
            // folder is in use; with any other folder the generic failure line is printed.
            if (e.getExitValue() == 2) {
                if (areSignedHelperBinaries()) {
                    printMessage("<err>Identifying device failed!</err> See console for more details.");
                } else {
                    printMessage("<err>Identifying device failed!</err>");
                    printMessage("<err>The selected helper binaries are not signed while the device is in secure boot mode.</err>");
                }
            } else {
                printMessage("<err>Identifying device failed!</err> See console for more details.");
            }
            throw new InvocationTargetException(e);
        } catch (IOException e) {
            printMessage("<err>Identifying device failed!</err> See console for more details.");
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Treats every folder other than the plugin's default one as holding signed binaries.
     * File.equals compares path names, so the same directory written another way also counts as
     * different.
     */
    private boolean areSignedHelperBinaries() {
        return !FlashPlugin.getDefault().getFlasherHelperBinariesDir().equals(secFolder);
    }
}
