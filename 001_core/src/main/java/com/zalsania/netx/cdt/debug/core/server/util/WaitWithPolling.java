/*
 * Blocks the calling thread, re-checking a caller-supplied condition every polling interval until
 * it holds or the time budget runs out, then throws TimeoutException.
 */
package com.zalsania.netx.cdt.debug.core.server.util;

import java.util.concurrent.TimeoutException;

public class WaitWithPolling {
	public static void until(Condition condition, int timeoutMs) throws InterruptedException, TimeoutException {
		until(condition, timeoutMs, 100);
	}
	
	public static void until(Condition condition, int timeoutMs, int pollingInterval) throws InterruptedException, TimeoutException {
		// A timeout of zero or less throws without checking once, and the last sleep is never
		// followed by a check: 250 ms at 100 ms checks at 0, 100 and 200 ms, then throws.
		while (timeoutMs > 0) {
			if (condition.isTrue()) {
				return;
			}
			
			Thread.sleep(pollingInterval);
			timeoutMs -= pollingInterval;
		}
		
		throw new TimeoutException();
	}
	
	public interface Condition {
		boolean isTrue();
	}
}
