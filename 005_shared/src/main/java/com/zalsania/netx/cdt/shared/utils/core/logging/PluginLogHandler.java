/*
 * Forwards java.util.logging records to an Eclipse plug-in log by turning each record into a
 * Status. The level table picks the severity, and publish builds a label from the logger name and
 * thread id. The handler keeps no buffer or resources, so flush and close have nothing to do.
 */
package com.zalsania.netx.cdt.shared.utils.core.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Redirects {@link java.util.logging.Logger} log messages to an Eclipse plug-in {@link Plugin} log file. 
 */
public class PluginLogHandler extends Handler {

	/**
	 * SEVERE maps to ERROR and WARNING to WARNING, and every finer level down to FINEST maps to
	 * INFO.
	 */
	private static final Map<Level, Integer> LOGGING_LEVELS = new HashMap<Level, Integer>();
	static {
		LOGGING_LEVELS.put(Level.SEVERE, IStatus.ERROR);
		LOGGING_LEVELS.put(Level.WARNING, IStatus.WARNING);
		LOGGING_LEVELS.put(Level.INFO, IStatus.INFO);
		LOGGING_LEVELS.put(Level.CONFIG, IStatus.INFO);
		LOGGING_LEVELS.put(Level.FINE, IStatus.INFO);
		LOGGING_LEVELS.put(Level.FINER, IStatus.INFO);
		LOGGING_LEVELS.put(Level.FINEST, IStatus.INFO);
	}
	
	private final ILog pluginLog;
	
	public PluginLogHandler(final Plugin plugin) {
		pluginLog = plugin.getLog();
	}
	
	@Override
	public void publish(LogRecord record) {
		
		Level level = record.getLevel();
		String message = record.getMessage();
		Throwable exception = record.getThrown();
		// The label is passed as the status plug-in id, for example "a.b from thread-7" for logger
		// a.b on thread 7.
		String label = String.format("%s from thread-%d", 
				record.getLoggerName(), record.getLongThreadID());
		
		// The raw message is logged as it stands, with no parameter substitution or localisation.
		pluginLog.log(new Status(
				LOGGING_LEVELS.get(level),
				label,
				message, 
				exception));
	}
	
	@Override
	public void flush() {
	}

	@Override
	public void close() throws SecurityException {
	}
}
