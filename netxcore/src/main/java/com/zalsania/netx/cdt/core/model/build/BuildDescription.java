/*
 * Holds a project's build tasks and returns those of one class, subclasses included, in list
 * order.
 */
package com.zalsania.netx.cdt.core.model.build;

import java.util.List;

/**
 * The build tasks of a netX project.
 */
public class BuildDescription {

	private final List<BuildTask> buildTasks;

	public BuildDescription(List<BuildTask> buildTasks) {
		this.buildTasks = buildTasks;
	}

	public <T extends BuildTask> List<T> getBuildTasksByType(Class<T> type) {
		return buildTasks.stream().filter(type::isInstance).map(type::cast).toList();
	}
}
