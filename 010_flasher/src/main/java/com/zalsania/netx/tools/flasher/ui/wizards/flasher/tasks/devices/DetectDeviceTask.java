package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Task operation to detect a device for a target interface.
 * 
 */
public class DetectDeviceTask extends FlashWizardTask {
    
    
    /**
     * The device interface to detect.
     */
    private final DeviceInterface deviceInterface;
    
    /**
     * The sec folder of helper binary tools.
     */
    private final File secFolder;
    
    
    /**
     * The detected device.
     */
    private Device detectedDevice;

    
    /**
     * 
     * Creates a device detection operation with all the required parameters.
     * 
     * @param flasher Flasher instance to be used.
     * @param deviceInterface Device interface to detect device for.
     * @param secFolder Path of the folder that holds helper binary tools.
     * 
     */
    public DetectDeviceTask(
            IFlasher flasher,
            DeviceInterface deviceInterface,
            File secFolder) {
        super(flasher);
        
        // Identifier string; toString appends the interface in parentheses.
        setTaskName("detect_device");
        this.deviceInterface = deviceInterface;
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
    
    
    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // Stays null until execute returns; the result is whatever the flasher reports, null
        // included.
        detectedDevice = flasher.detectDevice(deviceInterface, secFolder, monitor);
    }
    
    
    /**
     * 
     * Returns the detected device. To be called after successful execution
     * of the task.
     * 
     * @return The detected device.
     * 
     */
    public Device getDetectedDevice() {
        // Null before execute has completed or if the flasher returned none.
        return detectedDevice;
    }
    
    
    @Override
    public String toString() {
        // Example: name "detect_device" with an interface printing as X gives "detect_device(X)".
        return super.toString() + String.format("(%s)", deviceInterface);
    }
    
}
