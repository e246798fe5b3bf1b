/*
 * Runs the command-line Lua scripts cli_flash.lua, usip_player.lua and wfp.lua through the lua5.4
 * executable in the home directory, and turns their text output into model objects or boolean
 * results. Each public operation builds an argument list through one of the newFlashCommand,
 * newUsipCommand or newWfpCommand overloads, which chain into newCommand. It then hands the list
 * to exec. exec runs the process in the home directory, forwards output lines to the optional
 * print service and throws FlasherException on a non-zero exit. The nested parser classes extract
 * values from the returned output with regular expressions. Chip types and devices come from the
 * model loaded from XML at construction.
 */
package com.zalsania.netx.tools.flasher;

import com.zalsania.netx.cdt.shared.exec.ExecUtil;
import com.zalsania.netx.cdt.shared.exec.ProcessRunner;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintService;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashDevice;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.FlasherModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

class Flasher implements IFlasher
{
	static final String HBOOT_FOLDER_PATH = "netx/hboot";
	static final String HBOOT_UNSIGNED_FOLDER_PATH = Paths.get(HBOOT_FOLDER_PATH, "unsigned").toString();

	private static final String LUA_COMMAND = "lua5.4";

	/**
	 * The parsers hold only precompiled patterns and no per-call state, so one static instance of
	 * each is shared by all Flasher objects.
	 */
	private static final VersionOutputParser versionParser = new VersionOutputParser();
	private static final ListInterfacesOutputParser listInterfacesParser = new ListInterfacesOutputParser();
	private static final DetectNetXOutputParser detectNetXParser = new DetectNetXOutputParser();
	private static final DetectFlashDeviceNameOutputParser detectFlashDeviceNameParser = new DetectFlashDeviceNameOutputParser();
	private static final DetectFlashDeviceJedecIdOutputParser detectFlashDeviceJedecIdParser = new DetectFlashDeviceJedecIdOutputParser();
	private static final DetectFlashSizeOutputParser detectFlashSizeParser = new DetectFlashSizeOutputParser();
	private static final UIDParser uidParser = new UIDParser();
	private static final ErrorParser errorParser = new ErrorParser();

	private final File homeDir;
	private final File luaExe;
	private final FlasherModel flasherModel;
	/**
	 * These three patterns match echoed command lines that start with the absolute Lua path;
	 * getInfoColorPattern hands them out to highlight command lines in console output.
	 */
	private final Pattern flasherCommandLinePattern;
	private final Pattern usipPlayerCommandLinePattern;
	private final Pattern wfpCommandLinePattern;
	private ICommandPrintService printService;
	private INetXConsole netXConsole;
	/**
	 * Cached result of getVersion, kept together with the newest modification time found under
	 * homeDir when it was computed.
	 */
	private String version;
	private long lastFlasherModification;

	public Flasher(final File homeDir, final File flasherXmlFile){
		this.homeDir = homeDir;
		this.luaExe = new File(homeDir, LUA_COMMAND);
		// Pattern.quote makes spaces or backslashes in the Lua path match literally; without
		// DOTALL the trailing .* stops at the line end, so each match is exactly one command line.
		this.flasherCommandLinePattern = Pattern.compile(
			String.format("(%s cli_flash\\.lua.*)", Pattern.quote(luaExe.getAbsolutePath())), Pattern.MULTILINE);
		this.usipPlayerCommandLinePattern = Pattern.compile(
			String.format("(%s usip_player\\.lua.*)", Pattern.quote(luaExe.getAbsolutePath())), Pattern.MULTILINE);
		this.wfpCommandLinePattern = Pattern.compile(
			String.format("(%s wfp\\.lua.*)", Pattern.quote(luaExe.getAbsolutePath())), Pattern.MULTILINE);

		// The model is loaded once here, and every chip type and device lookup below reads from
		// it.
		this.flasherModel = FlasherModel.load(flasherXmlFile);
	}

	@Override
	public IFlasher.FlasherVendor getFlasherVendor(){
		return IFlasher.FlasherVendor.ZALSANIA;
	}

	public void setCommandPrintService(final ICommandPrintService printService){
		this.printService = printService;
	}

	/**
	 * A new array is built on each call, so a caller may modify the returned array without
	 * affecting later calls.
	 */
	public Pattern[] getErrorColorPattern(){
		return new Pattern[]{
			ErrorParser.ERROR_LINE_PATTERN,
			ErrorParser.METHOD_ERROR_LINE_PATTERN,
			ErrorParser.LUA_ERROR_LINE_PATTERN,
			ErrorParser.FLASHER_ERROR_LINE_PATTERN,
			ErrorParser.USIP_PLAYER_ERROR_LINE_PATTERN,
			ErrorParser.WFP_ERROR_LINE_PATTERN
		};
	}

	public Pattern[] getInfoColorPattern(){
		return new Pattern[]{
			flasherCommandLinePattern,
			usipPlayerCommandLinePattern,
			wfpCommandLinePattern
		};
	}

	@Override
	public void setNetXConsole(final INetXConsole netXConsole){
		this.netXConsole = netXConsole;
	}

	@Override
	public String getVersion() throws IOException, FlasherException{
		// Walks the whole home directory tree on every call, so the cost grows with the number of
		// files; a changed or added file there forces the version command to run again.
		long newestFlasherModification = findNewestModificationTime(homeDir);
		if(version == null || lastFlasherModification != newestFlasherModification){
			List<String> cmd = newFlashCommand("-version");
			String output = exec(cmd, null);

			// Null when the banner is missing; version then stays null and the next call runs the
			// command again.
			version = versionParser.parse(output);
			lastFlasherModification = newestFlasherModification;
		}
		return version;
	}

	@Override
	public List<ChipType> getChipTypes(){
		return this.flasherModel.getChipTypes();
	}

	@Override
	public ChipType getChipType(final int id){
		return this.flasherModel.getChipType(id);
	}

	@Override
	public Device getDevice(final int chipTypeId){
		return getDevice(getChipType(chipTypeId));
	}

	@Override
	public Device getDevice(final ChipType chipType){
		return flasherModel.newDevice(chipType);
	}

	@Override
	public List<DeviceInterface> listInterfaces(IProgressMonitor monitor)
	throws IOException, FlasherException{
		List<String> cmd = newFlashCommand("list_interfaces");
		String output = exec(cmd, monitor);
		// Every output line matching the interface pattern becomes one entry; output without such
		// lines yields an empty list.
		return listInterfacesParser.parse(output);
	}

	@Override
	public List<DeviceInterface> listInterfaces(final Predicate<DeviceInterface> filter, IProgressMonitor monitor)
	throws IOException, FlasherException{
		List<String> cmd = newFlashCommand("list_interfaces");
		String output = exec(cmd, monitor);
		// Stream.toList returns an unmodifiable list, unlike the ArrayList returned by the
		// overload above.
		return listInterfacesParser.parse(output).stream().filter(filter).toList();
	}

	@Override
	public Device detectDevice(final DeviceInterface deviceInterface, final File secFolder,
		IProgressMonitor monitor)
	throws IOException, FlasherException{
		List<String> cmd = newFlashCommand("detect_netx", deviceInterface, secFolder);
		String output = exec(cmd, monitor);
		// When no chip type line is found the parser returns 0, and that id is passed on to the
		// model's lookup unchanged.
		int detectedChipTypeId = detectNetXParser.parse(output);
		return getDevice(detectedChipTypeId);
	}

	@Override
	public FlashDevice detectFlashDevice(final DeviceInterface deviceInterface, final FlashInterface flashInterface,
		IProgressMonitor monitor)
		throws IOException, FlasherException, OperationCanceledException{

		List<String> cmd = newFlashCommand("detect", deviceInterface, flashInterface);
		String output = exec(cmd, monitor);
		// All three parsers fall back to a default ("Unknown", "Unknown", 0) instead of failing,
		// so a successful exit always yields a FlashDevice.
		final String name = detectFlashDeviceNameParser.parse(output);
		final String jedecId = detectFlashDeviceJedecIdParser.parse(output);
		final long flashSize = detectFlashSizeParser.parse(output);
		return new FlashDevice(flashInterface, name, jedecId, flashSize);
	}

	@Override
	public void read(final DeviceInterface deviceInterface, final FlashInterface flashInterface,
		final File outputFile, final long startOffset, final long size, final File secFolder,
		IProgressMonitor monitor)
	throws IOException, FlasherException{
		List<String> cmd = newFlashCommand("read", deviceInterface, flashInterface, secFolder);
		cmd.add("-s");
		// Offsets and lengths are passed in hex, for example 4096 becomes "0x1000"; a negative
		// long prints as its 16-digit two's-complement form.
		cmd.add(toHexString(startOffset));
		cmd.add("-l");
		cmd.add(toHexString(size));
		cmd.add(outputFile.getAbsolutePath());

		exec(cmd, monitor);
	}

	@Override
	public void write(final DeviceInterface deviceInterface, final FlashInterface flashInterface,
		final File inputFile, final long startOffset, final File secFolder, IProgressMonitor monitor)
	throws IOException, FlasherException{
		// Path.relativize requires both paths to be of the same kind (both absolute or both
		// relative); for example, homeDir /opt/f and input /opt/f/img/a.bin give img/a.bin. This
		// works because exec uses homeDir as the working directory.
		String inputFilePath = inputFile.getAbsolutePath();

		// On Linux, pass the path relative to the flasher home directory
		if(SystemUtils.IS_OS_LINUX){
			inputFilePath = getRelativePath(homeDir, inputFile);
		}

		List<String> cmd = newFlashCommand("flash", deviceInterface, flashInterface, secFolder);
		cmd.add("-s");
		cmd.add(toHexString(startOffset));
		cmd.add(inputFilePath);

		exec(cmd, monitor);
	}

	@Override
	public boolean verify(final DeviceInterface deviceInterface, final FlashInterface flashInterface,
		final File inputFile, final long startOffset, final boolean verifyHashOnly, final File secFolder,
		IProgressMonitor monitor)
		throws IOException, FlasherException{

		String inputFilePath = inputFile.getAbsolutePath();

		// On Linux, pass the path relative to the flasher home directory
		if(SystemUtils.IS_OS_LINUX){
			inputFilePath = getRelativePath(homeDir, inputFile);
		}

		// verify_hash compares checksums only; verify compares the data, and each mode is
		// recognised by its own success sentence below.
		String verifyCommand = verifyHashOnly ? "verify_hash" : "verify";

		List<String> cmd = newFlashCommand(verifyCommand, deviceInterface, flashInterface, secFolder);
		cmd.add("-s");
		cmd.add(toHexString(startOffset));
		cmd.add(inputFilePath);

		try{
			String output = exec(cmd, monitor);

			if(verifyHashOnly){
				// The result comes from the output text, not only from the exit code, so a zero
				// exit without the expected sentence still returns false.
				return output.contains("The data in the flash and the file have the same checksum");
			}
			else{
				return output.contains("The data in the flash is equal to the input file.");
			}
		}
		catch(FlasherException ex){
			String output = ex.getFlasherOutput();

			// A non-zero exit code may mean a failed comparison as well as an error
			if(output.contains("Differences were found.")){
				return false;
			}
			else{
				throw ex;
			}
		}
	}

	@Override
	public void erase(final DeviceInterface deviceInterface, final FlashInterface flashInterface,
		final long startOffset, final long size, final File secFolder, IProgressMonitor monitor)
	throws IOException, FlasherException{
		List<String> cmd = newFlashCommand("erase", deviceInterface, flashInterface, secFolder);
		cmd.add("-s");
		cmd.add(toHexString(startOffset));
		cmd.add("-l");
		cmd.add(toHexString(size));
		exec(cmd, monitor);
	}

	@Override
	public void reset(final DeviceInterface deviceInterface, final File secFolder, IProgressMonitor monitor)
	throws IOException, FlasherException{
		List<String> cmd = newFlashCommand("reset_netx", deviceInterface, secFolder);
		exec(cmd, monitor);
	}

	@Override
	public IFlasher.SecureBootMode detectSecureBootMode(final DeviceInterface deviceInterface, IProgressMonitor monitor)
	throws IOException, FlasherException{
		// Uses the two-argument overload, so no --sec or helper-version flag is added for this
		// command.
		List<String> cmd = newFlashCommand("detect_secure_boot_mode", deviceInterface);
		try{
			exec(cmd, monitor);
			// Exit code is zero - secure boot is disabled
			return IFlasher.SecureBootMode.SECURE_BOOT_DISABLED;
		}
		catch(FlasherException e){
			// Here the process exit code itself carries the result and is compared with the enum's
			// numeric values; any other non-zero code is rethrown.
			if(e.getExitValue() == IFlasher.SecureBootMode.SECURE_BOOT_ENABLED.getValue()){
				return IFlasher.SecureBootMode.SECURE_BOOT_ENABLED;
			}
			if(e.getExitValue() == IFlasher.SecureBootMode.SECURE_BOOT_ONLY_APP_ENABLED.getValue()){
				return IFlasher.SecureBootMode.SECURE_BOOT_ONLY_APP_ENABLED;
			}
			else{
				throw e;
			}
		}
	}

	@Override
	public boolean checkHelperSignature(final DeviceInterface deviceInterface, final File secFolder,
		IProgressMonitor monitor)
	throws IOException, FlasherException{
		List<String> cmd = newFlashCommand("check_helper_signature", deviceInterface, secFolder);
		try{
			exec(cmd, monitor);
			// Exit code is zero - helper signature is valid
			return true;
		}
		catch(FlasherException e){
			// Only this exact sentence counts as an invalid signature; any other failure
			// propagates.
			if(e.getFlasherOutput().contains("The signatures of the helper files could not be verified")){
				return false;
			}
			else{
				// Unexpected error
				throw e;
			}
		}
	}

	@Override
	public boolean checkHelperVersion(final File secFolder, IProgressMonitor monitor)
	throws IOException, FlasherException{
		// Built without a device interface and with --sec added by hand, so secFolder must be
		// non-null here, unlike in the overloads that fall back to the unsigned folder.
		List<String> cmd = newFlashCommand("check_helper_version");
		cmd.add("--sec");
		cmd.add(secFolder.getAbsolutePath());
		try{
			exec(cmd, monitor);
			// Exit code is zero - helper version is correct
			return true;
		}
		catch(FlasherException e){
			// Any non-zero exit value, whatever its cause, is reported as false rather than
			// thrown.
			if(e.getExitValue() != 0){
				// Exit code is not zero.
				return false;
			}
			else{
				// Unexpected error
				throw e;
			}
		}
	}

	@Override
	public File[] read(final DeviceInterface deviceInterface, final File outputDir,
		final boolean readCal, final File secFolder, IProgressMonitor monitor)
	throws IOException, FlasherException{
		// The usip_player command adds both helper-check disable flags through newUsipCommand.
		List<String> cmd = newUsipCommand("read", deviceInterface, secFolder);
		if(readCal){
			cmd.add("--read_cal");
		}
		cmd.add(outputDir.getAbsolutePath());

		exec(cmd, monitor);

		// The result files use fixed names inside outputDir; their existence is not checked after
		// the command returns.
		File comSIP = new File(outputDir, "com_sip.bin");
		File appSIP = new File(outputDir, "app_sip.bin");
		File calSIP = new File(outputDir, "cal_sip.bin");

		// Two entries, or three with the calibration file when readCal is set.
		return readCal ? new File[]{comSIP, appSIP, calSIP} : new File[]{comSIP, appSIP};
	}

	@Override
	public void verify(final DeviceInterface deviceInterface, final File usipFile,
		final File secFolder, IProgressMonitor monitor)
	throws IOException, FlasherException{
		List<String> cmd = newUsipCommand("verify", deviceInterface, secFolder);
		cmd.add("-i");
		cmd.add(usipFile.getAbsolutePath());

		exec(cmd, monitor);
	}

	@Override
	public void usip(final boolean setKEK, final DeviceInterface deviceInterface,
		final File usipFile, final boolean verifySig, final boolean noVerify, final File secFolder,
		final File resetFolder, IProgressMonitor monitor)
	throws IOException, FlasherException{
		// setKEK selects the set_kek command instead of "u"; both share the same device and --sec
		// arguments.
		List<String> cmd = setKEK ? newUsipCommand("set_kek", deviceInterface, secFolder)
			: newUsipCommand("u", deviceInterface, secFolder);

		cmd.add("-i");
		cmd.add(usipFile.getAbsolutePath());

		if(verifySig){
			cmd.add("--verify_sig");
		}
		if(noVerify){
			cmd.add("--no_verify");
		}

		// Always specify the secure path for the reset after flashing
		cmd.add("--sec_p2");
		// resetFolder has no null fallback, unlike secFolder.
		cmd.add(resetFolder.getAbsolutePath());

		exec(cmd, monitor);
	}

	@Override
	public byte[] readUID(final DeviceInterface deviceInterface, final File secFolder, IProgressMonitor monitor)
	throws IOException, FlasherException{
		List<String> cmd = newUsipCommand("get_uid", deviceInterface, secFolder);

		String output = exec(cmd, monitor);
		String uid = uidParser.parse(output);
		// A parsed UID is 24 hex digits, which gives 12 bytes; when no UID line is found, a
		// 12-byte zero array of the same length is returned instead.
		return uid != null ? HexFormat.of().parseHex(uid) : new byte[12];
	}

	@Override
	public void pack(final File wfpControlFile, final File wfpArchive, final boolean overwrite,
		final boolean buildSWFP, IProgressMonitor monitor)
	throws IOException, FlasherException{
		// Packing runs offline, so no device or --sec arguments are added.
		List<String> cmd = newWfpCommand("pack");
		cmd.add(wfpControlFile.getAbsolutePath());
		cmd.add(wfpArchive.getAbsolutePath());
		if(overwrite){
			cmd.add("--overwrite");
		}
		if(buildSWFP){
			cmd.add("--simple");
		}

		exec(cmd, monitor);
	}

	@Override
	public void flash(final DeviceInterface deviceInterface, final File wfpArchive,
		final List<String> conditions, final File secFolder, IProgressMonitor monitor)
		throws IOException, FlasherException, OperationCanceledException{
		List<String> cmd = newWfpCommand("flash", deviceInterface, secFolder);
		// Each condition gets its own --condition flag; an empty list adds nothing.
		for(String con : conditions){
			cmd.add("--condition");
			cmd.add(con);
		}
		cmd.add(wfpArchive.getAbsolutePath());

		exec(cmd, monitor);
	}

	@Override
	public boolean verify(final DeviceInterface deviceInterface, final File wfpArchive,
		final List<String> conditions, final File secFolder, IProgressMonitor monitor)
		throws IOException, FlasherException, OperationCanceledException{
		List<String> cmd = newWfpCommand("verify", deviceInterface, secFolder);
		for(String con : conditions){
			cmd.add("--condition");
			cmd.add(con);
		}
		cmd.add(wfpArchive.getAbsolutePath());

		try{
			String output = exec(cmd, monitor);
			// As with flash verification, success depends on the result text as well as on the
			// exit code.
			return output.contains("verification result: true");
		}
		catch(FlasherException ex){
			String output = ex.getFlasherOutput();
			// A non-zero exit code may mean a failed verification as well as an error
			if(output.contains("verification result: false")){
				return false;
			}
			else{
				throw ex;
			}
		}
	}

	@Override
	public void read(final DeviceInterface deviceInterface, final File wfpControlFile,
		final File outputDir, final boolean overwrite, final File createWfpArchive,
		final boolean buildSWFP, final File secFolder, IProgressMonitor monitor)
	throws IOException, FlasherException, OperationCanceledException{
		List<String> cmd = newWfpCommand("read", deviceInterface, secFolder);
		if(overwrite){
			cmd.add("--overwrite");
		}
		if(buildSWFP){
			cmd.add("--simple");
		}
		// The archive option is added only when a target file is given; the two positional paths
		// must stay last.
		if(createWfpArchive != null){
			cmd.add("--archive");
			cmd.add(createWfpArchive.getAbsolutePath());
		}
		cmd.add(wfpControlFile.getAbsolutePath());
		cmd.add(outputDir.getAbsolutePath());

		exec(cmd, monitor);
	}

	@Override
	public void identifyNetX(final DeviceInterface deviceInterface, IProgressMonitor monitor)
		throws IOException, FlasherException, OperationCanceledException{
		List<String> cmd = newFlashCommand("identify_netx", deviceInterface);
		exec(cmd, monitor);
	}

	/**
	 * Long.toHexString emits lowercase digits without padding, for example 255 gives "0xff".
	 */
	private static String toHexString(final long value){
		return "0x" + Long.toHexString(value);
	}

	private static String getRelativePath(final File baseDir, final File file){
		return baseDir.toPath().relativize(file.toPath()).toString();
	}

	private List<String> newFlashCommand(final String commandName){
		return newCommand("cli_flash.lua", commandName);
	}

	private List<String> newFlashCommand(final String commandName, final DeviceInterface deviceInterface){
		// Arguments are appended in layering order: lua path, script, command, -p name, then
		// bus/unit/chip-select or --sec, depending on the overload.
		List<String> cmd = newFlashCommand(commandName);
		cmd.add("-p");
		cmd.add(deviceInterface.getName());
		return cmd;
	}

	private List<String> newFlashCommand(final String commandName, final DeviceInterface deviceInterface,
		final File secFolder){
		List<String> cmd = newFlashCommand(commandName, deviceInterface);
		cmd.add("--sec");
		// With a null secFolder this becomes the absolute path of homeDir plus the unsigned hboot
		// folder.
		cmd.add(secFolder != null
			? secFolder.getAbsolutePath() : new File(homeDir, HBOOT_UNSIGNED_FOLDER_PATH).getAbsolutePath());
		cmd.add("--disable_helper_version_check");
		return cmd;
	}

	private List<String> newFlashCommand(final String commandName, final DeviceInterface deviceInterface,
		final FlashInterface flashInterface){
		List<String> cmd = newFlashCommand(commandName, deviceInterface);
		cmd.add("-b");
		// Bus, unit and chip select are passed as decimal integers, unlike the hex offsets.
		cmd.add(Integer.toString(flashInterface.getBus()));
		cmd.add("-u");
		cmd.add(Integer.toString(flashInterface.getUnit()));
		cmd.add("-c");
		cmd.add(Integer.toString(flashInterface.getChipSelect()));
		return cmd;
	}

	private List<String> newFlashCommand(final String commandName, final DeviceInterface deviceInterface,
		final FlashInterface flashInterface, final File secFolder){
		// Adds the same --sec and helper-version flags as the three-argument overload, after the
		// flash interface arguments.
		List<String> cmd = newFlashCommand(commandName, deviceInterface, flashInterface);
		cmd.add("--sec");
		cmd.add(secFolder != null
			? secFolder.getAbsolutePath() : new File(homeDir, HBOOT_UNSIGNED_FOLDER_PATH).getAbsolutePath());
		cmd.add("--disable_helper_version_check");
		return cmd;
	}

	private List<String> newUsipCommand(final String commandName){
		return newCommand("usip_player.lua", commandName);
	}

	private List<String> newUsipCommand(final String commandName, final DeviceInterface deviceInterface,
		final File secFolder){
		List<String> cmd = newUsipCommand(commandName);
		cmd.add("-p");
		cmd.add(deviceInterface.getName());
		cmd.add("--sec");
		cmd.add(secFolder != null
			? secFolder.getAbsolutePath() : new File(homeDir, HBOOT_UNSIGNED_FOLDER_PATH).getAbsolutePath());
		// Unlike the flash and wfp builders, the usip builder also disables the helper signature
		// check.
		cmd.add("--disable_helper_signature_check");
		cmd.add("--disable_helper_version_check");
		return cmd;
	}

	private List<String> newWfpCommand(final String commandName){
		return newCommand("wfp.lua", commandName);
	}

	private List<String> newWfpCommand(final String commandName, final DeviceInterface deviceInterface){
		List<String> cmd = newWfpCommand(commandName);
		cmd.add("-p");
		cmd.add(deviceInterface.getName());
		return cmd;
	}

	private List<String> newWfpCommand(final String commandName, final DeviceInterface deviceInterface,
		final File secFolder){
		List<String> cmd = newWfpCommand(commandName, deviceInterface);
		cmd.add("--sec");
		cmd.add(secFolder != null
			? secFolder.getAbsolutePath() : new File(homeDir, HBOOT_UNSIGNED_FOLDER_PATH).getAbsolutePath());
		cmd.add("--disable_helper_version_check");
		return cmd;
	}

	private List<String> newCommand(final String scriptName, final String commandName){
		List<String> cmd = new ArrayList<>();
		// Only the executable is absolute; the script name is relative and resolves against the
		// working directory that exec sets.
		cmd.add(luaExe.getAbsolutePath());
		cmd.add(scriptName);
		cmd.add(commandName);
		return cmd;
	}

	private String exec(final List<String> cmd, IProgressMonitor monitor)
	throws IOException, FlasherException{
		ProcessRunner processRunner = new ProcessRunner(cmd);
		processRunner.setConsole(netXConsole);
		processRunner.setCombinedOutput(true);

		ProcessBuilder processBuilder = processRunner.getProcessBuilder();
		// The working directory must be homeDir so that the relative script names and the Linux
		// relative input paths resolve.
		processBuilder.directory(homeDir);

		// The lambda reads printService on each line, so a service set after this point still
		// receives output.
		processRunner.setOutputLineCallback(line ->
		{
			if(printService != null){
				printService.onOutputLine(line);
			}
		});

		if(SystemUtils.IS_OS_LINUX){
			// Points the dynamic loader at homeDir so libraries stored there are found; this
			// replaces any value inherited from the parent environment.
			processBuilder.environment().put("LD_LIBRARY_PATH", homeDir.getAbsolutePath());
		}

		if(printService != null){
			// The print service sees the command before the process starts, and then the output
			// lines through the callback.
			printService.onCommand(cmd, this.getClass());
		}

		// Elapsed time is measured only around run, and is logged only when the exit value is
		// zero.
		FlashPlugin.log(String.format("Executing:%n%s", ExecUtil.formatCmdLine(cmd)));
		long startTime = System.nanoTime();

		processRunner.run(monitor);

		if(processRunner.getExitValue() != 0){
			// The parsed message may be null when no error pattern matches; the full output is
			// kept in the exception for callers that search it.
			String errorMessage = errorParser.parse(processRunner.getOutput());
			throw new FlasherException(cmd, processRunner.getExitValue(),
				processRunner.getOutput(), errorMessage);
		}

		long stopTime = System.nanoTime();
		long duration = stopTime - startTime;
		FlashPlugin
			.log("Flasher operation finished in " + TimeUnit.NANOSECONDS.toMillis(duration) + " milliseconds.");

		// The same output buffer is what callers search for success sentences and what the parsers
		// read.
		return processRunner.getOutput();
	}

	private static class DetectFlashDeviceNameOutputParser
	{
		private static final Pattern FLASH_DEVICE_NAME_PATTERN = Pattern
			.compile("Flash device name: (.*)", Pattern.MULTILINE);

		/**
		 * find returns the first match; the capture runs to the end of the line and is trimmed.
		 */
		public String parse(String flasherOutput){
			Matcher matcher = FLASH_DEVICE_NAME_PATTERN.matcher(flasherOutput);
			if(matcher.find()){
				final String name = matcher.group(1);
				return name.trim();
			}
			else{
				// No name in the output
				return "Unknown";
			}
		}
	}

	private long findNewestModificationTime(final File file)
	throws IOException{
		// Null yields 0, the same value as an empty result.
		if(file == null){
			return 0L;
		}

		// Files.walk includes the root itself and must be closed, hence try-with-resources;
		// lastModified returns 0 for paths it cannot read.
		try(Stream<Path> paths = Files.walk(file.toPath())){
			return paths
				.mapToLong(p -> p.toFile().lastModified())
				.max().orElse(0L);
		}
	}

	private static class DetectFlashDeviceJedecIdOutputParser
	{
		/**
		 * Requires exactly three hex bytes separated by comma and whitespace; for example, "Flash
		 * device has JEDEC ID: 0x12, 0x34, 0x56" gives "0x12, 0x34, 0x56".
		 */
		private static final Pattern FLASH_DEVICE_JEDEC_ID_PATTERN = Pattern
			.compile("Flash device has JEDEC ID: ((0[xX][0-9A-Fa-f]{2},\\s){2}0[xX][0-9A-Fa-f]{2})(.*)", Pattern.MULTILINE);

		public String parse(String flasherOutput){
			Matcher matcher = FLASH_DEVICE_JEDEC_ID_PATTERN.matcher(flasherOutput);
			if(matcher.find()){
				final String jedecId = matcher.group(1);
				return jedecId.trim();
			}
			else{
				// No JEDEC ID in the output
				return "Unknown";
			}
		}
	}

	private static class DetectFlashSizeOutputParser
	{
		/**
		 * The decimal part before the slash is ignored and only the hex part is parsed; for
		 * example, "Flash device size: 4096/0x1000" gives 4096.
		 */
		private static final Pattern FLASH_SIZE_PATTERN = Pattern
			.compile("Flash device size: \\d+\\/0[xX]([0-9a-fA-F]+)(.*)", Pattern.MULTILINE);

		public long parse(String flasherOutput){
			Matcher matcher = FLASH_SIZE_PATTERN.matcher(flasherOutput);
			if(matcher.find()){
				final String flashSize = matcher.group(1).trim();
				return Long.parseLong(flashSize, 16);
			}
			else{
				// No flash size in the output
				return 0;
			}
		}
	}

	private static class DetectNetXOutputParser
	{
		/**
		 * With MULTILINE, ^ anchors each line; for example, "Chip type: (12) name" gives 12.
		 */
		private static final Pattern CHIP_TYPE_PATTERN = Pattern
			.compile("^Chip type: \\((\\d+)\\) (.*)", Pattern.MULTILINE);

		public int parse(String flasherOutput){
			Matcher matcher = CHIP_TYPE_PATTERN.matcher(flasherOutput);
			if(matcher.find()){
				String chipTypeStr = matcher.group(1).trim();
				return Integer.parseInt(chipTypeStr);
			}
			else{
				// No chip type in the output
				return 0;
			}
		}
	}

	private static class ListInterfacesOutputParser
	{
		/**
		 * The name is group 5 and the type is group 9; for example, "3: Name: COM4 Typ: uart"
		 * gives name "COM4" and type "uart", since the greedy name group stops before "Typ" and is
		 * then trimmed.
		 */
		private static final Pattern INTERFACE_LINE_PATTERN = Pattern.compile(
			"^(\\d+)(\\s*):(\\s*)[N|n]ame(\\s*):(.*)(\\s*)[T|t]yp(\\s*):(\\s*)(.*)"
			, Pattern.MULTILINE);

		public List<DeviceInterface> parse(String flasherOutput){
			List<DeviceInterface> interfaces = new ArrayList<>();
			Matcher matcher = INTERFACE_LINE_PATTERN.matcher(flasherOutput);
			while(matcher.find()){
				String name = matcher.group(5).trim();
				String type = matcher.group(9).trim();
				interfaces.add(new DeviceInterface(name, type));
			}
			return interfaces;
		}
	}

	private static class ErrorParser
	{
		private static final Pattern LUA_ERROR_LINE_PATTERN = Pattern.compile(
			".*lua5.4\\s*:\\s*(.*)", Pattern.MULTILINE);
		private static final Pattern ERROR_LINE_PATTERN = Pattern.compile(
			".*(?:Error|Exception):\\s*(.*)", Pattern.MULTILINE);
		// The method error pattern is checked last so that more specific messages are preferred.
		private static final Pattern METHOD_ERROR_LINE_PATTERN = Pattern.compile(
			".*\\(\\)\\s*result:\\s*false\\s*(.*)", Pattern.MULTILINE);
		private static final Pattern FLASHER_ERROR_LINE_PATTERN = Pattern.compile(
			"\\[netx\\] \\! (.*)", Pattern.MULTILINE);
		private static final Pattern USIP_PLAYER_ERROR_LINE_PATTERN = Pattern.compile(
			".*\\[ERROR\\] \\[Main\\] (.*)", Pattern.MULTILINE);
		private static final Pattern WFP_ERROR_LINE_PATTERN = Pattern.compile(
			".*\\[ERROR\\] \\[WfpControl\\] (.*)", Pattern.MULTILINE);

		/**
		 * Patterns are tried in a fixed priority order (flasher marker, Lua, WFP, USIP, generic
		 * Error/Exception, method result), and the first match wins. Returns null when none match.
		 */
		public String parse(String errorOutput){
			Matcher matcher = FLASHER_ERROR_LINE_PATTERN.matcher(errorOutput);
			if(matcher.find()){
				final String errorMessage = matcher.group(1);
				return errorMessage.trim();
			}

			matcher = LUA_ERROR_LINE_PATTERN.matcher(errorOutput);
			if(matcher.find()){
				final String errorMessage = matcher.group(1);
				return errorMessage.trim();
			}

			matcher = WFP_ERROR_LINE_PATTERN.matcher(errorOutput);
			StringBuilder wfpError = new StringBuilder();
			// All WFP error lines are collected, each followed by a line separator, so the
			// returned message keeps a trailing separator.
			while(matcher.find()){
				wfpError.append(matcher.group(1).trim())
					.append(System.lineSeparator());
			}
			// Special filtering for WFP errors to be more informative
			if(!wfpError.toString().isEmpty()){
				return wfpError.toString();
			}

			matcher = USIP_PLAYER_ERROR_LINE_PATTERN.matcher(errorOutput);
			if(matcher.find()){
				final String errorMessage = matcher.group(1);
				return errorMessage.trim();
			}

			matcher = ERROR_LINE_PATTERN.matcher(errorOutput);
			if(matcher.find()){
				final String errorMessage = matcher.group(1);
				return errorMessage.trim();
			}

			matcher = METHOD_ERROR_LINE_PATTERN.matcher(errorOutput);
			if(matcher.find()){
				final String errorMessage = matcher.group(1);
				return errorMessage.trim();
			}

			return null;
		}
	}

	private static class VersionOutputParser
	{
		/**
		 * DOTALL lets the trailing .* span the rest of the output; the captured version is the
		 * text after "v" up to the first whitespace.
		 */
		private static final Pattern VERSION_PATTERN = Pattern.compile(
			"(?:netX|CLI) Flasher v(\\S*).*", Pattern.DOTALL);

		public String parse(String versionOutput){
			Matcher matcher = VERSION_PATTERN.matcher(versionOutput);
			return matcher.find() ? matcher.group(1) : null;
		}
	}

	private static class UIDParser
	{
		/**
		 * With DOTALL the leading greedy .* makes the last UNIQUE_ID occurrence win, and exactly
		 * its first 24 hex digits are captured.
		 */
		private static final Pattern UID_PATTERN = Pattern.compile(
			".*\\[UNIQUE_ID\\] ([0-9A-Fa-f]{24})", Pattern.DOTALL);

		public String parse(String output){
			Matcher matcher = UID_PATTERN.matcher(output);
			return matcher.find() ? matcher.group(1) : null;
		}
	}

}
