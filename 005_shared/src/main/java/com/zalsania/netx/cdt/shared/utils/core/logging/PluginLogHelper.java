/*
 * Sets up a logger for each plug-in, named after the bundle's symbolic name, that writes to that
 * plug-in's log. The first call also removes console handlers from the root logger. Configured
 * loggers are kept in a static set, which holds strong references to them.
 */
package com.zalsania.netx.cdt.shared.utils.core.logging;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;

/**
 * Configures loggers to redirect log messages to the plug-ins log files.
 */
public class PluginLogHelper {

	private static final String ROOT_LOGGER_NAME = "";
	
	private static Logger rootLogger;
	private static Set<Logger> pluginLoggers = new HashSet<Logger>();
	
	public static void configureLogger(final Plugin plugin, final Level level) {
		
		configureRootLogger();
		
		Logger plugilLogger = Logger.getLogger(plugin.getBundle().getSymbolicName());
		plugilLogger.addHandler(new PluginLogHandler(plugin));
		// Records below this level are dropped, while the others still reach the parent handlers
		// as well.
		plugilLogger.setLevel(level);
		pluginLoggers.add(plugilLogger);
	}
	
	private static void configureRootLogger() {
		
		// The root is set up only on the first call, and later calls skip this.
		if (rootLogger != null) {
			return;
		}
			
		rootLogger = Logger.getLogger(ROOT_LOGGER_NAME);
		
		// remove console handlers from the root logger
		for (Handler handler : rootLogger.getHandlers()) {
			if (handler instanceof ConsoleHandler) { 
				rootLogger.removeHandler(handler);
			}
		}
	}
}
