package com.zalsania.netx.cdt.core.preferences;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

import com.zalsania.netx.cdt.core.projects.INetXTarget;

/**
 * Preferences of one target: the child node named after the target in the project's preferences of
 * the qualifier, stored in the project's .settings/&lt;qualifier&gt;.prefs.
 */
public class TargetScope implements IScopeContext {

	public static final String SCOPE = "target"; //$NON-NLS-1$

	private final INetXTarget target;
	private final ProjectScope projectScope;

	public TargetScope(INetXTarget target) {
		this.target = target;
		this.projectScope = new ProjectScope(target.getProject().getUnderlyingProject());
	}

	@Override
	public String getName() {
		return SCOPE;
	}

	@Override
	public IEclipsePreferences getNode(String qualifier) {
		// Each target gets a child node named after it, so its keys land in the file as
		// <target>/<key>; for example, app/mode=attach.
		return (IEclipsePreferences) projectScope.getNode(qualifier).node(target.getName());
	}

	@Override
	public IPath getLocation() {
		return projectScope.getLocation();
	}
}
