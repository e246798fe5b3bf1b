package com.zalsania.netx.cdt.core.projects;

import org.eclipse.core.resources.IProject;

/**
 * Gives the netX view of workspace projects.
 */
public interface INetXProjectManager {

	/**
	 * A project without netX settings gives a view with no targets and no build tasks.
	 */
	INetXProject getProject(IProject project);
}
