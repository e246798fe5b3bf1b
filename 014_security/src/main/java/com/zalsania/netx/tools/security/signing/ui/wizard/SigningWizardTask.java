/*
 * Base class for the signing wizard's work units. It holds the image-sign tool for subclasses, a
 * display name and a success flag, and its execute step does nothing until a subclass overrides
 * it.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard;

import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public class SigningWizardTask {

    protected final IHBootImageSign hbootImageSign;

    private String taskName;
    /**
     * Starts as false and changes only through setSucceeded.
     */
    private boolean succeeded;

    public SigningWizardTask(IHBootImageSign hbootImageSign) {
        this.hbootImageSign = hbootImageSign;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public void execute(IProgressMonitor monitor) throws IOException, HBootImageSignException {
        // Do nothing
    }

    @Override
    public String toString() {
        // Returns the name, which is null until setTaskName is called.
        return taskName;
    }

}
