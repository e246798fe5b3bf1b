package com.zalsania.netx.cdt.core.model.build;

import java.util.List;

/**
 * Builds an HBoot image (e.g. the netX 90 COM CPU's .nxi) from targets.
 */
public class HBootImageBuildTask extends BuildTask {

	/**
	 * Value of buildTask.<name>.type that makes a task of this class.
	 */
	public static final String TYPE = "hboot"; //$NON-NLS-1$

	public HBootImageBuildTask(String name, List<String> dependencies, String output) {
		super(name, dependencies, output);
	}
}
