/*
 * Delegate that supplies a fresh RestartCommandAction to the generic forwarding delegate.
 */
package com.zalsania.netx.cdt.debug.ui.commands.actions;

public class RestartCommandActionDelegate extends DebugCommandActionDelegate {

	public RestartCommandActionDelegate() {
	    super(new RestartCommandAction());
	}
}
