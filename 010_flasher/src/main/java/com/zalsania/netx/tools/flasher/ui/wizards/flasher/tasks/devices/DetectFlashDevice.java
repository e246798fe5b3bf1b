package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashDevice;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Task operation that detects the flash device within a given flash interface.
 */
public class DetectFlashDevice extends FlashWizardTask {
    
    
    /**
     * The device interface.
     */
    private final DeviceInterface deviceInterface;
    
    
    /**
     * The flash interface to detect.
     */
    private final FlashInterface flashInterface;

    
    /**
     * The detected flash device.
     */
    private FlashDevice flashDevice;

    
    /**
     * 
     * Creates the detect flash device operation.
     * 
     * @param flasher Flasher instance to be used.
     * @param deviceInterface The device interface where the device is connected.
     * @param flashInterface The interface where the flash device is connected to.
     * 
     */
    public DetectFlashDevice(
            IFlasher flasher,
            DeviceInterface deviceInterface, 
            FlashInterface flashInterface) {
        super(flasher);
        
        setTaskName("detect_flash_device");
        this.deviceInterface = deviceInterface;
        this.flashInterface = flashInterface;
    }
    
    
    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // Stays null until execute has completed, and keeps the flasher's result unchanged.
        flashDevice = flasher.detectFlashDevice(deviceInterface,
                flashInterface,
                monitor);
    }
    
    
    /**
     * 
     * Returns the flash interface (previously set when creating the operation).
     * 
     * @return The flash interface.
     * 
     */
    public FlashInterface getFlashInterface() {
        // Fixed at construction, so it is available before execute runs.
        return flashInterface;
    }

    /**
     * 
     * Returns the detected flash device.
     * 
     * @return The detected flash device.
     * 
     */
    public FlashDevice getFlashDevice() {
        return flashDevice;
    }

}
