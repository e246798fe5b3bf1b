/*
 * Debug command handler for restart: the base class forwards execution to the IRestartHandler of
 * the selected debug context.
 */
package com.zalsania.netx.cdt.debug.ui.commands;

import org.eclipse.debug.core.commands.IRestartHandler;
import org.eclipse.debug.ui.actions.DebugCommandHandler;

public class RestartCommandHandler extends DebugCommandHandler {

	/**
	 * Override command type
	 */
	@Override
	protected Class<IRestartHandler> getCommandType() {
		return IRestartHandler.class;
	}

}
