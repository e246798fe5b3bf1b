/*
 * Base for the wizard's runnables. It keeps an id, which subclasses use as the progress task name,
 * and routes status text to a message service on the SWT display thread, so subclasses can report
 * from a background thread.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public abstract class BaseRunnableWithOutput implements IRunnableWithProgress {

    private final String runnableId;
    protected final IMessagePrintService messageService;

    public BaseRunnableWithOutput(String runnableId, IMessagePrintService messageService) {
        this.runnableId = runnableId;
        this.messageService = messageService;
    }

    @Override
    public abstract void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;

    protected void printMessage(String message) {
        // no output when the null message service is set
        if (messageService == IMessagePrintService.NULL) {
            return;
        }
        // asyncExec queues the print and returns at once, so the worker never waits for the UI;
        // the check above compares identity with the NULL sentinel only.
        Display.getDefault().asyncExec(() -> messageService.printMessage(message));
    }

    public String getRunnableId() {
        return runnableId;
    }
}
