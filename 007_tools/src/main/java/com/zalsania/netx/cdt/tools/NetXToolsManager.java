/*
 * Finds the build-tools root once, then the constructor builds a per-id list of built-in
 * toolchains, picks one active toolchain per id from stored preferences, and computes a File
 * location for each bundled tool under that root. Most tool folders take their version from the
 * plug-in's NetXToolsConfig, so the plug-in must create that config before this manager. The
 * getters only return these precomputed fields, and the paths are built without any check on disk.
 * Active toolchains can be replaced later, and custom toolchains are created on request without
 * being added to the built-in lists.
 */
package com.zalsania.netx.cdt.tools;

import com.zalsania.netx.cdt.tools.preferences.ToolchainPreferences;
import com.zalsania.netx.cdt.tools.toolchains.CodeSourceryToolchain;
import com.zalsania.netx.cdt.tools.toolchains.ECosCentricToolchain;
import com.zalsania.netx.cdt.tools.toolchains.GccArmToolchain;
import com.zalsania.netx.cdt.tools.toolchains.MingwToolchain;
import com.zalsania.netx.cdt.tools.toolchains.XpicToolchain;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;

/**
 * The implementation of the {@link INetXToolsManager} interface.
 * 
 * @see {@link INetXToolsManager}
 */
public class NetXToolsManager implements INetXToolsManager {
	private final static Logger logger = Logger.getLogger(NetXToolsManager.class.getName());
	private final NetXToolsConfig toolsConfig;

	/**
	 * Keyed by toolchain id. Each list keeps insertion order, so index 0 is the first built-in
	 * added for an id, and loadToolchainPrefs uses it as the fallback. Only construction fills
	 * this map.
	 */
	private final Map<String, List<IToolchain>> builtinToolchains = new HashMap<>();
	/**
	 * Holds one entry per toolchain id, and setActiveToolchain overwrites it. ConcurrentHashMap
	 * rejects null keys and values, so a toolchain with a null id cannot be stored.
	 */
	private final Map<String, IToolchain> activeToolchains = new ConcurrentHashMap<>();
	private final ToolchainPreferences toolchainPrefs = new ToolchainPreferences();

	/**
	 * Field initializers run before the constructor body, so this path is already set when the
	 * constructor derives buildToolsDir and calls the init methods.
	 */
	private Path buildToolsPath = resolveBuildToolsPath();
	private File buildToolsDir;

	private File sdkComponentsDir;
	private File wafExe;
	private File wafLib;
	private File wafRootDir;
	private File openOCD;
	private File openOCDRootDir;
	private File openOCDConfigDir;
	private File jlinkConfigDir;
	private File flasher;
	private File flasherLua;
	private File flasherRootDir;
	private File gdbSwitch;
	private File pythonExe;
	private File pythonRootDir;
	private File doxygenExe;
	private File doxygenRootDir;
	private File graphvizExe;
	private File graphvizRootDir;
	private File plantUMLJar;
	private File plantUMLRootDir;
	private File tagtoolHomeDir;
	private File hbootCompilerDir;
	private File hbootImageSignDir;
	private File gnuMakeDir;
	private File gnuCoreUtilsDir;
	private File cmakeDir;

	/**
	 * Creates an {@link NetXToolsManager} instance.
	 */
	public NetXToolsManager() {
		buildToolsDir = buildToolsPath.toFile();
		logger.info(String.format("Using build tools from '%s'", buildToolsPath));

		// start assigns the config before it creates this manager, and getDefault returns null
		// before start and after stop, in which case this line throws a NullPointerException.
		toolsConfig = NetXToolsPlugin.getDefault().getConfig();

		// Both init steps read toolsConfig, so they must run after the assignment above.
		initToolchains();
		initTools();

		// Resolves to <root>/lib, computed from buildToolsDir rather than from the config.
		sdkComponentsDir = new File(buildToolsDir, "lib");
	}

	@SuppressWarnings("restriction")
	private Path resolveBuildToolsPath() {
		if (null != System.getProperty("buildtools.home")) {
			return Paths.get(new File(System.getProperty("buildtools.home")).getAbsolutePath());
		}

		// FileUtils.toFile returns null for a URL that is not a file URL. A File built with a null
		// parent acts like new File("BuildTools"), which is then resolved against the working
		// directory.
		File installLocation = FileUtils.toFile(Platform.getInstallLocation().getURL());
		return Paths.get(new File(installLocation, "BuildTools").getAbsolutePath());
	}

	/**
	 * For each of the five ids, adds the built-ins before reading preferences, because the
	 * fallback in loadToolchainPrefs reads the first list entry. gccarmemb gets 4.9.3 first and
	 * then 9.3.1, so 4.9.3 is its fallback.
	 */
	private void initToolchains() {
		addBuiltinToolchain(newBuiltInToolchain(INetXTools.TOOLCHAIN_CODESOURCERY, "arm-none-eabi-gcc", "4.5.2"));
		IToolchain csToolchain = loadToolchainPrefs(INetXTools.TOOLCHAIN_CODESOURCERY);
		setActiveToolchain(csToolchain);
		logger.info("Using toolchain " + csToolchain);

		addBuiltinToolchain(newBuiltInToolchain(INetXTools.TOOLCHAIN_GCCARMEMB, "arm-none-eabi-gcc", "4.9.3"));
		addBuiltinToolchain(newBuiltInToolchain(INetXTools.TOOLCHAIN_GCCARMEMB, "arm-none-eabi-gcc", "9.3.1"));
		IToolchain gccToolchain = loadToolchainPrefs(INetXTools.TOOLCHAIN_GCCARMEMB);
		setActiveToolchain(gccToolchain);
		logger.info("Using toolchain " + gccToolchain);

		addBuiltinToolchain(newBuiltInToolchain(INetXTools.TOOLCHAIN_ECOSCENTRIC, "arm-ecocentric-eabi-gcc", "7.3.0d"));
		IToolchain ecosToolchain = loadToolchainPrefs(INetXTools.TOOLCHAIN_ECOSCENTRIC);
		setActiveToolchain(ecosToolchain);
		logger.info("Using toolchain " + ecosToolchain);

		addBuiltinToolchain(
				newBuiltInToolchain(INetXTools.TOOLCHAIN_XPIC, "xpic-llvm", this.toolsConfig.getVersions(INetXTools.TOOLCHAIN_XPIC)[0]));
		IToolchain xpicToolchain = loadToolchainPrefs(INetXTools.TOOLCHAIN_XPIC);
		setActiveToolchain(xpicToolchain);
		logger.info("Using toolchain " + xpicToolchain);

		addBuiltinToolchain(newBuiltInToolchain(INetXTools.TOOLCHAIN_MINGW, "mingw",
				this.toolsConfig.getVersions(INetXTools.TOOLCHAIN_MINGW)[0]));
		IToolchain mingwToolchain = loadToolchainPrefs(INetXTools.TOOLCHAIN_MINGW);
		setActiveToolchain(mingwToolchain);
		logger.info("Using toolchain " + mingwToolchain);
	}

	private IToolchain newBuiltInToolchain(String toolchainId, String toolchainFolderName, String toolchainVersion) {
		// The layout is <root>/<folder>/<version>. For example, codesourcery becomes
		// <root>/arm-none-eabi-gcc/4.5.2, the same parent folder that the gccarmemb versions use.
		Path toolchainPath = buildToolsPath.resolve(toolchainFolderName).resolve(toolchainVersion);
		return newToolchain(toolchainId, toolchainPath.toFile(), toolchainVersion);
	}

	private IToolchain newCustomToolchain(String toolchainId, String toolchainLocation, String toolchainVersion) {
		// Takes the location as given, with no check that it exists. A relative location stays
		// relative.
		File toolchainDir = new File(toolchainLocation);
		return newToolchain(toolchainId, toolchainDir, toolchainVersion);
	}

	private IToolchain newToolchain(String toolchainId, File toolchainDir, String toolchainVersion) {
		// Maps each of the five toolchain ids to its implementation class. Any other id throws
		// IllegalArgumentException, and the public newToolchain overloads throw the same way.
		switch (toolchainId) {
			case INetXTools.TOOLCHAIN_CODESOURCERY:
				return new CodeSourceryToolchain(toolchainDir, toolchainVersion);

			case INetXTools.TOOLCHAIN_GCCARMEMB:
				return new GccArmToolchain(toolchainDir, toolchainVersion);

			case INetXTools.TOOLCHAIN_ECOSCENTRIC:
				return new ECosCentricToolchain(toolchainDir, toolchainVersion);

			case INetXTools.TOOLCHAIN_XPIC:
				return new XpicToolchain(toolchainDir, toolchainVersion);

			case INetXTools.TOOLCHAIN_MINGW:
				return new MingwToolchain(toolchainDir, toolchainVersion);

			default:
				throw new IllegalArgumentException("Unknown toolchain id: " + toolchainId);
		}
	}

	private IToolchain loadToolchainPrefs(String toolchainId) {
		// Reads all three preference values first, whichever branch is taken later.
		String toolchainVersion = toolchainPrefs.getVersion(toolchainId);
		boolean isCustomToolchain = toolchainPrefs.isCustom(toolchainId);
		String toolchainCustomLocation = toolchainPrefs.getCustomLocation(toolchainId);

		IToolchain toolchain;
		if (false == isCustomToolchain) {
			// A built-in choice must match a registered version exactly. If no built-in has the
			// stored version, the first registered built-in is used instead.
			toolchain = getBuiltInToolchain(toolchainId, toolchainVersion);
			if (null == toolchain) {
				// This list is never empty here, because initToolchains adds at least one built-in
				// for the id before it loads the preferences.
				toolchain = builtinToolchains.get(toolchainId).get(0);
			}
		} else {
			// A custom choice takes the stored location and version as they are, and the result is
			// not added to the built-in lists.
			toolchain = newCustomToolchain(toolchainId, toolchainCustomLocation, toolchainVersion);
		}

		return toolchain;
	}

	private void initTools() {
		// Every tool path hangs off buildToolsPath. The waf and python versions and the JLink and
		// gdb_switch_v2 folders are fixed literals, while the other tools use
		// <root>/<folder>/<config version>. getVersions throws for an id missing from the config,
		// which aborts construction.
		Path wafPath = buildToolsPath.resolve("waf");
		Path wafExePath = wafPath.resolve("dist/waf-1.6.11");
		Path wafLibPath = wafPath.resolve("waflib");
		wafExe = wafExePath.toFile();
		wafLib = wafLibPath.toFile();
		wafRootDir = wafPath.toFile();
		logger.info(String.format("Using WAF from '%s'", wafPath));

		// String.join with "/" builds a two-segment relative path that resolve appends, giving for
		// example <root>/openocd/0.12.0.
		Path openOCDPath = buildToolsPath.resolve(String.join("/", INetXTools.OPEN_OCD, this.toolsConfig.getVersions(INetXTools.OPEN_OCD)[0]));
		Path openOCDExePath = openOCDPath.resolve("bin/openocd");
		// The config folder is a sibling of the versioned folder: <root>/openocd/0.12.0/../config
		// normalizes to <root>/openocd/config.
		Path openOCDConfigPath = openOCDPath.resolve("../config").normalize();
		openOCD = openOCDExePath.toFile();
		openOCDRootDir = openOCDPath.toFile();
		openOCDConfigDir = openOCDConfigPath.toFile();
		logger.info(String.format("Using OpenOCD '%s'", openOCDExePath));

		// The folder name "flasher" differs from the tool id flasher-cli. This gives
		// <root>/flasher/2.0.3, which holds the lua5.4 interpreter and the cli_flash.lua script it
		// runs.
		Path flasherRootPath = buildToolsPath.resolve(String.join("/", "flasher", this.toolsConfig.getVersions(INetXTools.FLASHER_CLI)[0]));
		Path flasherLuaPath = flasherRootPath.resolve("lua5.4");
		Path flasherPath = flasherRootPath.resolve("cli_flash.lua");
		flasher = flasherPath.toFile();
		flasherLua = flasherLuaPath.toFile();
		flasherRootDir = flasherRootPath.toFile();
		logger.info(String.format("Using CLI Flasher from '%s'", flasherPath));

		Path jlinkConfigPath = buildToolsPath.resolve("JLink");
		jlinkConfigDir = jlinkConfigPath.toFile();
		logger.info(String.format("Using J-Link '%s'", jlinkConfigPath));

		Path gdbSwitchPath = buildToolsPath.resolve("gdb_switch_v2");
		gdbSwitch = gdbSwitchPath.toFile();
		logger.info(String.format("Using GDBSwitch '%s'", gdbSwitchPath));

		Path pythonPath = buildToolsPath.resolve("python/2.7.11");
		Path pythonExePath = pythonPath.resolve("python");
		pythonExe = pythonExePath.toFile();
		pythonRootDir = pythonPath.toFile();
		logger.info(String.format("Using Python '%s'", pythonExePath));

		Path doxygenPath = buildToolsPath.resolve(String.join("/", INetXTools.DOXYGEN, this.toolsConfig.getVersions(INetXTools.DOXYGEN)[0]));
		Path doxygenExePath = doxygenPath.resolve("doxygen");
		doxygenExe = doxygenExePath.toFile();
		doxygenRootDir = doxygenPath.toFile();
		logger.info(String.format("Using Doxygen '%s'", doxygenExePath));

		Path graphvizPath = buildToolsPath.resolve(String.join("/", INetXTools.GRAPHVIZ, this.toolsConfig.getVersions(INetXTools.GRAPHVIZ)[0]));
		Path graphvizExePath = graphvizPath.resolve("bin/dot");
		graphvizExe = graphvizExePath.toFile();
		graphvizRootDir = graphvizPath.toFile();
		logger.info(String.format("Using Graphviz '%s'", graphvizExePath));

		Path plantUMLPath = buildToolsPath.resolve(String.join("/", INetXTools.PLANTUML, this.toolsConfig.getVersions(INetXTools.PLANTUML)[0]));
		Path plantUMLJarPath = plantUMLPath.resolve("plantuml.jar");
		plantUMLJar = plantUMLJarPath.toFile();
		plantUMLRootDir = plantUMLPath.toFile();
		logger.info(String.format("Using PlantUML '%s'", plantUMLJarPath));

		// The folder taglist differs from the id tagtool, giving <root>/taglist/1.5.0.4.
		Path tagtoolPath = buildToolsPath.resolve(String.join("/", "taglist", this.toolsConfig.getVersions(INetXTools.TAG_TOOL)[0]));
		tagtoolHomeDir = tagtoolPath.toFile();
		logger.info(String.format("Using TagTool '%s'", tagtoolPath));

		Path hbootCompilerPath = buildToolsPath.resolve(String.join("/", "hboot_image_compiler", this.toolsConfig.getVersions(INetXTools.HBOOT_COMPILER)[0]));
		hbootCompilerDir = hbootCompilerPath.toFile();
		logger.info(String.format("Using HBootCompiler '%s'", hbootCompilerPath));

		Path hbootImageSignPath = buildToolsPath.resolve(String.join("/", "hboot_image_sign", this.toolsConfig.getVersions(INetXTools.HBOOT_IMAGE_SIGN)[0]));
		hbootImageSignDir = hbootImageSignPath.toFile();
		logger.info(String.format("Using HBootImageSign '%s'", hbootImageSignPath));

		Path gnuMakePath = buildToolsPath.resolve(String.join("/", "gnu_make", this.toolsConfig.getVersions(INetXTools.GNU_MAKE)[0]));
		gnuMakeDir = gnuMakePath.toFile();
		logger.info(String.format("Using GNU Make '%s'", gnuMakePath));

		Path gnuCoreUtilsPath = buildToolsPath.resolve(String.join("/", "gnu_coreutils", this.toolsConfig.getVersions(INetXTools.GNU_CORE_UTILS)[0]));
		gnuCoreUtilsDir = gnuCoreUtilsPath.toFile();
		logger.info(String.format("Using GNU Core Utils '%s'", gnuCoreUtilsPath));

		Path cmakePath = buildToolsPath.resolve(String.join("/", "cmake", this.toolsConfig.getVersions(INetXTools.CMAKE)[0]));
		cmakeDir = cmakePath.toFile();
		logger.info(String.format("Using CMake '%s'", cmakePath));
	}

	@Override
	public Path getBuildToolsPath() {
		return buildToolsPath;
	}

	@Override
	public File getSdkComponentsDir() {
		return sdkComponentsDir;
	}

	@Override
	public File getWafExe() {
		return wafExe;
	}

	@Override
	public File getWafLib() {
		return wafLib;
	}

	@Override
	public File getWafRootDir() {
		return wafRootDir;
	}

	@Override
	public File getOpenOCD() {
		return openOCD;
	}

	@Override
	public File getOpenOCDRootDir() {
		return openOCDRootDir;
	}

	@Override
	public File getOpenOCDConfigDir() {
		return openOCDConfigDir;
	}

	@Override
	public File getFlasher() {
		return flasher;
	}

	@Override
	public File getFlasherLua() {
		return flasherLua;
	}

	@Override
	public File getFlasherRootDir() {
		return flasherRootDir;
	}

	@Override
	public File getGDBSwitch() {
		return gdbSwitch;
	}

	@Override
	public File getPythonExe() {
		return pythonExe;
	}

	@Override
	public File getPythonRootDir() {
		return pythonRootDir;
	}

	@Override
	public File getDoxygenExe() {
		return doxygenExe;
	}

	@Override
	public File getDoxygenRootDir() {
		return doxygenRootDir;
	}

	@Override
	public File getGraphvizExe() {
		return graphvizExe;
	}

	@Override
	public File getGraphvizRootDir() {
		return graphvizRootDir;
	}

	@Override
	public File getPlantUMLJar() {
		return plantUMLJar;
	}

	@Override
	public File getPlantUMLRootDir() {
		return plantUMLRootDir;
	}

	@Override
	public File getTagToolHomeDir() {
		return tagtoolHomeDir;
	}

	@Override
	public File getHBootCompilerDir() {
		return hbootCompilerDir;
	}

	@Override
	public File getHBootImageSignDir() {
		return hbootImageSignDir;
	}

	@Override
	public File getJLinkConfigDir() {
		return jlinkConfigDir;
	}

	@Override
	public File getGnuCoreUtilsDir() {
		return gnuCoreUtilsDir;
	}

	@Override
	public File getGnuMakeDir() {
		return gnuMakeDir;
	}

	@Override
	public File getCmakeDir() {
		return cmakeDir;
	}

	@Override
	public IToolchain getBuiltInToolchain(String toolchainId, String toolchainVersion) {
		if (false == builtinToolchains.containsKey(toolchainId)) {
			throw new IllegalArgumentException("Unknown toolchain id: " + toolchainId);
		}

		return builtinToolchains.get(toolchainId).stream() //
				.filter(t -> t.getVersion().equals(toolchainVersion)) //
				.findFirst() //
				.orElse(null);
	}

	private void addBuiltinToolchain(IToolchain toolchain) {
		// Creates the list for an id when the first toolchain with that id is added. Later
		// toolchains with the same id are appended in call order.
		if (false == builtinToolchains.containsKey(toolchain.getId())) {
			builtinToolchains.put(toolchain.getId(), new ArrayList<>());
		}
		builtinToolchains.get(toolchain.getId()).add(toolchain);
	}

	@Override
	public IToolchain getActiveToolchain(String toolchainId) {
		return activeToolchains.get(toolchainId);
	}

	@Override
	public void setActiveToolchain(IToolchain toolchain) {
		// Replaces any earlier active toolchain for the same id. Nothing else changes, and the
		// choice is not written back to preferences.
		activeToolchains.put(toolchain.getId(), toolchain);
	}

	@Override
	public IToolchain newToolchain(String toolchainId, String toolchainLocation) {
		// Passes null as the version. The result is neither registered as a built-in nor made
		// active.
		return newCustomToolchain(toolchainId, toolchainLocation, null);
	}

	@Override
	public IToolchain newToolchain(String toolchainId, String toolchainLocation, String toolchainVersion) {
		// Same as the two-argument overload, but it keeps the given version. The caller must pass
		// the result to setActiveToolchain to use it.
		return newCustomToolchain(toolchainId, toolchainLocation, toolchainVersion);
	}
}
