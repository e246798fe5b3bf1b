package com.zalsania.netx.cdt.core;

/**
 * Constants of the netX core plug-in.
 */
public interface INetXCore {

	/**
	 * Also the preferences node that holds each project's netX description.
	 */
	public static final String PLUGIN_ID = "com.zalsania.netx.cdt.core"; //$NON-NLS-1$

	/**
	 * Value of the build_type variable for release builds.
	 */
	public static final String BUILD_RELEASE = "release"; //$NON-NLS-1$
}
