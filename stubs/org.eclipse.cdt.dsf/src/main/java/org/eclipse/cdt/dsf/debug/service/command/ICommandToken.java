/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.debug.service.command;

public interface ICommandToken {
    ICommand<? extends ICommandResult> getCommand();
}
