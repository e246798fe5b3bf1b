package com.zalsania.netx.cdt.tools;

import java.io.File;
import java.nio.file.Path;

/**
 * Defines the NetX tools manager implementation. Together with the
 * {@link IToolchain} interface, this is the main interface to getting tools
 * locations.
 * 
 */
public interface INetXToolsManager {
	// Path Variables.
	public final static String VAR_BUILD_TOOLS_HOME = "BUILD_TOOLS_HOME";
	/**
	 * Names of path variables; the values are plain strings, so consumers must spell them exactly.
	 */
	public final static String VAR_BUILD_TOOLS = "build_tools";
	public final static String VAR_TOOLCHAIN_CODESOURCERY = "codesourcery_toolchain";
	public final static String VAR_TOOLCHAIN_GCCARMEMB = "gccarmemb_toolchain";
	public final static String VAR_TOOLCHAIN_ECOSCENTRIC = "ecoscentric_toolchain";
	public final static String VAR_TOOLCHAIN_XPIC = "xpic_toolchain";
	public final static String VAR_TOOLCHAIN_MINGW = "mingw_toolchain";
	public final static String VAR_WAF_CMD = "waf_command";
	public final static String VAR_WAF_HOME = "waf_home";
	public final static String VAR_PYTHON_HOME = "python_home";
	public final static String VAR_HBOOT_IMAGE_COMPILER_COM_PATH = "hboot_image_compiler_com_path";
	public final static String VAR_HBOOT_IMAGE_COMPILER_APP_PATH = "hboot_image_compiler_app_path";
	public final static String VAR_FLASHER_PATH = "flasher_path";
	public final static String VAR_HWC_PATH = "hwc_path";
	public final static String VAR_GNU_MAKE_PATH = "gnu_make_path";
	public final static String VAR_GNU_CORE_UTILS_PATH = "gnu_core_utils_path";
	public final static String VAR_CMAKE_PATH = "cmake_path";

	/**
	 * Absolute root under which every bundled tool and built-in toolchain path is resolved.
	 */
	Path getBuildToolsPath();

	/**
	 * @return Returns the location of the SDK components directory
	 */
	File getSdkComponentsDir();

	/**
	 * @return Returns the location of the waf executable (1.6.11)
	 */
	File getWafExe();

	/**
	 * @return Returns the location of the waf library directory
	 */
	File getWafLib();

	/**
	 * @return Returns the location of the waf root directory
	 */
	File getWafRootDir();

	/**
	 * @return Returns the location of the OpenOCD executable
	 */
	File getOpenOCD();

	/**
	 * @return Returns the location of the OpenOCD root directory
	 */
	File getOpenOCDRootDir();

	/**
	 * @return Returns the location of OpenOCD configuration files
	 */
	File getOpenOCDConfigDir();

	/**
	 * @return Returns the location of J-Link configuration files
	 */
	File getJLinkConfigDir();

	/**
	 * @return Returns the location of the flasher executable
	 */
	File getFlasher();

	/**
	 * @return Returns the location of the flasher Lua interpreter (5.4)
	 */
	File getFlasherLua();

	/**
	 * @return Returns the location of the flasher root directory
	 */
	File getFlasherRootDir();

	/**
	 * @return Returns the location of the GDBSwitch executable
	 */
	File getGDBSwitch();

	/**
	 * @return Returns the location of the python executable (2.7.11)
	 */
	File getPythonExe();

	/**
	 * @return Returns the location of the python root directory
	 */
	File getPythonRootDir();

	/**
	 * @return Returns the location of the doxygen executable (1.8.11)
	 */
	File getDoxygenExe();

	/**
	 * @return Returns the location of the doxygen root directory
	 */
	File getDoxygenRootDir();

	/**
	 * @return Returns the location of the graphviz executable (2.38)
	 */
	File getGraphvizExe();

	/**
	 * @return Returns the location of the graphviz root directory
	 */
	File getGraphvizRootDir();

	/**
	 * @return Returns the location of the plantuml jar executable (1.2021)
	 */
	File getPlantUMLJar();

	/**
	 * @return Returns the location of the plantuml root directory
	 */
	File getPlantUMLRootDir();

	/**
	 * @return Returns the location of the tagtool root directory
	 */
	File getTagToolHomeDir();

	/**
	 * @return Returns the location of the hboot-image-compiler root directory
	 *         (1.1.0)
	 */
	File getHBootCompilerDir();

	/**
	 * @return Returns the location of the hboot-image-sign root directory (1.0.1)
	 */
	File getHBootImageSignDir();

	/**
	 * @return Returns the location of the GNU make root directory (4.4)
	 */
	File getGnuMakeDir();

	/**
	 * @return Returns the location of the GNU core utils root directory
	 *         (5.3.0)
	 */
	File getGnuCoreUtilsDir();

	/**
	 * @return Returns the location of the CMake root directory
	 *         (3.29.6)
	 */
	File getCmakeDir();

	/**
	 * Returns the built-in toolchain with exactly this version, or null if none matches. Throws
	 * IllegalArgumentException for an id with no built-in toolchains, unlike getActiveToolchain.
	 */
	IToolchain getBuiltInToolchain(String id, String version);

	/**
	 * Fetches the currently active toolchain for the specified toolchain id. This
	 * toolchain is either the preferred built-in or a custom toolchain if
	 * configured. It can be replaced by setting it manually (see
	 * {@link #setActiveToolchain(IToolchain)}).
	 * 
	 * @param id The toolchain id.
	 * @return The toolchain, or null, if id is not known.
	 */
	IToolchain getActiveToolchain(String id);

	/**
	 * Sets the given toolchain as the active toolchain for its toolchain id.
	 * 
	 * @param toolchain The toolchain selection.
	 */
	void setActiveToolchain(IToolchain toolchain);

	/**
	 * Creates a new toolchain from a customized location without version
	 * information.
	 * 
	 * @param id                 The toolchain id.
	 * @param customizedLocation The toolchain directory.
	 * @return the new toolchain
	 */
	IToolchain newToolchain(String id, String customizedLocation);

	/**
	 * Creates a new toolchain from a customized location.
	 * 
	 * @param id                 The toolchain id.
	 * @param customizedLocation The toolchain directory.
	 * @param version            The toolchain version.
	 * @return the new toolchain
	 */
	IToolchain newToolchain(String id, String customizedLocation, String version);
}
