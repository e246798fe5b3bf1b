/*
 * Callbacks for a debug session id, and for suspend, resume and exit events.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.base;

public interface IDebugContextManagerListener {
	public void handleSession(String sessionID);
	public void handleSuspend();
	public void handleResume();
	public void handleExited();
}
