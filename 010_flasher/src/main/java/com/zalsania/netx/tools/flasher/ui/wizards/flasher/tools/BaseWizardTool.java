package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tools;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.BaseWizardMessagesPrinter;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.controls.ProgressPart;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTaskRunnable;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

import org.eclipse.jface.operation.IRunnableContext;

/**
 * Provides basic functionalities to run wizard tasks.
 */
public class BaseWizardTool {

    private final BaseWizardMessagesPrinter<FlashWizardTask> messagesPrinter;
    private final Supplier<ProgressPart> progressPartSupplier;

    /**
     * Both collaborators are shared by every task run through this tool, so each run reports
     * through the same printer and progress source.
     */
    protected BaseWizardTool(BaseWizardMessagesPrinter<FlashWizardTask> messagesPrinter, Supplier<ProgressPart> progressPartSupplier) {
        this.messagesPrinter = messagesPrinter;
        this.progressPartSupplier = progressPartSupplier;
    }

    /**
     * Run the given flash wizard task.
     *
     * @param task      The flash wizard task to run.
     * @param runnable  The runnable context the task is run in.
     * @param blocking  Flag to block the GUI until the task was completed.
     */
    protected void runTask(FlashWizardTask task, IRunnableContext runnable, boolean blocking) throws InterruptedException, InvocationTargetException {
        // The first argument forks the task onto a separate thread; cancelation is offered only
        // when the task reports itself cancelable. Exceptions from the task surface through this
        // call as InvocationTargetException or InterruptedException.
        runnable.run(true, task.isCancelable(), new FlashWizardTaskRunnable(task, blocking, messagesPrinter, progressPartSupplier));
    }

}
