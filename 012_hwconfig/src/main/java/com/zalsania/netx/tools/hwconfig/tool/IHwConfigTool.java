package com.zalsania.netx.tools.hwconfig.tool;

import com.zalsania.netx.cdt.shared.exec.console.INetXConsoleClient;
import com.zalsania.netx.tools.hwconfig.model.peripherals.Peripherals;

import java.io.File;

/**
 * Hwconfig tool interface.
 * 
 *
 */
public interface IHwConfigTool extends INetXConsoleClient {

	/**
	 * Get hwconfig tool version.
	 * 
	 * @return Version of the hwconfig tool.
	 * @throws HwConfigToolException
	 *             HWC tool exception.
	 */
	public String getVersion() throws HwConfigToolException;

	/**
	 * Update HWC configuration file.
	 * 
	 * @param pathToHwconfig
	 *            Path to the hwc file to be updated.
	 * @throws HwConfigToolException
	 *             HWC tool exception.
	 */
	public void updateHwConfig(File pathToHwconfig)
			throws HwConfigToolException;

	/**
	 * Update HWC configuration file.
	 * 
	 * @param pathToHwconfig
	 *            Path to the hwc file to be updated.
	 * @param pathToUpdatedHwconfigFile
	 *            Path to the output file.
	 * @throws HwConfigToolException
	 *             HWC tool exception.
	 */
	public void updateHwConfig(File pathToHwconfig,
			File pathToUpdatedHwconfigFile) throws HwConfigToolException;

	/**
	 * Generates hboot_image.xml based on hw config file.
	 * 
	 * @param chipType
	 *            Target chip type.
	 * @param targetBoard
	 *            Target board that the application will be flashed to.
	 * @param pathToHwConfig
	 *            Path to hwconfig file.
	 * @param pathToHBootXmlFile
	 *            Output path to hboot_image.xml.
	 * @throws HwConfigToolException
	 *             HWC tool exception.
	 */
	public void makeHBootXml(final ChipType chipType,
			final TargetBoard targetBoard, final File pathToHwConfig,
			final File pathToHBootXmlFile) throws HwConfigToolException;

	/**
	 * Read chip type from specified hwconfig file.
	 * 
	 * @param pathToHwconfig
	 *            Path to hwconfig file.
	 * @return Chip type specified in the hwconfig file.
	 * @throws HwConfigToolException
	 *             HWC tool exception.
	 */
	public ChipType getHwConfigChipType(final File pathToHwconfig)
			throws HwConfigToolException;

	/**
	 * Read target board from specified hwconfig file.
	 * 
	 * @param pathToHwconfig
	 *            Path to hwconfig file.
	 * @return Target board specified in the hwconfig file.
	 * @throws HwConfigToolException
	 *             HWC tool exception.
	 */
	public TargetBoard getHwConfigTargetBoard(final File pathToHwconfig)
			throws HwConfigToolException;

	/**
	 * Read hwconfig tool version from specified hwconfig file.
	 * 
	 * @param pathToHwconfig
	 *            Path to hwconfig file.
	 * @return hwconfig tool version specified in the hwconfig file.
	 * @throws HwConfigToolException
	 *             HWC tool exception.
	 */
	public String getHwConfigToolVersion(final File pathToHwconfig)
			throws HwConfigToolException;

	/**
	 * Get model for specified target board and chip type.
	 * 
	 * @param chipType
	 *            Target chip type.
	 * @param targetBoard
	 *            Target board that the application will be flashed to.
	 * @param pathToOverlayFilesRootDir
	 *            Path to chip type specific root directory that contains
	 *            overlaid files.
	 * @return Peripherals JAXB object containing information about available
	 *         peripherals.
	 * @throws HwConfigToolException
	 *             HWC tool exception.
	 */
	public Peripherals getPeripherals(final ChipType chipType,
			TargetBoard targetBoard, File pathToOverlayFilesRootDir)
			throws HwConfigToolException;
}
