/*
 * Lets an object be handed the INetXConsole it is to use.
 */
package com.zalsania.netx.cdt.shared.exec.console;

public interface INetXConsoleClient {
	public void setNetXConsole(INetXConsole console);
}
