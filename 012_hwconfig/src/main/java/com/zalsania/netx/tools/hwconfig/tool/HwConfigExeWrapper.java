/*
 * Runs the external hardware-configuration tool as a child process and turns its text output into
 * results. Each public command builds an argument list and passes it to exec. exec prepends the
 * tool's path, runs the tool from its own directory, sends output to the optional console, and
 * throws HwConfigExeException on a non-zero exit. The listing commands then parse the captured
 * output with regular expressions into files.
 */
package com.zalsania.netx.tools.hwconfig.tool;

import com.zalsania.netx.cdt.shared.exec.ExecUtil;
import com.zalsania.netx.cdt.shared.exec.ProcessRunner;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsoleClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HwConfigExeWrapper implements INetXConsoleClient {

	private static final Logger logger = Logger.getLogger(HwConfigExeWrapper.class.getName());

	/**
	 * MULTILINE makes the anchors apply per line; for "x [ERROR]: Bad input." group 3 is "Bad
	 * input", because the lazy body and the optional dot drop the final period.
	 */
	private static final Pattern ERROR_MESSAGE_PATTERN = Pattern.compile("^(.*)(\\[ERROR\\]|Exception): (.*?)\\.?$", Pattern.MULTILINE);

	/**
	 * Without DOTALL each match stays on one line and runs greedily up to that line's last "xml".
	 */
	private static final Pattern FILE_PATHS_PATTETN = Pattern.compile("(.*xml)");

	private final File hwConfigExe;
	/**
	 * Stays null until setNetXConsole is called; exec hands it to each runner unchanged.
	 */
	private INetXConsole netXConsole;

	public HwConfigExeWrapper(File hwConfigExe) {
		this.hwConfigExe = hwConfigExe;
	}

	@Override
	public void setNetXConsole(INetXConsole console) {
		this.netXConsole = console;
	}

	public String getVersion() throws HwConfigExeException, IOException {
		List<String> cmdLine = new ArrayList<>();
		cmdLine.add("--version");
		return exec(cmdLine);
	}

	public void updateHwConfig(File source) throws IOException, HwConfigExeException {
		List<String> cmdLine = new ArrayList<>();
		cmdLine.add("update_hwconfig");
		cmdLine.add(source.getAbsolutePath());
		exec(cmdLine);
	}

	public void updateHwConfig(File source, File destination) throws IOException, HwConfigExeException {
		List<String> cmdLine = new ArrayList<>();
		cmdLine.add("update_hwconfig");
		cmdLine.add(source.getAbsolutePath());
		cmdLine.add(destination.getAbsolutePath());
		exec(cmdLine);
	}

	public void makeHBootXml(ChipType chipType, TargetBoard board, File input, File output) throws IOException, HwConfigExeException {
		List<String> cmdLine = new ArrayList<>();
		cmdLine.add("make_hboot_xml");
		cmdLine.add("--netx-type-public");
		// NETX90 is passed to the tool under the NETX90_Rev1 id, as it also is in listDynamicCfg
		// and parseStaticCfg.
		cmdLine.add(chipType == ChipType.NETX90 ? ChipType.NETX90_Rev1.getId() : chipType.getId());
		cmdLine.add("--board-id");
		cmdLine.add(board.getId());
		cmdLine.add(input.getAbsolutePath());
		cmdLine.add(output.getAbsolutePath());
		exec(cmdLine);
	}

	public File listStaticCfg(ChipType chipType, TargetBoard board) throws IOException, HwConfigExeException {
		List<String> cmdLine = new ArrayList<>();
		cmdLine.add("list_supported_targets");
		String output = exec(cmdLine);
		return parseStaticCfg(output, chipType, board);
	}

	public List<File> listDynamicCfg(ChipType chipType, TargetBoard board, File overlayFilesLocation) throws IOException, HwConfigExeException {
		List<String> cmdLine = new ArrayList<>();
		cmdLine.add("list_overlays");
		cmdLine.add("-nt");
		cmdLine.add(chipType == ChipType.NETX90 ? ChipType.NETX90_Rev1.getId() : chipType.getId());
		cmdLine.add("-b");
		cmdLine.add(board.getId());

		// Without a location the -op option is left out entirely.
		if (overlayFilesLocation != null) {
			cmdLine.add("-op");
			cmdLine.add(overlayFilesLocation.getAbsolutePath());
		}

		String output = exec(cmdLine);
		return parseFilePaths(output);
	}

	public String exec(List<String> args) throws IOException, HwConfigExeException {
		List<String> cmdLine = new ArrayList<>();

		cmdLine.add(hwConfigExe.getAbsolutePath());
		cmdLine.addAll(args);

		logger.log(Level.INFO, String.format("Executing hwconfig tool:%n%s", ExecUtil.formatCmdLine(cmdLine)));
		ProcessRunner processRunner = new ProcessRunner(cmdLine);
		processRunner.setConsole(netXConsole);
		processRunner.setCombinedOutput(true);

		ProcessBuilder processBuilder = processRunner.getProcessBuilder();
		processBuilder.directory(hwConfigExe.getParentFile());
		int exitValue = processRunner.run().getExitValue();

		if (exitValue != 0) {
			// The full captured output becomes the exception's stdError. The parsed message is
			// null when no error line is found, which leaves the exception's exit-code text.
			String output = processRunner.getOutput();

			// try to parse the error message from the output
			String errorMessage = parseErrorMessage(output);
			throw new HwConfigExeException(ExecUtil.formatCmdLine(cmdLine), exitValue, output, errorMessage);
		}

		return processRunner.getOutput();
	}

	/**
	 * Finds the entry with this chip id and board id and takes the first quoted .xml name after it
	 * on the same line. For example, netx_type: "netx90_rev1" board_id: "B" file: "b.xml" yields
	 * the tool's directory plus /xml/netx_studio/b.xml; if no entry matches, the method returns
	 * null.
	 */
	private File parseStaticCfg(String output, ChipType chipType, TargetBoard board) {
		Pattern cfgFilePattern = Pattern.compile(String.format("netx_type: \"%s\" board_id: \"%s\".*?\"(.*?xml)",
				chipType == ChipType.NETX90 ? ChipType.NETX90_Rev1.getId() : chipType.getId(), board.getId()));

		Matcher cfgFileMatcher = cfgFilePattern.matcher(output);

		if (cfgFileMatcher.find()) {
			return new File(hwConfigExe.getParent() + "/xml/netx_studio/", cfgFileMatcher.group(1));
		}

		return null;
	}

	private List<File> parseFilePaths(String output) {
		Matcher matcher = FILE_PATHS_PATTETN.matcher(output);
		List<File> configurationsFiles = new ArrayList<>();

		while (matcher.find()) {
			// Trimming drops any leading indentation the line carries.
			configurationsFiles.add(new File(matcher.group(1).trim()));
		}

		return configurationsFiles;
	}

	private String parseErrorMessage(String output) {
		Matcher matcher = ERROR_MESSAGE_PATTERN.matcher(output);
		// Only the first matching line supplies the message.
		return matcher.find() ? matcher.group(3) : null;
	}

}
