/*
 * Declares the string ids for each supported toolchain and bundled tool, plus the accessor for the
 * tools manager. The manager switches on the toolchain ids to pick an implementation, and passes
 * the tool ids to NetXToolsConfig to look up the bundled version used in each tool's folder path.
 */
package com.zalsania.netx.cdt.tools;

public interface INetXTools {
	public final static String PLUGIN_ID = "com.zalsania.netx.cdt.tools";

	public final static String TOOLCHAIN_CODESOURCERY = "codesourcery";
	public final static String TOOLCHAIN_GCCARMEMB = "gccarmemb";
	public final static String TOOLCHAIN_ECOSCENTRIC = "ecoscentric";
	public final static String TOOLCHAIN_XPIC = "llvm-xpic";
	public final static String TOOLCHAIN_MINGW = "mingw32";

	public final static String OPEN_OCD = "openocd";
	public final static String FLASHER_CLI = "flasher-cli";
	public final static String DOXYGEN = "doxygen";
	public final static String GRAPHVIZ = "graphviz";
	public final static String PLANTUML = "plantuml";
	public final static String TAG_TOOL = "tagtool";
	public final static String HBOOT_COMPILER = "hbootCompiler";
	public final static String HBOOT_IMAGE_SIGN = "hbootImageSign";
	public final static String HWCONFIG_TOOL = "hwConfigTool";
	public final static String GNU_MAKE = "make";
	public final static String GNU_CORE_UTILS = "gnu-coreutils";
	public final static String CMAKE = "cmake";

	/**
	 * Implemented by the plug-in activator, which returns the manager it created in start.
	 */
	INetXToolsManager getToolsManager();
}
