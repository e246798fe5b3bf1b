package com.zalsania.netx.tools.hwconfig.builder;

import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.compiler.HBootCompilerException;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.compiler.NetXTypeCompiler;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.tool.ChipType;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigToolException;
import com.zalsania.netx.tools.hwconfig.tool.IHwConfigTool;
import com.zalsania.netx.tools.hwconfig.tool.TargetBoard;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Converts the hw config xml file into a hboot xml file and then
 * compiles it into loadable hboot images.
 */
public class BuildHwConfigOperation implements IRunnableWithProgress {

	/**
	 * Evaluated at class load, so HBootPlugin must already be active when this class is first
	 * used.
	 */
	private final static String HWC_TOP_LEVEL_XML_FILENAME = HBootPlugin.getDefault().getHwcTopLevelXmlFile().getName();
	private final static String MWC_TOP_LEVEL_XML_FILENAME = HBootPlugin.getDefault().getMwcTopLevelXmlFile().getName();
	private final static String BOOT_SWITCH_FILENAME = HBootPlugin.getDefault().getBootSwitchFile().getName();

	/**
	 * Chip types missing from this map give null here, and a null netX type is then passed to the
	 * compiler.
	 */
	private final static Map<ChipType, NetXTypeCompiler> NETX_TYPES = new EnumMap<>(ChipType.class);

	static {
		NETX_TYPES.put(ChipType.NETX90_Rev0, NetXTypeCompiler.NETX90);
		// Both Rev1 and the plain NETX90 compile as NETX90B; only Rev0 uses NETX90.
		NETX_TYPES.put(ChipType.NETX90_Rev1, NetXTypeCompiler.NETX90B);
		NETX_TYPES.put(ChipType.NETX90, NetXTypeCompiler.NETX90B);
	}

	private final File hwConfigXml;

	private final File hwcOutputFile;
	private final File mwcOutputFile;
	private final boolean isAdvancedBuildEnabled;

	public BuildHwConfigOperation(File hwConfigXml, File hwcOutputFile, File mwcOutputFile, boolean isAdvancedBuildEnabled) {
		this.hwConfigXml = hwConfigXml;
		this.hwcOutputFile = hwcOutputFile;
		this.mwcOutputFile = mwcOutputFile;
		this.isAdvancedBuildEnabled = isAdvancedBuildEnabled;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// For "board.xml" this is "board/board_hboot.xml" next to the config file.
		File hbootXml = new File(getAdvancedBuildDirectory(hwConfigXml), FilenameUtils.getBaseName(hwConfigXml.getName()) + "_hboot.xml");

		// Two compile steps always run; generating the hboot xml adds one step only when it will
		// actually happen.
		int totalWork = 2;
		if (!isAdvancedBuildEnabled || !hbootXml.exists()) {
			totalWork += 1;
		}
		monitor.beginTask("Building hardware configuration", totalWork);

		try {

			// Tool exceptions from reading the config are wrapped below as
			// InvocationTargetException, matching what showErrorDialog unwraps.
			ChipType chipType = HwConfigPlugin.getDefault().getHwConfigChipType(hwConfigXml);
			TargetBoard board = HwConfigPlugin.getDefault().getHwConfigTargetBoard(hwConfigXml);

			File hwcTopLevelXml;
			File mwcTopLevelXml;
			File bootSwitchBin;

			if (isAdvancedBuildEnabled) {
				// if advanced build is enabled we need a hboot xml file in the project directory
				// for the given hw config xml to be used by the build. the directory and the xml
				// file will be created if it does not exist, otherwise the existing file is used.
				// the file can be edited by the user to use self generated xml files
				if (!hbootXml.exists()) {
					File defaultHbootXml = generateHbootXml(chipType, board, hwConfigXml);
					FileUtils.copyFile(defaultHbootXml, hbootXml);
					monitor.worked(1);
				}

				// copy hwc top level xml file to build directory if it doesn't exist
				hwcTopLevelXml = new File(getAdvancedBuildDirectory(hwConfigXml), HWC_TOP_LEVEL_XML_FILENAME);
				if (!hwcTopLevelXml.exists()) {
					File defaultHwcTopLevelXml = HBootPlugin.getDefault().getHwcTopLevelXmlFile();
					FileUtils.copyFile(defaultHwcTopLevelXml, hwcTopLevelXml);
				}
				// copy mwc top level xml file to build directory if it doesn't exist
				mwcTopLevelXml = new File(getAdvancedBuildDirectory(hwConfigXml), MWC_TOP_LEVEL_XML_FILENAME);
				if (!mwcTopLevelXml.exists()) {
					File defaultMwcTopLevelXml = HBootPlugin.getDefault().getMwcTopLevelXmlFile();
					FileUtils.copyFile(defaultMwcTopLevelXml, mwcTopLevelXml);
				}
				// copy boot switch file to build directory if it doesn't exist
				bootSwitchBin = new File(getAdvancedBuildDirectory(hwConfigXml), BOOT_SWITCH_FILENAME);
				if (!bootSwitchBin.exists()) {
					File defaultBootSwitch = HBootPlugin.getDefault().getBootSwitchFile();
					FileUtils.copyFile(defaultBootSwitch, bootSwitchBin);
				}
			} else {

				// Without advanced build the hboot xml is regenerated on every run into a temp
				// file, and the bundled top-level and boot switch files are used directly.
				hbootXml = generateHbootXml(chipType, board, hwConfigXml);
				monitor.worked(1);

				hwcTopLevelXml = HBootPlugin.getDefault().getHwcTopLevelXmlFile();
				mwcTopLevelXml = HBootPlugin.getDefault().getMwcTopLevelXmlFile();
				bootSwitchBin = HBootPlugin.getDefault().getBootSwitchFile();
			}

			// The same hboot xml is compiled twice, once against each top-level file, producing
			// the hwc and mwc images.
			compileHwConfigHboot(NETX_TYPES.get(chipType), hbootXml, hwcTopLevelXml, hwcOutputFile, bootSwitchBin);
			monitor.worked(1);

			compileHwConfigHboot(NETX_TYPES.get(chipType), hbootXml, mwcTopLevelXml, mwcOutputFile, bootSwitchBin);
			monitor.worked(1);

		} catch (IOException | HwConfigToolException ex) {
			throw new InvocationTargetException(ex);
		} finally {
			// Always marks the monitor done, even when a step fails.
			monitor.done();
		}
	}

	/*
	 * generates the hboot xml file for the given chip type, target board and
	 * hw config xml file
	 */
	private static File generateHbootXml(ChipType chipType, TargetBoard board, File hwConfigXml) throws InvocationTargetException {
		try {
			// Each call leaves a new temp file in the plugin state location; nothing here deletes
			// it.
			File hbootXml = File.createTempFile("hwconfig_hboot", ".xml", HwConfigPlugin.getDefault().getStateLocation().toFile());
			IHwConfigTool tool = HwConfigPlugin.getDefault().getHwConfigTool();
			tool.makeHBootXml(chipType, board, hwConfigXml, hbootXml);
			return hbootXml;
		} catch (IOException | IllegalStateException | HwConfigToolException ex) {
			throw new InvocationTargetException(ex, "Failed to generate hardware config hboot XML");
		}
	}

	/*
	 * compiles the hboot xml file using the given top level file as input and
	 * writes the resulting image to the specified output file
	 */
	private static void compileHwConfigHboot(NetXTypeCompiler netXType, File hbootXml, File topLevelXml, File output, File bootSwitchBin)
			throws InvocationTargetException {

		try {

			IHBootCompiler compiler = HBootPlugin.getDefault().newHBootCompiler();
			compiler.setNetXType(netXType);
			// The top-level xml refers to the config through the "hw_config" alias, which points
			// at the hboot xml given here.
			compiler.setAlias("hw_config", hbootXml.getAbsolutePath());
			compiler.setInputFile(topLevelXml);
			compiler.setOutputFile(output);
			// The boot switch binary is appended to the compiled image.
			compiler.setFileToAppendPath(bootSwitchBin.toPath());
			compiler.compile();

		} catch (IOException | HBootCompilerException ex) {
			throw new InvocationTargetException(ex, "Failed to compile hardware config hboot image");
		}
	}

	/**
	 * The build directory is named after the config file without its extension, in the same
	 * folder; it is never created here, so copyFile must create it.
	 */
	private static File getAdvancedBuildDirectory(File hwConfigXml) {
		String hwConfigXmlBaseName = FilenameUtils.getBaseName(hwConfigXml.getName());
		return new File(hwConfigXml.getParentFile(), hwConfigXmlBaseName);
	}
}
