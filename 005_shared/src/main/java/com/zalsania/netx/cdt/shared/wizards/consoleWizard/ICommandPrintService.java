/*
 * Receives each command a print client runs, with its class, and each output line.
 */
package com.zalsania.netx.cdt.shared.wizards.consoleWizard;

import java.util.List;

public interface ICommandPrintService {
    void onCommand(List<String> command, Class<? extends ICommandPrintClient> callerClass);

    void onOutputLine(String line);
}
