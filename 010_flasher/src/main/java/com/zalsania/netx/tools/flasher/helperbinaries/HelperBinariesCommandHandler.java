/*
 * Eclipse command handler that opens the helper binaries manager dialog on the active shell; the
 * handler returns null, so the command produces no result value.
 */
package com.zalsania.netx.tools.flasher.helperbinaries;

import com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields.HelperBinariesDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 *	Opens the {@link HelperBinariesDialog Helper Binaries Manager}.
 */
public class HelperBinariesCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		HelperBinariesDialog dialog = new HelperBinariesDialog(Display.getDefault().getActiveShell());
		dialog.open();
		return null;
	}

}
