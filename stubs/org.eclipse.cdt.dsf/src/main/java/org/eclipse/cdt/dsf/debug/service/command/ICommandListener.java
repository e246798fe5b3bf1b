/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.debug.service.command;

public interface ICommandListener {
    void commandQueued(ICommandToken token);

    void commandSent(ICommandToken token);

    void commandRemoved(ICommandToken token);

    void commandDone(ICommandToken token, ICommandResult result);
}
