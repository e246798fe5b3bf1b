package com.zalsania.netx.cdt.debug.core.launch.netx90;

import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettings;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.jlink.IJLinkRunner;
import com.zalsania.netx.tools.jlink.JLinkDevice;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.JLinkRunnerException;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Launcher that checks and flashes netX90 images and reads the hardware config through J-Link
 * command scripts.
 */
public class JLinkNetX90TargetLauncher extends BaseNetX90TargetLauncher {

	private final static JLinkPlugin jlinkPlugin = JLinkPlugin.getDefault();

	public JLinkNetX90TargetLauncher(IProject project, INetXTarget target) {
		super(project, target);
	}

	@Override
	protected void runAutoFlasher(IProgressMonitor monitor) throws CoreException {
		runAutoFlasher(intflashImage, extflashImage, settings.getJlinkSettings(), monitor);
	}

	@Override
	protected File readHardwareConfig(IProgressMonitor monitor) throws IOException, CoreException {
		return readHardwareConfig(settings.getJlinkSettings(), monitor);
	}

	@Override
	protected boolean checkFlasher() throws CoreException {
		if (FlashPlugin.getDefault().isJLinkFlasherInstalled() == true) {
			return true;
		} else {
			// The number is passed through to createErrorStatus unchanged; the launch then goes on
			// only if the caller honours the false result.
			IStatus flasherNotInstalled = createErrorStatus(235);
			getStatusHandler(flasherNotInstalled).handleStatus(flasherNotInstalled, null);
			return false;
		}
	}

	/**
	 * Reads HWC_SIZE bytes from the device into a new temp file; the caller owns the returned file
	 * and must delete it.
	 */
	private static File readHardwareConfig(JLinkDebuggerSettings settings, IProgressMonitor monitor) throws IOException, CoreException {
		File hwc = File.createTempFile("hardware_config", ".hwc");

		// Create J-Link commands to read the hardware config from the device.
		List<String> jlinkCommands = new ArrayList<>();

		jlinkCommands.addAll(createTargetConnectionParams(settings));
		jlinkCommands.add("Device netX90_Com");
		jlinkCommands.add("Reset");
		jlinkCommands.add(
				String.format("SaveBin \"%s\" 0x%08X 0x%08X", hwc.getAbsolutePath(), 0x100000L + HWC_START_OFFSET, HWC_SIZE));

		// Read hardware config from device.
		IJLinkRunner jlink = jlinkPlugin.newJLinkRunner();
		try {
			jlink.execJLinkCommands(jlinkCommands, monitor);
		} catch (JLinkRunnerException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", e.getMessage()));
		}
		return hwc;
	}

	/**
	 * Run auto flasher using a J-Link device.
	 * 
	 * <p>
	 * This method takes intflash and extflash {@link IFile} objects, {@link JLinkDebuggerSettings} and an {@link IProgressMonitor} argument.
	 * </p>
	 * 
	 * @param intflashImage The {@link IFile} object pointing to the requested firmware image.
	 * @param extflashImage The {@link IFile} object pointing to the requested extended firmware image or null.
	 * @param settings      The {@link JLinkDebuggerSettings} describing the J-Link connection to the target.
	 * @param monitor       The {@link IProgressMonitor} This operation supports progress and cancellation operations.
	 * @throws CoreException if any error occurred. An extra plugin info message will be added to the {@link CoreException} if required.
	 */
	private static void runAutoFlasher(IFile intflashImage, IFile extflashImage, JLinkDebuggerSettings settings,
			IProgressMonitor monitor) throws CoreException {
		// No firmware image?
		if (intflashImage == null) {
			// After the failure is reported, abortLaunch ends the method, so the checks below
			// never see a null or missing image.
			handleAutoFlasherFailed("No firmware image found for the selected target");
			abortLaunch();
		}

		// The firmware image does not exist?
		else if (intflashImage.exists() == false) {
			handleAutoFlasherFailed("Firmware image does not exist:\n" + intflashImage.getLocation().toOSString());
			abortLaunch();
		}

		// Split firmware images require an extended firmware image.
		// No extended firmware image?
		if ((isSplitFirmwareImage(intflashImage) == true) && (extflashImage == null)) {
			handleAutoFlasherFailed("No extended firmware image found for this target");
			abortLaunch();
		}

		// The firmware image is different from that on the netX?
		Map<IFile, Long> imagesToStartOffset = getChangedDeviceContent(intflashImage, extflashImage, settings,
				new SubProgressMonitor(monitor, 1));
		// An empty map means every image already matches the device, so nothing is flashed and no
		// confirmation is asked.
		if (imagesToStartOffset.isEmpty()) {
			return;
		}

		// The user sees the exact set of images about to be written; declining aborts the whole
		// launch, not just flashing.
		if (confirmAutoFlash(imagesToStartOffset) == false) {
			abortLaunch();
		}

		JLinkDevice jlinkDevice = settings.getTargetDevice();
		// LinkedHashMap order is kept, so the internal flash image is written before the extended
		// image.
		for (Map.Entry<IFile, Long> entry : imagesToStartOffset.entrySet()) {
			flashImage(entry.getKey(), entry.getValue(), jlinkDevice, settings, new SubProgressMonitor(monitor, 1));
		}
	}

	/**
	 * Compare firmware images with the images saved on the netX.
	 * 
	 * <p>
	 * This method takes intflashImage and extFlashImage {@link IFile} objects, {@link JLinkDebuggerSettings} and an
	 * {@link IProgressMonitor} argument.
	 * </p>
	 * 
	 * @param intflashImage The {@link IFile} object pointing to the requested firmware image.
	 * @param extFlashImage The {@link IFile} object pointing to the requested extended firmware image or null.
	 * @param settings      The {@link JLinkDebuggerSettings} describing the J-Link connection to the target.
	 * @param monitor       The {@link IProgressMonitor} This operation supports progress and cancellation operations.
	 * @return The images that differ from the content saved on the netX, mapped to their start offsets.
	 * @throws CoreException
	 */
	private static Map<IFile, Long> getChangedDeviceContent(IFile intflashImage, IFile extFlashImage,
			JLinkDebuggerSettings settings, IProgressMonitor monitor) throws CoreException {
		long startOffset = getStartOffset(intflashImage);
		long startAddress = getStartAddress(intflashImage, startOffset);

		List<String> jlinkCommands = new ArrayList<>();

		jlinkCommands.addAll(createTargetConnectionParams(settings));
		jlinkCommands.add("Device netX90_Com");
		jlinkCommands.add("Reset");
		// VerifyBin mismatch lines are parsed below, so this call must keep J-Link output instead
		// of failing on the first error.
		jlinkCommands.add(String.format("VerifyBin \"%s\" 0x%08X", intflashImage.getLocation().toOSString(), startAddress));

		long extensionStartOffset = 0;
		long extensionStartAddress = 0;
		if (extFlashImage != null) {
			extensionStartOffset = getExtensionStartOffset(intflashImage, extFlashImage);
			extensionStartAddress = getStartAddress(extFlashImage, extensionStartOffset);

			// The second reset keeps the extended image verification independent from the state
			// left by the first VerifyBin.
			jlinkCommands.add("Reset");
			jlinkCommands.add(String.format("VerifyBin \"%s\" 0x%08X", extFlashImage.getLocation().toOSString(), extensionStartAddress));
		}

		IJLinkRunner jlink = jlinkPlugin.newJLinkRunner();
		String output = "";
		try {
			// Output is collected so failed verifications surface as text rather than exceptions.
			output = jlink.execJLinkCommands(jlinkCommands, false, monitor);
		} catch (JLinkRunnerException | IOException ex) {
			throw newCoreException("Auto flasher failed. Failed to verify flash content.", ex);
		}

		List<Long> missmatchAddresses = parseJLinkVerifyOutput(output);
		Map<IFile, Long> imagesToStartOffset = new LinkedHashMap<>();

		Predicate<Long> verifyFailed;

		long intFlashStartAddress = startAddress;
		long intFlashImgSize = intflashImage.getLocation().toFile().length();
		// An address belongs to an image if it lies in [start, start + file length); a 0x1000-byte
		// image at 0x00100000 covers up to 0x00100FFF.
		verifyFailed = address -> address >= intFlashStartAddress && address < intFlashStartAddress + intFlashImgSize;
		// A verify mismatch alone does not trigger flashing; the full content comparison below has
		// the final word.
		if (missmatchAddresses.stream().anyMatch(verifyFailed)) {
			// We need to read the whole image. FileUtils.contentEquals first compares size, so we don't have to do this.
			if (!imageContentEqual(intflashImage, startAddress, settings, monitor)) {
				imagesToStartOffset.put(intflashImage, startOffset);
			}
		}

		if (extFlashImage != null) {
			long extFlashStartAddress = extensionStartAddress;
			long extFlashImgSize = extFlashImage.getLocation().toFile().length();
			// Same half-open range test for the extended image, using its own start address and
			// file length.
			verifyFailed = address -> address >= extFlashStartAddress && address < extFlashStartAddress + extFlashImgSize;
			if (missmatchAddresses.stream().anyMatch(verifyFailed)) {
				if (!imageContentEqual(extFlashImage, extensionStartAddress, settings, monitor)) {
					imagesToStartOffset.put(extFlashImage, extensionStartOffset);
				}
			}
		}

		return imagesToStartOffset;
	}

	/**
	 * Reads back exactly as many bytes as the local image holds, so equal content implies equal
	 * length.
	 */
	private static boolean imageContentEqual(IFile image, long startAddress, JLinkDebuggerSettings settings, IProgressMonitor monitor)
			throws CoreException {
		File imageFile = image.getLocation().toFile();
		File lastFlashedImage = null;
		IJLinkRunner jlink = jlinkPlugin.newJLinkRunner();
		try {
			lastFlashedImage = File.createTempFile("auto_flasher_last_image", ".bin");

			// Read flash content.
			List<String> jlinkCommands = new ArrayList<>();

			jlinkCommands.addAll(createTargetConnectionParams(settings));
			jlinkCommands.add("Device netX90_Com");
			jlinkCommands.add("Reset");
			jlinkCommands.add(String.format("SaveBin \"%s\" 0x%08X 0x%08X", lastFlashedImage.getAbsolutePath(), startAddress,
					imageFile.length()));
			jlink.execJLinkCommands(jlinkCommands, monitor);

			// Compare the files.
			return FileUtils.contentEquals(imageFile, lastFlashedImage);
		} catch (IOException ex) {
			throw newCoreException("Auto flasher failed. Failed to compare image content.", ex);
		} catch (JLinkRunnerException ex) {
			throw newCoreException("Auto flasher failed. Failed to read image content.", ex);
		} finally {
			// The temp file is removed on every path, including failures from J-Link or the
			// comparison.
			if (lastFlashedImage != null && lastFlashedImage.exists()) {
				lastFlashedImage.delete();
			}
		}
	}

	private static List<Long> parseJLinkVerifyOutput(String output) {
		// Only eight-digit hex addresses are recognised; a differently formatted address line is
		// ignored and counts as no mismatch.
		Pattern verifyError = Pattern.compile("Verify failed @ address 0x(?<address>[0-9a-fA-F]{8})");
		Matcher matcher = verifyError.matcher(output);
		List<Long> result = new ArrayList<>();
		while (matcher.find()) {
			result.add(Long.parseLong(matcher.group("address"), 16));
		}
		return result;
	}

	/**
	 * Flash the supplied image to the device
	 * 
	 * <p>
	 * This method takes an image {@link IFile} object, its start offset, the {@link JLinkDevice}, {@link JLinkDebuggerSettings}
	 * and an {@link IProgressMonitor} argument.
	 * </p>
	 * 
	 * @param image           The {@link IFile} object pointing to the image to flash.
	 * @param startOffset     The start offset of the image.
	 * @param deviceInterface The {@link JLinkDevice} object pointing to the processor to flash.
	 * @param settings        The {@link JLinkDebuggerSettings} describing the J-Link connection to the target.
	 * @param monitor         The {@link IProgressMonitor} This operation supports progress and cancellation operations.
	 * @throws CoreException
	 */
	private static void flashImage(IFile image, long startOffset, JLinkDevice deviceInterface, JLinkDebuggerSettings settings,
			IProgressMonitor monitor) throws CoreException {

		IJLinkRunner jlink = jlinkPlugin.newJLinkRunner();

		File imageFileBin = null; // we create bin file if needed
		File imageFile = image.getLocation().toFile();
		// If the image file has no .bin extension, copy it to a temporary .bin file for the J-Link.
		if (!FilenameUtils.getExtension(imageFile.getName()).equals("bin")) {
			try {
				imageFileBin = Files.createTempFile(String.format("%s-", image.getName()), ".bin").toFile();
				FileUtils.copyFile(imageFile, imageFileBin);
			} catch (IOException ex) {
				throw newCoreException("Atuo flasher failed. Failed to create temporary *.bin file for J-Link.", ex);
			}
		}

		String device = deviceInterface.getDevice();
		long startAddress = getStartAddress(image, startOffset);

		// Write the image to the device.
		List<String> jlinkCommands = new ArrayList<>();

		jlinkCommands.addAll(createTargetConnectionParams(settings));
		// "reset" on LoadFile restarts the device after writing so the new image is the one
		// running.
		jlinkCommands.add("Device netx90_Com");
		jlinkCommands.add(String.format("LoadFile \"%s\" 0x%08X reset",
				imageFileBin != null ? imageFileBin.getAbsolutePath() : imageFile.getAbsolutePath(), startAddress));
		try {

			monitor.beginTask("J-Link:", 1);
			monitor.subTask(String.format("Writing %s to %s", image.getName(), device));
			jlink.execJLinkCommands(jlinkCommands, new SubProgressMonitor(monitor, 1));
		} catch (JLinkRunnerException ex) {
			// A J-Link failure is reported to the user and aborts the launch, while an I/O failure
			// becomes a CoreException.
			handleAutoFlasherFailed(ex.getMessage());
			abortLaunch();
			return;
		} catch (IOException ex) {
			throw newCoreException(String.format("Auto flasher failed. Failed to write %s", image.getName()), ex);
		} finally {
			// The temp .bin copy is deleted whether or not flashing succeeded; the original image
			// file is never deleted.
			if (imageFileBin != null) {
				imageFileBin.delete();
			}
		}
	}

	/**
	 * Create parameter list for the J-Link for the target configuration from the
	 * {@link JLinkDebuggerSettings}.
	 * 
	 * @param settings The {@link JLinkDebuggerSettings} describing the target connection.
	 * @return List of command line parameter for the J-Link to set its target
	 *         connection.
	 */
	private static List<String> createTargetConnectionParams(JLinkDebuggerSettings settings) {
		List<String> params = new ArrayList<>();

		switch (settings.getTargetConnection()) {
		case USB_AUTO:
			params.add("USB");
			break;
		case USB_SN:
			params.add("USB " + settings.getTargetConnectionUsbSn());
			break;
		case TCP_IP:
			params.add("IP " + settings.getTargetConnectionTcpIp());
			break;
		default:
			// Any newly added enum constant must get its own case, or every J-Link command fails
			// here at runtime.
			throw new RuntimeException("Invalid enum value.");
		}

		switch (settings.getTargetSpeedSetting()) {
		case AUTO_SELECTION:
			params.add("Speed auto");
			break;
		case ADAPTIVE_CLOCKING:
			params.add("Speed adaptive");
			break;
		case FIXED:
			params.add("Speed " + settings.getTargetSpeed());
			break;
		default:
			throw new RuntimeException("Invalid enum value.");
		}

		// A null interface throws here rather than producing a script J-Link would reject.
		if (settings.getTargetInterface() == null) {
			throw new RuntimeException("J-Link target interface was missing.");
		}
		params.add("SelectInterface " + settings.getTargetInterface().getName());
		if (settings.getTargetInterface() == JLinkTargetInterface.JTAG) {
			// JTAG chains need this configuration line, which SWD and other interfaces do not get.
			params.add("JTAGConf -1 -1");
		}
		return params;
	}
}
