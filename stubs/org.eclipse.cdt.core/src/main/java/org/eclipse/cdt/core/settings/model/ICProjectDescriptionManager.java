// Stand-in for CDT's org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager: only the members the project calls.
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescriptionManager {

	/** registers the listener for the given CProjectDescriptionEvent types (a bit mask) */
	void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes);

	void removeCProjectDescriptionListener(ICProjectDescriptionListener listener);
}
