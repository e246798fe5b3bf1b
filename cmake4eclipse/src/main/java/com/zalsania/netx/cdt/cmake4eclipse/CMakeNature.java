package com.zalsania.netx.cdt.cmake4eclipse;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** Marks a project built with CMake; its build settings are in the project's preferences. */
public class CMakeNature implements IProjectNature {
	public static final String NATURE_ID = "com.zalsania.netx.cdt.cmake4eclipse.cmakeNature";

	private IProject project;

	/**
	 * configure and deconfigure do nothing: adding or removing the nature changes only the nature
	 * list, and the build settings stay in the project preferences.
	 */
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
