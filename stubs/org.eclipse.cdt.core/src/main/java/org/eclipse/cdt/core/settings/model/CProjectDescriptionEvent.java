// Stand-in for CDT's org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent: only the members the project calls.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * A change of a project's C/C++ description; the type constants are bit flags as in CDT.
 */
public final class CProjectDescriptionEvent {

	public static final int LOADED = 1;

	private final int eventType;
	private final IProject project;

	public CProjectDescriptionEvent(int eventType, IProject project) {
		this.eventType = eventType;
		this.project = project;
	}
	public IProject getProject() {
		return project;
	}
}
