package com.zalsania.netx.tools.jlink;

import com.zalsania.netx.cdt.shared.exec.console.INetXConsoleClient;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runner for the JLink executable; it also acts as a command print client and a netX console
 * client, so callers can route its output through the shared console.
 */
public interface IJLinkRunner extends ICommandPrintClient, INetXConsoleClient {

    /**
     * Returns the JLink Version string.
     */
    String getVersion() throws IOException, JLinkRunnerException;

    /**
     * Executes j-link commands
     *
     * @param listCmds Commands to execute
     * @param monitor  Progress monitor, or null
     * @return JLink output
     * @throws IOException
     * @throws JLinkRunnerException
     */
    String execJLinkCommands(List<String> listCmds, IProgressMonitor monitor) throws IOException, JLinkRunnerException;


    /**
     * Executes JLink commands.
     *
     * @param listCmds            Commands to execute
     * @param stopOnError         Whether JLink stops at the first failing command (ExitOnError 1)
     * @param monitor             Progress monitor, or null
     * @return JLink output
     * @throws IOException
     * @throws JLinkRunnerException
     */
    String execJLinkCommands(List<String> listCmds, boolean stopOnError, IProgressMonitor monitor)
            throws IOException, JLinkRunnerException;
}
