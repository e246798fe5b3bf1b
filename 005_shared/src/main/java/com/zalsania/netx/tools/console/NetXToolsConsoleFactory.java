package com.zalsania.netx.tools.console;

import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;

/**
 * Hands out the one tools console of the Console view, adding it there when it is missing; as a
 * console factory it opens that console from the Console view.
 */
public class NetXToolsConsoleFactory implements IConsoleFactory {

	/**
	 * Synchronized so that two callers cannot both miss the tools console and each add one. Any
	 * console added by an earlier call is found again by the instanceof scan.
	 */
	public static synchronized INetXConsole getConsole() {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		for (IConsole existing : manager.getConsoles()) {
			if (existing instanceof NetXToolsConsole) {
				return (NetXToolsConsole) existing;
			}
		}
		NetXToolsConsole console = new NetXToolsConsole();
		// Added before it is returned, so the next call finds this same instance instead of making
		// a second tools console.
		manager.addConsoles(new IConsole[] { console });
		return console;
	}

	@Override
	public void openConsole() {
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(getConsole());
	}
}
