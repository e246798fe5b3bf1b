package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Task operation that detects the flasher version.
 * 
 */
public class DetectFlasherVersionTask extends FlashWizardTask {
    
    
    /**
     * The flasher version string.
     */
    private String flasherVersion = "unknown";
    
    
    /**
     * 
     * Creates a task that is able to detect the flasher version string.
     * 
     * @param flasher The flasher instance.
     * 
     */
    public DetectFlasherVersionTask(IFlasher flasher) {
        super(flasher);
        
        setTaskName("detect_flasher_version");
        
        // Task is not cancelable.
        setCancelable(false);
    }

    
    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // A null version keeps the "unknown" default instead of overwriting it.
        String version = flasher.getVersion();
        if (version != null) {
            flasherVersion = version;
        }
    }

    
    /**
     * 
     * Returns the flasher version string. By default it returns 'unknown' in
     * case the task has failed to detect the flasher version.
     * 
     * @return The flasher version string.
     * 
     */
    public String getFlasherVersion() {
        return flasherVersion;
    }
    
    /**
     * 
     * Returns the flasher vendor.
     * 
     * @return The flasher vendor.
     * 
     */
    public IFlasher.FlasherVendor getFlasherVendor() {
        // Delegates straight to the flasher and needs no prior execute.
        return flasher.getFlasherVendor();
    }

}
