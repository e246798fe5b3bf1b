/*
 * Builds command lines for an external image-signing executable, runs them through a ProcessRunner
 * and turns the output into return values. Each public operation (version query, sign, verify,
 * remove) starts its argument list with the tool's absolute path and a subcommand, then hands it
 * to exec. exec sets the working directory to the tool's folder, forwards output lines to the
 * optional print service and throws HBootImageSignException on a nonzero exit code. The print
 * service and console are plain fields read during exec, so they must be set before an operation
 * for it to use them.
 */
package com.zalsania.netx.tools.hboot.sign.internal;

import com.zalsania.netx.cdt.shared.exec.ExecUtil;
import com.zalsania.netx.cdt.shared.exec.ProcessRunner;
import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintService;
import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.hboot.sign.model.VerifyResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs hboot_image_sign.exe and parses its output.
 */
public class HBootImageSign implements IHBootImageSign {

	/**
	 * Carries no extension; getInfoColorPattern appends ".exe" itself when matching console lines.
	 */
	private static final String HBOOT_IMAGE_SIGN_EXE_NAME = "hboot_image_sign";

	/**
	 * Without DOTALL the greedy ".*" stays on one line and backs up to that line's last "Error:"
	 * or "Exception:"; group 1 is the rest of that line, e.g. "java.io.IOException: no key" yields
	 * "no key".
	 */
	private static final Pattern ERROR_MESSAGE_PATTERN = Pattern.compile(".*(?:Error|Exception):\\s*(.*)",
			Pattern.MULTILINE);

	/**
	 * Captures the first run of one to three dot-separated numbers, so "tool 1.2.3 (build)" gives
	 * "1.2.3".
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("((\\d+\\.)?(\\d+\\.)?(\\d+))", Pattern.DOTALL);

	/**
	 * The regex pattern to parse the verify result.
	 */
	private static final Pattern VERIFY_RESULT_PATTERN = Pattern
			.compile("Verified.*?\\s+.*?Signature.*?(Verify (?:success|failed))"
					+ "(?:\\s+.*?UniqueId.*?(Verify (?:success|failed)))?"
					+ "(?:\\s+.*?Anchors.*?(Verify (?:success|failed)))?");
	/**
	 * Compared exactly against captured groups; the only other text the pattern can capture is
	 * "Verify failed", which maps to false.
	 */
	private static final String VERIFY_SUCCESS = "Verify success";

	/**
	 * Its parent folder is used as the process working directory in exec.
	 */
	private final File hbootImageSignPath;

	/**
	 * Optional; when null, commands and output lines are not forwarded anywhere.
	 */
	private ICommandPrintService printService;
	private INetXConsole netXConsole;

	/**
	 * @param homeDir
	 *            the home dir of the hboot_image_sign tool.
	 */
	public HBootImageSign(File homeDir) {
		this.hbootImageSignPath = new File(homeDir, HBOOT_IMAGE_SIGN_EXE_NAME);
	}

	@Override
	public String getVersion(IProgressMonitor monitor) throws IOException, HBootImageSignException {
		List<String> command = new ArrayList<>();
		command.add(this.hbootImageSignPath.getAbsolutePath());
		command.add("--version");

		// exec throws on a nonzero exit, so null is returned only when the output contains no
		// digits.
		String versionOutput = exec(command, monitor);

		Matcher matcher = VERSION_PATTERN.matcher(versionOutput);
		return matcher.find() ? matcher.group(1) : null;
	}

	@Override
	public void sign(List<File> inputFiles, List<File> outputFiles, File privateKeyFile, Bindings bindings,
			NetXTypeSign netXType, IProgressMonitor monitor) throws IOException, HBootImageSignException {
		List<String> command = new ArrayList<>();
		command.add(this.hbootImageSignPath.getAbsolutePath());
		command.add("sign");
		for (File inputFile : inputFiles) {
			command.add(inputFile.getAbsolutePath());
		}
		// Binding options are added only for non-null values; masks are passed for signing but not
		// for verify.
		command.add("--key-file=" + privateKeyFile.getAbsolutePath());
		if (bindings != null) {
			if (bindings.getAnchor() != null) {
				command.add("--anchor=" + bindings.getAnchor());
			}
			if (bindings.getUniqueID() != null) {
				command.add("--unique-id=" + bindings.getUniqueID());
			}
			if (bindings.getAnchorMask() != null) {
				command.add("--anchor-mask=" + bindings.getAnchorMask());
			}
			if (bindings.getUniqueIDMask() != null) {
				command.add("--unique-id-mask=" + bindings.getUniqueIDMask());
			}
		}
		// "--out" is followed by every output path and is left out entirely for a null or empty
		// list.
		if (outputFiles != null && !outputFiles.isEmpty()) {
			command.add("--out");
			for (File outputFile : outputFiles) {
				command.add(outputFile.getAbsolutePath());
			}
		}
		if (netXType != null) {
			command.add("--netx-type=" + netXType.getCommand());
		}

		exec(command, monitor);
	}

	@Override
	public List<VerifyResult> verify(List<File> inputFiles, File keyFile, Bindings bindings, NetXTypeSign netXType,
			IProgressMonitor monitor) throws IOException, HBootImageSignException {
		List<String> command = new ArrayList<>();
		command.add(hbootImageSignPath.getAbsolutePath());
		command.add("verify");
		for (File inputFile : inputFiles) {
			command.add(inputFile.getAbsolutePath());
		}
		// A null keyFile fails here with a NullPointerException before any process starts.
		command.add("--key-file=" + keyFile.getAbsolutePath());
		if (bindings != null) {
			if (bindings.getAnchor() != null) {
				command.add("--anchor=" + bindings.getAnchor());
			}
			if (bindings.getUniqueID() != null) {
				command.add("--unique-id=" + bindings.getUniqueID());
			}
		}
		if (netXType != null) {
			command.add("--netx-type=" + netXType.getCommand());
		}

		// A nonzero exit whose output contains "Verify failed" is still parsed, so callers get
		// false flags instead of an exception. Any other failure is rethrown.
		try {
			return parseVerifyResults(exec(command, monitor).trim());
		} catch (HBootImageSignException e) {
			/*
			 * The verification failed when the process exit code is not 0.
			 */
			String output = e.getHBootImageSignOutput();
			if (output.contains("Verify failed")) {
				return parseVerifyResults(output.trim());
			} else {
				throw e;
			}
		}
	}

	@Override
	public void remove(List<File> inputFiles, List<File> outputFiles, IProgressMonitor monitor)
			throws IOException, HBootImageSignException {
		List<String> command = new ArrayList<>();
		command.add(hbootImageSignPath.getAbsolutePath());
		command.add("remove");
		for (File inputFile : inputFiles) {
			command.add(inputFile.getAbsolutePath());
		}
		if (outputFiles != null && !outputFiles.isEmpty()) {
			command.add("--out");
			for (File outputFile : outputFiles) {
				command.add(outputFile.getAbsolutePath());
			}
		}

		exec(command, monitor);
	}

	public void setCommandPrintService(ICommandPrintService printService) {
		this.printService = printService;
	}

	/**
	 * @return the {@link Pattern}s for error messages on the console.
	 */
	public Pattern[] getErrorColorPattern() {
		return new Pattern[] { ERROR_MESSAGE_PATTERN };
	}

	public Pattern[] getInfoColorPattern() {
		// Compiled anew on each call; a MULTILINE match captures any whole line that mentions the
		// executable name followed by ".exe".
		return new Pattern[] { Pattern.compile("(.*" + HBOOT_IMAGE_SIGN_EXE_NAME + "\\.exe.*)", Pattern.MULTILINE) };
	}

	@Override
	public void setNetXConsole(INetXConsole console) {
		this.netXConsole = console;
	}

	/**
	 * Runs the <code>hboot_image_sign</code> command.
	 * 
	 * @param command
	 *            the command to run.
	 * @param monitor
	 *            the progress monitor
	 * 
	 * @return Full output from the console.
	 * 
	 * @throws IOException
	 *             on exceptions while executing or reading output.
	 * 
	 * @throws HBootImageSignException
	 *             if process exit code is not zero
	 */
	private String exec(List<String> command, IProgressMonitor monitor) throws IOException, HBootImageSignException {
		ProcessRunner processRunner = new ProcessRunner(command);
		processRunner.setConsole(this.netXConsole);
		// Relative paths printed or read by the tool resolve against its own folder.
		processRunner.getProcessBuilder().directory(hbootImageSignPath.getParentFile());
		// printService is read when each line arrives, not when the callback is created.
		processRunner.setOutputLineCallback(line -> {
			if (HBootImageSign.this.printService != null) {
				HBootImageSign.this.printService.onOutputLine(line);
			}
		});

		if (printService != null) {
			printService.onCommand(command, getClass());
		}

		// Logged before running, so the command appears in the log even if the run fails.
		HBootPlugin.log(String.format("Executing:%n%s", ExecUtil.formatCmdLine(command)));

		processRunner.run(monitor);

		String output = processRunner.getOutput();
		String errorOutput = processRunner.getErrorOutput();

		// The message comes from standard error only and is null when no error line matches.
		if (processRunner.getExitValue() != 0) {
			String message = parseErrorMessage(errorOutput);
			throw new HBootImageSignException(command, processRunner.getExitValue(), message, output, errorOutput);
		} else {
			return output;
		}
	}

	/**
	 * Parse the verify results from the output.
	 */
	private static List<VerifyResult> parseVerifyResults(String output) {
		List<VerifyResult> verifyResults = new ArrayList<>();
		Matcher matcher = VERIFY_RESULT_PATTERN.matcher(output);
		// Each find() consumes one block: "Verified", then a Signature result and optionally
		// UniqueId and Anchors results. For example, "Verified a.bin\n Signature: Verify success\n
		// UniqueId: Verify failed" gives (true, false, null). A null group means that check was
		// absent, and VerifyResult counts null as success.
		while (matcher.find()) {
			Boolean signatureVerifyResult = matcher.group(1).equals(VERIFY_SUCCESS);
			Boolean uniqueIdVerifyResult = null;
			if (matcher.group(2) != null) {
				uniqueIdVerifyResult = matcher.group(2).equals(VERIFY_SUCCESS);
			}
			Boolean anchorsVerifyResult = null;
			if (matcher.group(3) != null) {
				anchorsVerifyResult = matcher.group(3).equals(VERIFY_SUCCESS);
			}

			verifyResults.add(new VerifyResult(signatureVerifyResult, uniqueIdVerifyResult, anchorsVerifyResult));
		}

		// An unrecognised output format surfaces as an unchecked exception, not
		// HBootImageSignException.
		if (verifyResults.isEmpty()) {
			throw new IllegalStateException(String.format("Failed to parse verify results. Output: %n%s", output));
		}

		return verifyResults;
	}

	/**
	 * Parse the error message from the output of the console.
	 * 
	 * @param output
	 *            the output to parse.
	 * 
	 * @return The parsed error message.
	 */
	private static String parseErrorMessage(String output) {
		// Only the first matching line is used, even if several error lines are present.
		Matcher matcher = ERROR_MESSAGE_PATTERN.matcher(output);
		if (matcher.find()) {
			String errorMessage = matcher.group(1);
			return errorMessage.trim();
		} else {
			return null;
		}
	}
}
