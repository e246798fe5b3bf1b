package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices;

import com.zalsania.netx.tools.fdl.FDLPlugin;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Task that implements detecting the FDL structure of a device operation.
 */
public class DetectFDLTask extends FlashWizardTask {
    
    
    /**
     * The device interface.
     */
    private final DeviceInterface deviceInterface;
    
    /**
     * The Device whose FDL is going to get detected.
     */
    private final Device detectedDevice;
    
    /**
     * The sec folder of helper binary tools.
     */
    private final File secFolder;
    

    /**
     * The detected FDL device label.
     */
    private DeviceLabel fdl;
    
    
    /**
     * 
     * Creates a task for detecting FDL for a device.
     * 
     * @param flasher Flasher instance to be used.
     * @param deviceInterface The device interface where the device is connected.
     * @param detectedDevice Device whose FDL is going to get detected.
     * @param secFolder Path of the folder that holds helper binary tools.
     * 
     */
    public DetectFDLTask(
            IFlasher flasher,
            DeviceInterface deviceInterface,
            Device detectedDevice,
            File secFolder) {
        super(flasher);
        
        setTaskName("detect_fdl");
        this.deviceInterface = deviceInterface;
        this.detectedDevice = detectedDevice;
        this.secFolder = secFolder;
    }
    
    
    /**
     * 
     * Returns the device interface.
     * 
     * @return The device interface.
     * 
     */
    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }
    
    
    /**
     * 
     * Returns the device.
     * 
     * @return The device.
     * 
     */
    public Device getDetectedDevice() {
        return detectedDevice;
    }
    
    
    /**
     * The device must define a flash area named "FDL"; its offset and size decide exactly which
     * bytes are read.
     */
    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        
        FlashArea fdlArea = detectedDevice.getFlashArea("FDL");
        // Thrown as an unchecked exception, so the runnable neither wraps it nor prints a failure
        // message.
        if (fdlArea == null) {
            // This should never happen here but just in case.
            throw new RuntimeException("FDL flash area definition is missing.");
        }
        
        FlashInterface flashInterface = fdlArea.getFlashInterface();
        long fdlOffset = fdlArea.getOffset();
        long fdlSize = fdlArea.getSize();
        File tempFile = null;
        try {
            // The chip type name prefixes the temp file, which lives in the plugin state location;
            // createTempFile needs a prefix of at least three characters.
            tempFile = File.createTempFile(detectedDevice.getChipType().getName(),
                    ".fdl",
                    FlashPlugin.getDefault().getStateLocation().toFile());
            // The FDL region is copied from the device into the temp file, and that file is then
            // parsed.
            flasher.read(deviceInterface,
                    flashInterface,
                    tempFile,
                    fdlOffset,
                    fdlSize,
                    secFolder,
                    monitor);
            // If read or parse throws, fdl keeps its previous value, which is null on a first run.
            fdl = FDLPlugin.getDefault().readFDL(tempFile);
        }
        finally {
            // The file is removed on both success and failure; a failed delete is only logged so
            // the original exception or result still stands.
            if (tempFile != null && !tempFile.delete()) {
                FlashPlugin.log("Could not delete the FDL temporary file.");
            }
        }
    }
    
    
    /**
     * 
     * Returns the previously detected FDL.
     * 
     * @return FDL.
     * 
     */
    public DeviceLabel getFDL() {
        return fdl;
    }

}
