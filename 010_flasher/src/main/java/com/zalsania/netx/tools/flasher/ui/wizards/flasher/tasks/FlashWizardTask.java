package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base class for FlashWizard task implementation.
 */
public class FlashWizardTask {
    
    
    /**
     * The flasher instance.
     */
    protected final IFlasher flasher;
    
    
    /**
     * 
     * Task name.
     * 
     */
    private String taskName;
    
    /**
     * 
     * Specify whether the task is cancelable.
     * <p>
     * By default, tasks are cancelable.
     * 
     */
    private boolean cancelable = true;
    
    /**
     * 
     * Specify whether the task requires confirmation to be canceled. This flag
     * is applicable only to cancelable tasks. If set to {@code true} then user
     * confirmation is required in order to cancel the task.
     * <p>
     * By default it is {@code false}.
     * 
     */
    private boolean cancelConfirmRequired = false;
    
    /**
     * 
     * Flag that indicate whether the task has previously executed and succeeded
     * or not.
     * <p>
     * By default it is {@code false}.
     * 
     */
    private boolean succeeded = false;
    
    
    
    /**
     * 
     * Constructor that receives only the flasher instance.
     * 
     * @param flasher Flasher instance.
     * 
     */
    public FlashWizardTask(IFlasher flasher) {
        // The flasher is stored as given and never replaced, so every subclass issues its commands
        // through this one instance.
        this.flasher = flasher;
    }
    

    
    /**
     * 
     * Returns the task name.
     * 
     * @return The task name string identification
     * 
     */
    public String getTaskName() {
        // May be null until a subclass calls setTaskName; toString and the progress monitor both
        // pass this value on unchanged.
        return taskName;
    }
    
    /**
     * 
     * Sets the task name.
     * 
     * @param taskName The task name string identification.
     * 
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
    
    
    /**
     * 
     * Returns whether the task is cancelable or not.
     * 
     * @return Whether the task is cancelable or not.
     * 
     */
    public boolean isCancelable() {
        // Only reported here; this class never checks the flag itself, so honouring it is up to
        // whoever drives the task.
        return cancelable;
    }
    
    /**
     * 
     * Sets if the task can be canceled or not.
     * 
     * @param cancelable Cancelable or not.
     * 
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
    
    
    /**
     * 
     * Returns if the task requires confirmation to cancel it.
     * <p>
     * Note this flag applies only to cancelable tasks. In other words, if the
     * task can be canceled, cancel confirmation is or not required.
     * 
     * @return Whether it requires cancel confirmation or not.
     * 
     */
    public boolean isCancelConfirmRequired() {
        // Read by FlashWizardTaskRunnable to decide whether a confirmation dialog is attached to
        // the progress part.
        return cancelConfirmRequired;
    }

    /**
     * 
     * Sets if the task requires cancel confirmation or not.
     * <p>
     * Note this is applicable only to cancelable task. In other words, if the
     * task can be canceled, then this sets if cancel confirmation is or not
     * required.
     * 
     * @param cancelConfirmRequired Cancel confirmation required or not.
     * 
     */
    public void setCancelConfirmRequired(boolean cancelConfirmRequired) {
        this.cancelConfirmRequired = cancelConfirmRequired;
    }

    /**
     * 
     * Returns {@code true} if the task has already executed and succeeded.
     * Otherwise, returns {@code false}.
     * 
     * @return {@code true} if the task has already been successfully executed,
     * {@code false} otherwise.
     * 
     */
    public boolean hasSucceeded() {
        // Stays true once set unless someone resets it, so a task object reused for a second run
        // still reports the earlier success until then.
        return succeeded;
    }
    
    /**
     * 
     * Sets the task success flag. This flag indicates whether the task has
     * succeeded or not.
     * 
     * @param succeeded The success flag state.
     * 
     */
    public void setSucceeded(boolean succeeded) {
        // FlashWizardTaskRunnable sets this to true only after execute returns normally; failures
        // and cancellations leave the previous value.
        this.succeeded = succeeded;
    }
    
    
    /**
     * 
     * Inspects whether the task can be executed or not.
     * <p>
     * By default, returns {@code true}. FlashWizardTask subclasses may
     * override this method to supply with any required validation.
     * 
     * @return Whether the task can be executed or not.
     * 
     */
    public boolean canExecute() {
        // The base check always allows execution; it is consulted by callers, not by execute.
        return true;
    }
    
    /**
     * 
     * Executes the task. Task subclasses must override this method in order to
     * define their inner logic. By default, it does nothing.
     * 
     * @param monitor The progress monitor.
     * 
     * @throws FlasherException If there was any flasher process failure.
     * @throws IOException If there was any input/output related failure.
     * 
     */
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // Do nothing.
    }
    
    
    /**
     * Returns the bare task name, which is null if none was set; subclasses may append details
     * such as the interface.
     */
    @Override
    public String toString() {
        return taskName;
    }
    
}
