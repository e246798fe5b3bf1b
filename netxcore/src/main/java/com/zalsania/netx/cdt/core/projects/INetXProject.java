package com.zalsania.netx.cdt.core.projects;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import com.zalsania.netx.cdt.core.model.build.BuildDescription;
import com.zalsania.netx.cdt.core.model.build.BuildTask;

/**
 * A netX project: its targets and build description.
 */
public interface INetXProject {

	IProject getUnderlyingProject();

	/**
	 * Returns the target with this name, or null.
	 */
	INetXTarget getTargetByName(String name);

	/**
	 * Returns the project's targets, in the order the project names them.
	 */
	List<INetXTarget> getTargets();

	BuildDescription getBuildDescription();

	/**
	 * Resolves the task's project-relative output against the project; the returned file need not
	 * exist.
	 */
	IFile getOutputFile(BuildTask task);
}
