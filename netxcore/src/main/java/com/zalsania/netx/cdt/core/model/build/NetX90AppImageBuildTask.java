package com.zalsania.netx.cdt.core.model.build;

import java.util.List;

/**
 * Builds the netX 90 APP CPU image (.nai) from targets.
 */
public class NetX90AppImageBuildTask extends BuildTask {

	/**
	 * Value of buildTask.<name>.type that makes a task of this class.
	 */
	public static final String TYPE = "netx90app"; //$NON-NLS-1$

	public NetX90AppImageBuildTask(String name, List<String> dependencies, String output) {
		super(name, dependencies, output);
	}
}
