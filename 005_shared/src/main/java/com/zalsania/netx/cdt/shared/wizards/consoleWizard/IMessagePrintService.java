package com.zalsania.netx.cdt.shared.wizards.consoleWizard;

/**
 * Allows a wizard to print a colored message,
 * which will show up in the console.
 */
public interface IMessagePrintService {
    /**
     * A null constant; calls on it throw NullPointerException, so callers must check for null.
     */
    public static final IMessagePrintService NULL = null;

    void printMessage(String message);
}
