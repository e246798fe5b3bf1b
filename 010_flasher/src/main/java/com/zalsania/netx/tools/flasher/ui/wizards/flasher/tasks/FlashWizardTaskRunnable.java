package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.BaseWizardMessagesPrinter;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.controls.ProgressPart;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runnable class for FlashWizardTask instances.
 */
public class FlashWizardTaskRunnable implements IRunnableWithProgress {
    
    
    /**
     * The task executed by this operation.
     */
    private final FlashWizardTask task;
    
    /**
     * 
     * Flag that indicates whether the task execution operation is blocking
     * or not.
     * 
     */
    private final boolean blocking;
    
    /**
     * The wizard messages printer.
     */
    private final BaseWizardMessagesPrinter<FlashWizardTask> messagesPrinter;
    
    /**
     * The progress part supplier.
     */
    private final Supplier<ProgressPart> progressPartSupplier;
    
    
    /**
     * 
     * Creates a runnable operation for the task which receives the task
     * instance plus the flag to configure the way the task will be run.
     * 
     * @param task The task to be run by this operation.
     * @param blocking Blocking flag.
     * @param messagesPrinter The messages printer.
     * @param progressPartSupplier Progress part controls supplier.
     * 
     */
    public FlashWizardTaskRunnable(FlashWizardTask task,
            boolean blocking,
            BaseWizardMessagesPrinter<FlashWizardTask> messagesPrinter,
            Supplier<ProgressPart> progressPartSupplier) {
        this.task = task;
        this.blocking = blocking;
        this.messagesPrinter = messagesPrinter;
        this.progressPartSupplier = progressPartSupplier;
    }
    
    
    /**
     * 
     * Indicates whether this operation is blocking task execution or not.
     * See {@link #blocking} for more details.
     * 
     * @return Whether this operation is blocking task execution or not.
     * 
     */
    public boolean isBlocking() {
        return blocking;
    }
    
    /**
     * 
     * Returns the task executed by this operation.
     * 
     * @return The task.
     * 
     */
    public FlashWizardTask getTask() {
        return task;
    }
    
    
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            // Fetched on each run rather than at construction, so the supplier is read at
            // execution time.
            ProgressPart progressPart = progressPartSupplier.get();
            
            // Set cancel confirmation or not, depending on the task
            // definition.
            progressPart.setCancelConfirmation(task.isCancelConfirmRequired() ?
                    this::askForConfirmation :
                    null);
            
            // Total work is unknown because execute gives no step count; the monitor shows
            // indeterminate progress.
            monitor.beginTask(task.getTaskName(), IProgressMonitor.UNKNOWN);
            if (messagesPrinter != null) {
                // Printer calls go through asyncExec so they run on the display thread; this
                // method itself may run off it.
                asyncExec(() -> messagesPrinter.printTaskStarted(task));
            }
            task.execute(monitor);
            // Reached only when execute did not throw, so the success flag marks a completed run
            // and nothing else.
            task.setSucceeded(true);
            if (messagesPrinter != null) {
                asyncExec(() -> messagesPrinter.printTaskFinished(task));
            }
        }
        catch (OperationCanceledException ex) {
            if (messagesPrinter != null) {
                asyncExec(() -> messagesPrinter.printTaskCancelled(task));
            }
            throw ex;
        }
        catch (FlasherException ex) {
            asyncExec(() -> {
                if (messagesPrinter != null) {
                    messagesPrinter.printTaskFailed(task);
                }
            });
            // The flasher's own output is logged because only the exception, not that text,
            // reaches the caller.
            FlashPlugin.log(String.format("Flasher '%s' task failed. Flasher output:%n%s",
                    task.getTaskName(),
                    ex.getFlasherOutput()));
            // IRunnableWithProgress allows only InvocationTargetException or InterruptedException,
            // so checked failures are wrapped; the cause holds the original.
            throw new InvocationTargetException(ex);
        }
        catch (IOException ex) {
            asyncExec(() -> {
                if (messagesPrinter != null) {
                    messagesPrinter.printTaskFailed(task);
                }
            });
            throw new InvocationTargetException(ex);
        }
    }
    
    /**
     * 
     * Shows a dialog box to ask for confirmation to cancel the task.
     * 
     * @return {@code true} if the cancellation can continue, {@code false}
     * if it should be aborted.
     * 
     */
    private boolean askForConfirmation() {
        // Without a workbench shell no dialog can be shown, and cancellation then proceeds as if
        // confirmed.
        Shell shell = FlashPlugin.getDefault().getWorkbenchShell();
        if (shell != null) {
            MessageDialog dialog = new MessageDialog(
                    shell, 
                    "Cancel Operation", 
                    null, // accept the default window icon
                    "Are you sure you want to cancel this operation?", MessageDialog.QUESTION, 
                    new String[] { "Yes", "No" }, 
                    0); // yes is the default
            // Button index 0 is "Yes"; closing the dialog returns a different value and keeps the
            // task running.
            if (dialog.open() == 0) {
                return true;
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * 
     * Runs the given runnable asynchronously in the default display thread.
     * 
     * @param runnable The runnable to be asynchronously executed.
     * 
     */
    private void asyncExec(Runnable runnable) {
        // Display.getDefault may create a display when called from a thread with none; the
        // runnable is queued and not waited for.
        Display.getDefault().asyncExec(runnable);
    }
    
}
