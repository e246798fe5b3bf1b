package com.zalsania.netx.tools.flasher;

import java.util.List;

/**
 * Carries the failing command line, its exit value and the captured output, so that error dialogs
 * can show the full tool log.
 */
public class FlasherException extends Exception {

	private static final long serialVersionUID = 1L;
	private final List<String> cmd;
	private final int exitValue;
	private final String flasherOutput;
	private final IFlasher.FlasherVendor flasherVendor;

	/**
	 * Default constructor assumes ZALSANIA vendor of flasher
	 * @param cmd command of the flasher
	 * @param exitValue value of the flasher
	 * @param flasherOutput output of the flasher
	 * @param errorMessage specific message 
	 */
	public FlasherException(
			List<String> cmd, 
			int exitValue, 
			String flasherOutput,
			String errorMessage) {
		this(cmd, exitValue, flasherOutput, errorMessage, IFlasher.FlasherVendor.ZALSANIA);
	}

	public FlasherException(
			List<String> cmd, 
			int exitValue, 
			String flasherOutput, 
			String errorMessage, 
			IFlasher.FlasherVendor flasherVendor) {
		// Without a specific message, one is built from the exit code, for example "Flasher exited
		// with value 3".
		super((errorMessage != null) ? errorMessage : ("Flasher exited with value " + exitValue));
		this.cmd = cmd;
		this.exitValue = exitValue;
		this.flasherOutput = flasherOutput;
		this.flasherVendor = flasherVendor;
	}
	
	public List<String> getCmd() {
		return cmd;
	}
	
	public int getExitValue() {
		return exitValue;
	}
	
	public String getFlasherOutput() {
		return flasherOutput;
	}
	
	public IFlasher.FlasherVendor getFlasherVendor() {
		return flasherVendor;
	}
}
