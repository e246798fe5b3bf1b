package com.zalsania.netx.cdt.ui.commands;

import com.zalsania.netx.cdt.shared.variables.Variables;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.IValueVariableListener;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Handler for changing the build type.
 */
public class BuildTypeOptionClickHandler extends AbstractHandler
{
	private static final String COMMAND_ID = "com.zalsania.netx.cdt.ui.BuildType.BuildTypeOption";

	/**
	 * Each handler instance registers its own listener and never removes it, so every instance
	 * keeps updating the command state.
	 */
	public BuildTypeOptionClickHandler()
	{
		// Add listener on global variables to always update the command radio state, for example, when the build type has been changed
		// in any other place than this command.
		VariablesPlugin.getDefault().getStringVariableManager().addValueVariableListener(new IValueVariableListener() {

			@Override
			public void variablesAdded(IValueVariable[] variables) {}

			@Override
			public void variablesRemoved(IValueVariable[] variables) {}

			@Override
			public void variablesChanged(IValueVariable[] variables)
			{
				// Get command to radio check
				IServiceLocator serviceLocator = PlatformUI.getWorkbench();
				ICommandService commandService = serviceLocator.getService(ICommandService.class);
				// Resolved on each change so the radio state follows the variable even when it was
				// edited outside this command.
				final Command commandBuildTypeOption = commandService.getCommand(COMMAND_ID);

				// Find build type variable
				final IValueVariable buildTypeVar = findVariableByName(variables, "build_type");

				if (buildTypeVar == null)
					return;

				try
				{
					// Update state of command which will take care of the check mark
					HandlerUtil.updateRadioState(commandBuildTypeOption, buildTypeVar.getValue());
				}
				catch (ExecutionException ex)
				{
					// A failed radio update only logs a warning; the variable value itself is
					// already changed.
					Logger.getLogger(BuildTypeOptionClickHandler.class.getName()).log(Level.WARNING,
							"Could not update build type command state.", ex);
				}
			}

			/**
			 * Finds a variable by name in a list.
			 *
			 * @param variables
			 *            List of variables in which to find the variable.
			 * @param name
			 *            Name of variable to find.
			 * @return Variable found or null, if not found.
			 */
			private IValueVariable findVariableByName(IValueVariable[] variables, String name)
			{
				for (IValueVariable variable : variables)
				{
					// Names compare exactly and case-sensitively; the first match wins.
					if (variable.getName().equals(name))
						return variable;
				}
				return null;
			}
		});
	}

	/**
	 * Returns early when the clicked option is already selected, so the variable is not rewritten
	 * and no change events fire.
	 */
	@Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
		// Ignore already selected commands
		if (HandlerUtil.matchesRadioState(event))
			return null;

		// Get selected build type
		String currentState = event.getParameter("org.eclipse.ui.commands.radioStateParameter");

		// Save state
		Variables.set("build_type", currentState);

		// Update state of command which will take care of the radio button
		HandlerUtil.updateRadioState(event.getCommand(), currentState);

	    // Order matters: the variable is saved before the radio state is updated, and the listener
	    // then sees the same value.
	    return null;
    }
}
