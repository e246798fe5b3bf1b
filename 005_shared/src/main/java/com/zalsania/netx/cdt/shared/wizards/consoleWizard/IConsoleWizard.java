package com.zalsania.netx.cdt.shared.wizards.consoleWizard;

import java.util.regex.Pattern;

import org.eclipse.jface.wizard.IWizard;

public interface IConsoleWizard extends IWizard {
    /**
     * Matches every command, so by default all of them are exported.
     */
    public static final Pattern DEFAULT_SCRIPT_EXPORT_COMMAND_FILTER = Pattern.compile(".*");

    /**
     * Command print clients are used by the console to provide additional functions,
     * like coloring and script export.
     * They are associated with the console during wizard execution.
     */
    ICommandPrintClient[] getPrintClients();

    /**
     * Returns the tool directory for the given command print client.
     */
    String getToolDirectory(Class<? extends ICommandPrintClient> clientClass);

    /**
     * Returns the service used to print messages.
     */
    IMessagePrintService getMessagePrintService();

    /**
     * Whether to show the script export option in the context menu.
     */
    boolean isScriptExportMenuEnabled();

    /**
     * Only commands matching the pattern returned here will be exported on script export.
     * See {@link #isScriptExportMenuEnabled()}
     */
    Pattern getScriptExportCommandFilter();

    /**
     * Whether to show the console view as part of the wizard.
     */
    boolean isConsoleViewVisible();

    /**
     * Whether to show information, success and error messages.
     */
    boolean isMessagesViewVisible();
}
