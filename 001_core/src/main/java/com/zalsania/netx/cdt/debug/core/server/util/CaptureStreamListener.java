package com.zalsania.netx.cdt.debug.core.server.util;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

/**
 * Collects the text appended to a stream, e.g. a GDB server's output, for ready and error checks.
 */
public class CaptureStreamListener implements IStreamListener {

	/**
	 * Never cleared, so getContents returns everything appended since this listener was created.
	 */
	private final StringBuilder contents = new StringBuilder();

	/**
	 * Both methods share the same lock, so a reader never sees half an appended chunk.
	 */
	@Override
	public synchronized void streamAppended(String text, IStreamMonitor monitor) {
		contents.append(text);
	}

	public synchronized String getContents() {
		return contents.toString();
	}
}
