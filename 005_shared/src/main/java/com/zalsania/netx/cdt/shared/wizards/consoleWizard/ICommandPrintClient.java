/*
 * A console add-on bound to a print service, supplying regex patterns for error and info coloring.
 */
package com.zalsania.netx.cdt.shared.wizards.consoleWizard;

import java.util.regex.Pattern;

public interface ICommandPrintClient {
    void setCommandPrintService(ICommandPrintService commandPrintService);

    Pattern[] getErrorColorPattern();

    Pattern[] getInfoColorPattern();
}
