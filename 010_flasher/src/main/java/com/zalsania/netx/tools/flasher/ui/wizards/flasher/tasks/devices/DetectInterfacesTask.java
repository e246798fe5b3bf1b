package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Task operation implementation that implements detection of existing
 * interfaces.
 * 
 */
public class DetectInterfacesTask extends FlashWizardTask {
    
    
    /**
     * The list of detected interfaces.
     */
    private List<DeviceInterface> detectedInterfaces = Collections.emptyList();
    
    
    /**
     * 
     * Creates a task for detecting interfaces.
     * 
     * @param flasher Flasher instance.
     * 
     */
    public DetectInterfacesTask(IFlasher flasher) {
        super(flasher);
        
        setTaskName("detect_interfaces");
    }
    
    
    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // Replaced by the flasher's list as returned; that list may be null or mutable depending
        // on the flasher.
        detectedInterfaces = flasher.listInterfaces(monitor);
    }
    
    
    /**
     * 
     * Returns the detected interfaces.
     * 
     * @return The list of interfaces.
     * 
     */
    public List<DeviceInterface> getDetectedInterfaces() {
        return detectedInterfaces;
    }
    
}
