/*
 * Project nature that only remembers the project Eclipse sets on it; configure and deconfigure are
 * empty, so adding or removing the nature changes nothing else in the project.
 */
package com.zalsania.netx.cdt.waf4eclipse;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** Marks a project built with WAF (wscript). */
public class WafNature implements IProjectNature {
	public static final String NATURE_ID = "com.zalsania.netx.cdt.waf4eclipse.wafNature";

	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
