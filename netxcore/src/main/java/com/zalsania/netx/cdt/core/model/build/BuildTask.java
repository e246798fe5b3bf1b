package com.zalsania.netx.cdt.core.model.build;

import java.util.List;

/**
 * One task of a project's build description: its name, the targets it is built from and its output
 * file (project relative).
 */
public class BuildTask {

	private final String name;
	private final List<String> dependencies;
	private final String output;

	/**
	 * Output is project relative and is empty when the preferences set none; dependencies keep the
	 * order they are listed in.
	 */
	public BuildTask(String name, List<String> dependencies, String output) {
		this.name = name;
		this.dependencies = dependencies;
		this.output = output;
	}

	public String getName() {
		return name;
	}

	/**
	 * Names of the targets this task is built from.
	 */
	public List<String> getDependencies() {
		return dependencies;
	}

	public String getOutput() {
		return output;
	}
}
