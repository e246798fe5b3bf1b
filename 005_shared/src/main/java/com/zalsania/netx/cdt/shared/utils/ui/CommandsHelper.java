package com.zalsania.netx.cdt.shared.utils.ui;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class CommandsHelper {

	/**
	 * Refreshes (updates) the given state in all Commands and all contributions registered for this State.
	 * - Refresh is needed to toggle states w/o executing the command itself  
	 * (e.g., state of a command-checkbox in a menu).
	 * @param commandId  Id of the Command to refresh.
	 */
	public static void refreshCommand(String commandId) {
		// Needs an active workbench window; with none, as off the UI thread, the window is null
		// and this throws.
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		final ICommandService commandService = window
				.getService(ICommandService.class);
		// With no command service, the refresh is skipped silently.
		if (commandService != null) {
			commandService.refreshElements(commandId, null);
		}
	}
	
	/**
	 * Executes a new Command with parameters for an active Workbench.
	 * 
	 * @param commandId  Id of the command to execute.
	 * @param paramId  Id of the parameter, may be null.
	 * @param paramValue  Value of the parameter.
	 * 
	 * @throws CommandException when execution failed.
	 */
	 public static void executeCommand(String commandId, String paramId, String paramValue) throws CommandException {
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		final ICommandService commandService = window.getService(ICommandService.class);
		final IHandlerService handlerService = window.getService(IHandlerService.class);
		Command command = commandService.getCommand(commandId);
		// A null parameter array runs the command with no parameters.
		Parameterization[] parameters = null;
		if (paramId != null) {
			// An unknown paramId gives a null parameter, which is then wrapped as it is.
			IParameter param = command.getParameter(paramId);
			parameters = new Parameterization[1];
			parameters[0] = new Parameterization(param,paramValue);

		}
		ParameterizedCommand pCmd = new ParameterizedCommand(command, parameters);
		handlerService.executeCommand(pCmd, null);
	 }
}
