package com.zalsania.netx.cdt.core.projects;

import org.eclipse.core.resources.IResource;

import com.zalsania.netx.cdt.core.model.ToolchainId;

/**
 * A build target of a netX project.
 */
public interface INetXTarget {

	String getName();

	INetXProject getProject();

	/**
	 * Null when the project names no toolchain or an unknown one.
	 */
	ToolchainId getToolchainId();

	/**
	 * Returns the file that is debugged, or null if the project names none.
	 */
	IResource getDebugExecutable();

	TargetSettings getDefaultSettings();
}
