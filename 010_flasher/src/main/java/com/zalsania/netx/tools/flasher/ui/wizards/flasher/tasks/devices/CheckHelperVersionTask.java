package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.helperbinaries.HelperBinariesValidator;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Task that validates the versions of the helper binaries.
 */
public class CheckHelperVersionTask extends FlashWizardTask {


    /**
     * The path of the SEC folder.
     */
    private final File secFolder;
    
    /**
     * The helper binaries validator.
     */
    private final HelperBinariesValidator validator;
    
    
    /**
     * The status of the check execution.
     */
    private IStatus status = Status.OK_STATUS;
    
    
    /**
     * 
     * Creates a check task.
     * 
     * @param flasher Flasher instance to be used.
     * @param secFolder Directory where helper binaries are located.
     * 
     */
    public CheckHelperVersionTask(
            IFlasher flasher,
            File secFolder) {
        super(flasher);
        
        // The name is an identifier string, printed by the messages printer and passed to the
        // progress monitor.
        setTaskName("check_helper_version");
        this.secFolder = secFolder;
        
        // The validator is built on the flasher inherited from the base class, so it shares that
        // instance.
        this.validator = new HelperBinariesValidator(this.flasher);
    }
    
    
    /**
     * 
     * Returns the status of the check operation.
     * 
     * @return The execution status.
     * 
     */
    public IStatus getStatus() {
        return status;
    }
    
    
    /**
     * Validation problems come back as the status rather than an exception, so the runnable still
     * marks the task succeeded; callers must check getStatus.
     */
    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // Set the status from the validation result.
        status = validator.validate(secFolder, monitor);
    }
    
}
