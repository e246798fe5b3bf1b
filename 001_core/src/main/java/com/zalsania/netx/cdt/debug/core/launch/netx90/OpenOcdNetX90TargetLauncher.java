package com.zalsania.netx.cdt.debug.core.launch.netx90;

import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.cdt.tools.install.IToolsInstallationManager;
import com.zalsania.netx.cdt.tools.install.InstallableTool;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;
import com.zalsania.netx.tools.openocd.OpenOcdRunnerException;
import com.zalsania.netx.tools.openocd.OpenOcdRunnerNoDeviceException;
import com.zalsania.netx.tools.openocd.OpenOcdScriptRunner;
import com.zalsania.netx.tools.openocd.model.DebugAdapter;
import com.zalsania.netx.tools.openocd.model.TargetBoard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

@SuppressWarnings("restriction")
public class OpenOcdNetX90TargetLauncher extends BaseNetX90TargetLauncher {

	private static final Logger logger = Logger.getLogger(OpenOcdNetX90TargetLauncher.class
			.getName());

	public OpenOcdNetX90TargetLauncher(IProject project, INetXTarget target) {
		super(project, target);
	}

	@Override
	protected void runAutoFlasher(IProgressMonitor monitor) throws CoreException {
		runAutoFlasher(intflashImage, extflashImage, settings.getOpenOcdSettings(), monitor);
	}

	@Override
	protected File readHardwareConfig(IProgressMonitor monitor) throws IOException, CoreException {
		return readHardwareConfig(settings.getOpenOcdSettings(), monitor);
	}

	@Override
	protected boolean checkFlasher() throws CoreException {
		IToolsInstallationManager installationManager = NetXToolsPlugin.getDefault()
				.getInstallationManager();
		InstallableTool flasherTool = installationManager
				.getTool("flasher-cli");
		// A missing flasher-cli tool is reported through the status handler and makes the check
		// fail instead of throwing.
		if (!flasherTool.isInstalled()) {
			// Flasher is not installed
			IStatus flasherNotInstalled = createErrorStatus(230);
			getStatusHandler(flasherNotInstalled).handleStatus(flasherNotInstalled, flasherTool);
			return false;
		}
		return true;
	}

	/**
	 * Runs the flasher in command line mode on a netX90 target device.
	 * 
	 * @param intflashImage
	 *            the image for the netx90 on chip flash
	 * @param extflashImage
	 *            the image for the external flash connected to netx90
	 * @param settings
	 *            current debug launch configuration settings
	 * @param monitor
	 *            instance of {@link IProgressMonitor}
	 * @throws CoreException
	 */
	private static void runAutoFlasher(IFile intflashImage, IFile extflashImage,
			OpenOcdDebuggerSettings settings, IProgressMonitor monitor) throws CoreException {
		// abortLaunch is expected to throw, so none of these branches falls through to use a
		// missing or nonexistent image.
		if (intflashImage == null) {
			handleAutoFlasherFailed("No firmware image found for the selected target");
			abortLaunch();
		} else if (!intflashImage.exists()) {
			handleAutoFlasherFailed("Firmware image does not exist:\n"
					+ intflashImage.getLocation().toOSString());
			abortLaunch();
		}
		// A split internal image requires a companion external image; without it the device would
		// be flashed with only half of the firmware.
		if (isSplitFirmwareImage(intflashImage) && extflashImage == null) {
			handleAutoFlasherFailed("No extended firmware image found for this target");
			abortLaunch();
		}
		Map<IFile, Long> imagesToStartOffset = getChangedDeviceContent(intflashImage, extflashImage,
				settings, new SubProgressMonitor(monitor, 1));
		// no changed content in the device found
		if (imagesToStartOffset.isEmpty()) {
			return;
		}
		if (!confirmAutoFlash(imagesToStartOffset)) {
			abortLaunch();
		}

		// determine selected interface and use for image flashing
		DeviceInterface deviceInterface = detectDeviceInterface(settings,
				new SubProgressMonitor(monitor, 1));

		// images contents changed, update flash
		for (Map.Entry<IFile, Long> entry : imagesToStartOffset.entrySet()) {
			flashImage(entry.getKey(), entry.getValue(), deviceInterface, new SubProgressMonitor(
					monitor, 1));
		}
		// When the target board is not the COM CPU, the COM CPU is reset after flashing, so the
		// freshly written firmware starts on it.
		if (!isComCPU(settings.getTargetBoard())) {
			resetComCpu(settings, new SubProgressMonitor(monitor, 1));
		}
	}

	/**
	 * Check is the current target board the com CPU.
	 * 
	 * @param board
	 *            instance of type {@link TargetBoard}
	 * 
	 * @return <tt>true</tt> if the current target board is the com CPU,
	 *         <tt>false</tt> otherwise.
	 */
	private static boolean isComCPU(TargetBoard board) {
		// Case-insensitive suffix test on the board id, so ids ending in "COM" or "com" both count
		// as the COM CPU.
		return board.getId().toLowerCase().endsWith("com");
	}

	/**
	 * Determine the content of the device which is different to the images
	 * intflashImage or extflashImage.
	 * 
	 * @param intflashImage
	 *            initial firmware image located within the internal flash
	 * @param extflashImage
	 *            firmware image located within external memory
	 * @param settings
	 *            current debug launch configuration settings
	 * @param monitor
	 *            instance of {@link IProgressMonitor}
	 * @return {@link Map} of images with its corresponding offset which are not
	 *         equal with device contents
	 */
	private static Map<IFile, Long> getChangedDeviceContent(IFile intflashImage,
			IFile extflashImage, OpenOcdDebuggerSettings settings, IProgressMonitor monitor)
					throws CoreException {
		String scriptName = "launch/netx90_verify_image.cfg";
		long startOffset = getStartOffset(intflashImage);
		long startAddress = getStartAddress(intflashImage, startOffset);
		List<String> commands = new ArrayList<String>();
		commands.add(String.format("set INPUT_FILE {%s}", intflashImage
				.getLocation().toOSString()));
		commands.add(String.format("set ADDRESS {0x%x}", startAddress));
		long extensionStartOffset = 0;
		long extensionStartAddress = 0;
		if (extflashImage != null) {
			// The external image offset is derived from both images, so it depends on the internal
			// image even though only the external one is written there.
			extensionStartOffset = getExtensionStartOffset(intflashImage,
					extflashImage);
			extensionStartAddress = getStartAddress(extflashImage,
					extensionStartOffset);
			commands.add(String.format("set EXT_INPUT_FILE {%s}", extflashImage
					.getLocation().toOSString()));
			commands.add(String.format("set EXT_ADDRESS {0x%x}",
					extensionStartAddress));
		}
		String output = runOpenOcdScript(settings,
				commands.toArray(new String[commands.size()]), scriptName,
				"Verifying image(s) against target flash memory",
				new SubProgressMonitor(monitor, 1));
		// LinkedHashMap keeps insertion order, so the internal flash image is always written
		// before the external one.
		Map<IFile, Long> imagesToStartOffset = new LinkedHashMap<IFile, Long>();
		// A mismatch is recorded if the script output lacks the success line for this file's path
		// or the byte-by-byte dump differs, so both checks must pass to skip flashing; the dump
		// comparison only runs when the output check succeeded.
		if (!output.contains(String.format("Verify successful %s", intflashImage.getLocation().toOSString()))
				|| !imageContentEqual(intflashImage, startAddress, settings,
						monitor)) {
			imagesToStartOffset.put(intflashImage, startOffset);
		}
		if (extflashImage != null
				&& (!output.contains(String.format("Verify successful %s", extflashImage
						.getLocation().toOSString())) || !imageContentEqual(extflashImage,
						extensionStartAddress, settings, monitor))) {
			imagesToStartOffset.put(extflashImage, extensionStartOffset);
		}
		return imagesToStartOffset;
	}

	/**
	 * Detect interface id/type.
	 * 
	 * @param debugSettings
	 *            instance of {@link OpenOcdDebuggerSettings}
	 * @param monitor
	 *            instance of {@link IProgressMonitor}
	 * @return detected {@link DeviceInterface}
	 * @throws CoreException
	 */
	private static DeviceInterface detectDeviceInterface(OpenOcdDebuggerSettings debugSettings,
			IProgressMonitor monitor) throws CoreException {
		try {
			monitor.beginTask("", 1);
			monitor.subTask("Detecting interface");

			String targetName = "netX90_COM";
			String interfaceName = getInterfaceName(debugSettings.getDebugAdapter());

			List<DeviceInterface> detectedInterfaces = flasher
					.listInterfaces(new SubProgressMonitor(monitor, 1));
			// Only JTAG interfaces whose name starts with the COM target and the adapter's display
			// name match, e.g. "romloader_jtag_netX90_COM@J-Link..." for a "jlink" adapter.
			List<DeviceInterface> jtagInterfaces = detectedInterfaces
					.stream()
					.filter(d -> d.getName().startsWith(
							String.format("romloader_jtag_%s@%s", targetName, interfaceName)))
					.collect(Collectors.toList());
			// One match is used directly, several ask the user to choose, and none reports a
			// missing device and aborts.
			if (jtagInterfaces.size() == 1) {
				return jtagInterfaces.get(0);
			} else if (jtagInterfaces.size() > 1) {
				return handleDeviceSelectionDialog(jtagInterfaces, interfaceName);
			} else {
				// No Device detected
				IStatus deviceNotConnected = createErrorStatus(120);
				getStatusHandler(deviceNotConnected).handleStatus(deviceNotConnected,
						debugSettings);
				abortLaunch();
			}

		} catch (FlasherException e) {
			handleAutoFlasherFailed(e);
			abortLaunch();
		} catch (IOException e) {
			throw newCoreException("Auto flasher failed. Failed to detect interface.", e);
		}
		// Reached only if abortLaunch returns instead of throwing.
		return null;
	}

	/**
	 * Detect and show interface selection dialog which allows the user to
	 * manually choose an interface.
	 * 
	 * @param detectedInterfaces
	 * @return interface selected by the user; the launch is aborted otherwise.
	 * @throws CoreException
	 */
	private static DeviceInterface handleDeviceSelectionDialog(
			List<DeviceInterface> detectedInterfaces, String interfaceName) throws CoreException {
		Object[] params = { detectedInterfaces, interfaceName };
		IStatus detectDeviceInterfaceStatus = createInfoStatus(225);
		Object result = getStatusHandler(detectDeviceInterfaceStatus, null).handleStatus(
				detectDeviceInterfaceStatus, params);
		// A null result or any non-interface object, such as from a cancelled dialog, aborts the
		// launch.
		if (!(result instanceof DeviceInterface)) {
			abortLaunch();
		}
		return (DeviceInterface) result;
	}

	/**
	 * Write the given image to its flash.
	 * 
	 * @param image
	 *            instance of {@link IFile}
	 * @param offset
	 * @param deviceInterface
	 *            instance of {@link DeviceInterface}
	 * @param monitor
	 *            instance of {@link IProgressMonitor}
	 * @throws CoreException
	 */
	private static void flashImage(IFile image, long offset, DeviceInterface deviceInterface,
			IProgressMonitor monitor) throws CoreException {
		try {
			final FlashInterface flashInterface = getFlashInterface(image);

			monitor.beginTask("Flasher:", 1);
			monitor.subTask(String.format("Writing %s to %s", image.getName(),
					flashInterface.getDisplayName()));
			// write firmware image to flash
			File imageFile = image.getLocation().toFile();
			flasher.write(deviceInterface, flashInterface, imageFile, offset, null,
					new SubProgressMonitor(monitor, 1));
		} catch (FlasherException e) {
			handleAutoFlasherFailed(e);
			abortLaunch();
		} catch (IOException e) {
			throw newCoreException(
					String.format("Auto flasher failed. Failed to write %s", image.getName()), e);
		}
	}

	/**
	 * Gets <tt>--interface-id/type</tt> parameter for given {@link DebugAdapter}
	 * .
	 * 
	 * @param debugAdapter
	 *            instance of {@link DebugAdapter}
	 * @return corresponding interface id
	 * @throws CoreException
	 */
	private static String getInterfaceName(DebugAdapter debugAdapter) throws CoreException {
		// Maps adapter ids to the names used in flasher interface names; an id not listed here
		// makes auto flashing fail with a CoreException instead of matching nothing.
		Map<String, String> knownInterfaces = new HashMap<String, String>();
		knownInterfaces.put("nxjtag_usb", "NXJTAG-USB");
		knownInterfaces.put("amontec_jtagkey", "Amontec_JTAGkey");
		knownInterfaces.put("olimex_arm_usb_tiny_h", "Olimex_ARM_USB_TINY_H");
		knownInterfaces.put("nxhx90_onboard", "NXHX_90-JTAG");
		knownInterfaces.put("nxhx90_drive_onboard", "NXHX_90-MC");
		knownInterfaces.put("nrpeb_h90_re_onboard", "NRPEB_H90-RE");
		knownInterfaces.put("nxeb_90_spe_onboard", "NXEB_90-SPE");
		knownInterfaces.put("nshield_90_re_onboard", "NSHIELD_90");
		knownInterfaces.put("jlink", "J-Link");
		if (knownInterfaces.containsKey(debugAdapter.getId())) {
			return knownInterfaces.get(debugAdapter.getId());
		}
		throw newCoreException("Auto flasher failed. Unknown JTAG interface: "
				+ debugAdapter.getId());
	}

	/**
	 * Resets the communication CPU.
	 * 
	 * @param settings
	 *            current debug launch configuration settings
	 * @param monitor
	 *            instance of {@link IProgressMonitor}
	 * @throws CoreException
	 */
	private static void resetComCpu(OpenOcdDebuggerSettings settings, IProgressMonitor monitor)
			throws CoreException {
		String scriptName = "launch/netx90_com_reset.cfg";
		runOpenOcdScript(settings, null, scriptName, "Resetting communication CPU", monitor);
	}

	/**
	 * Reads the hardware configuration from device.
	 * 
	 * @param settings
	 *            current debug launch configuration settings
	 * @param monitor
	 *            instance of {@link IProgressMonitor}
	 * @return {@link File} which contains the hardware configuration
	 * @throws IOException
	 * @throws CoreException
	 */
	private static File readHardwareConfig(OpenOcdDebuggerSettings settings,
			IProgressMonitor monitor) throws IOException, CoreException {
		File hwc = File.createTempFile("hardware_config", ".hwc");
		String scriptName = "launch/netx90_dump_image.cfg";
		// The hardware configuration is read from 1 MiB (0x100000) plus HWC_START_OFFSET, HWC_SIZE
		// bytes long; the temp file is returned to the caller, who owns its deletion.
		String[] commands = new String[] { String.format("set OUTPUT_FILE {%s}",
				hwc.getAbsolutePath()), String.format("set ADDRESS {0x%x}", (1024L * 1024L)
				+ HWC_START_OFFSET), String.format("set SIZE {0x%x}", HWC_SIZE) };
		runOpenOcdScript(settings, commands, scriptName, "Validating hardware configuration...",
				monitor);
		return hwc;
	}

	/**
	 * Compares bytes of file and bytes from target device.
	 * 
	 * @param image
	 *            instance of {@link IFile}
	 * @param startAddress
	 *            address byte offset within target device
	 * @param settings
	 *            current debug launch configuration settings
	 * @param monitor
	 *            instance of {@link IProgressMonitor}
	 * @return <tt>true</tt> the file and device data are identically,
	 *         <tt>false</tt> otherwise
	 * 
	 * @throws CoreException
	 */
	private static boolean imageContentEqual(IFile image, long startAddress,
			OpenOcdDebuggerSettings settings, IProgressMonitor monitor) throws CoreException {
		File imageFile = image.getLocation().toFile();
		File lastFlashedImage = null;
		try {
			lastFlashedImage = File.createTempFile("auto_flasher_last_image", ".bin");
			// get last flashed firmware
			String scriptName = "launch/netx90_dump_image.cfg";
			// The dump length equals the local file length, so the comparison covers exactly the
			// bytes the image would occupy on the device.
			String[] commands = new String[] {
					String.format("set OUTPUT_FILE {%s}", lastFlashedImage.getAbsolutePath()),
					String.format("set ADDRESS {0x%x}", startAddress),
					String.format("set SIZE {0x%x}", imageFile.length()) };
			runOpenOcdScript(settings, commands, scriptName,
					"Verifying image(s) against target flash memory", new SubProgressMonitor(
							monitor, 1));
			// compare temporary image to file
			return FileUtils.contentEquals(imageFile, lastFlashedImage);
		} catch (IOException e) {
			throw newCoreException("Auto flasher failed. Failed to compare image content.", e);
		} finally {
			// The temporary dump is removed whether the comparison succeeds, differs or fails with
			// an exception.
			if (lastFlashedImage != null && lastFlashedImage.exists()) {
				lastFlashedImage.delete();
			}
		}
	}

	private static String runOpenOcdScript(OpenOcdDebuggerSettings settings, String[] commands,
			String scriptName, String taskName, IProgressMonitor monitor) throws CoreException {
		try {
			monitor.beginTask("", 1);
			monitor.subTask(taskName);
			// The child monitor gets one tick of the parent's single unit of work.
			SubProgressMonitor submonitor = new SubProgressMonitor(monitor, 1, 2);
			OpenOcdScriptRunner scriptRunner = OpenOcdPlugin.getDefault()
					.newScriptRunner();
			String output = scriptRunner.runScript(settings.getDebugAdapter(),
					commands, scriptName, submonitor);
			// Cancellation is checked only after the script finishes, since a running script is
			// not interrupted here.
			if (monitor.isCanceled()) {
				abortLaunch();
			}
			return output;
		} catch (OpenOcdRunnerNoDeviceException e) {
			// OpenOCD failed because of no device connected
			IStatus deviceNotConnected = createErrorStatus(120);
			getStatusHandler(deviceNotConnected).handleStatus(deviceNotConnected, settings);
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (OpenOcdRunnerException e) {
			// The OpenOCD stderr is logged before the handler runs, so the details remain
			// available after the dialog is dismissed.
			logger.log(Level.SEVERE,
					"OpenOCD runner failed. OpenOCD output:\n" + e.stdError());
			IStatus openOcdRunnerFailed = createErrorStatus(125);
			getStatusHandler(openOcdRunnerFailed).handleStatus(openOcdRunnerFailed, e);
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (IOException e) {
			throw newCoreException(e);
		}
	}
}
