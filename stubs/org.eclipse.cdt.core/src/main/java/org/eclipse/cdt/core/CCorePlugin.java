// Stand-in for CDT's org.eclipse.cdt.core.CCorePlugin: only the members the project calls.
package org.eclipse.cdt.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;

/**
 * The CDT core entry point: one shared instance and its project description manager.
 */
public class CCorePlugin {

	private static final CCorePlugin fgCPlugin = new CCorePlugin();

	private final ICProjectDescriptionManager projectDescriptionManager = new ProjectDescriptionManager();

	public static CCorePlugin getDefault() {
		return fgCPlugin;
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return projectDescriptionManager;
	}

	/** keeps the registered listeners with the event types each asked for */
	private static class ProjectDescriptionManager implements ICProjectDescriptionManager {

		private final Map<ICProjectDescriptionListener, Integer> listeners = new ConcurrentHashMap<>();

		@Override
		public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
			// Listeners are kept but never notified; CDT calls them on matching events.
			listeners.put(listener, eventTypes);
		}

		@Override
		public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
			listeners.remove(listener);
		}
	}
}
