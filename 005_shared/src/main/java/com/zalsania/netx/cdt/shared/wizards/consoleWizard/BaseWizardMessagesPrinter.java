/*
 * Prints console messages for a wizard's tasks, one line for each start, finish, failure or
 * cancellation. Subclasses fill the three FunctionMaps in initMessages, keyed by the concrete
 * class of a task, with functions that build the text. Each print call looks up the function for
 * the task's class and sends the text to the wizard's message print service. When no function
 * matches, finish and failure fall back to fixed texts, a start prints nothing, and a cancellation
 * always prints the same text.
 */
package com.zalsania.netx.cdt.shared.wizards.consoleWizard;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class BaseWizardMessagesPrinter<TTask> {
    private final IConsoleWizard consoleWizard;

    protected final FunctionMap<TTask, String> taskStartedMessages = new FunctionMap<>();
    protected final FunctionMap<TTask, String> taskFinishedMessages = new FunctionMap<>();
    protected final FunctionMap<TTask, String> taskFailedMessages = new FunctionMap<>();

    public BaseWizardMessagesPrinter(IConsoleWizard consoleWizard) {
        this.consoleWizard = consoleWizard;
        // Runs inside the superclass constructor, so field initializers of a subclass have not yet
        // run when initMessages fills the maps.
        initMessages();
    }

    public void printTaskStarted(TTask task) {
        printMessage(taskStartedMessages.getResult(task));
    }

    public void printTaskFinished(TTask task) {
        String message = taskFinishedMessages.getResult(task);
        // No finished function for this task class, so a fixed success text is printed instead of
        // nothing.
        if (message == null) {
            message = "<ok>Done!</ok>";
        }
        printMessage(message);
    }

    public void printTaskFailed(TTask task) {
        String message = taskFailedMessages.getResult(task);
        if (message == null) {
            message = "<err>Failed!</err> See console for more details.";
        }
        printMessage(message);
    }

    public void printTaskCancelled(TTask task) {
        printMessage("Cancelled.");
    }

    protected abstract void initMessages();

    private void printMessage(String message) {
        // A null message is dropped silently; for a started task this is how an unmapped class
        // ends up with no output.
        if (message == null) {
            return;
        }
        this.consoleWizard.getMessagePrintService().printMessage(message);
    }

    /**
     * Maps an input type to a function that builds a result; a second add for the same type
     * replaces the first.
     */
    protected static class FunctionMap<S, R> {
        private final Map<Class<? extends S>, Function<? extends S, R>> functions = new HashMap<>();

        public <T extends S> void add(Class<T> inputType, Function<T, R> function) {
            this.functions.put(inputType, function);
        }

        public R getResult(S input) {
            // Lookup uses the exact runtime class, so a function added for a supertype or
            // interface never matches a subclass instance and null is returned; a null input
            // throws.
            if (!this.functions.containsKey(input.getClass())) {
                return null;
            }
            Function<S, R> function = (Function<S, R>)this.functions.get(input.getClass());
            return function.apply(input);
        }
    }
}
