/*
 * Holds the input and output file paths for one file set of a signing operation. It also holds
 * flags that tell the view whether the output and extension path fields are shown. Every setter
 * stores the value, then fires a property change with the old and new value under the matching
 * PROPERTY_ name, so bound controls and validation can react. The constructor resets all values
 * for the given operation, and that operation decides whether output paths are visible.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;

public class OperationFilesBean extends ValidationBean {
	
	/**
	 * Each constant equals the bean property name of its getter and setter pair, so listeners can
	 * match events by name.
	 */
	public static final String PROPERTY_INPUT_FILE_PATH = "inputFilePath";

	public static final String PROPERTY_INPUT_EXT_FILE_PATH = "inputExtFilePath";
	
	public static final String PROPERTY_OUTPUT_FILE_PATH = "outputFilePath";
	
	public static final String PROPERTY_OUTPUT_EXT_FILE_PATH = "outputExtFilePath";
	
	public static final String PROPERTY_SIGNED = "signed";
	
	public static final String PROPERTY_OUTPUT_FILE_PATHS_VISIBLE = "outputFilePathsVisible";
	
	public static final String PROPERTY_EXT_FILE_PATHS_VISIBLE = "extFilePathsVisible";
	
	private String inputFilePath;
	
	private String inputExtFilePath;
	
	private String outputFilePath;
	
	private String outputExtFilePath;
	
	private boolean signed;
	
	private boolean outputFilePathsVisible;
	
	private boolean extFilePathsVisible;
	
	/**
	 * Values are set through the setters, so building the initial state already fires change
	 * events.
	 */
	public OperationFilesBean(Operation operation) {
		initData(operation);
	}
	
	private void initData(Operation operation) {
		// Paths start as empty strings rather than null.
		setInputFilePath("");
		setInputExtFilePath("");
		setOutputFilePath("");
		setOutputExtFilePath("");
		setSigned(false);
		// Output paths are shown for SIGN and REMOVE and hidden for VERIFY; a null operation also
		// shows them.
		setOutputFilePathsVisible(operation != Operation.VERIFY);
		// Extension path fields start hidden until something calls setExtFilePathsVisible(true).
		setExtFilePathsVisible(false);
	}
	
	public String getInputFilePath() {
		return inputFilePath;
	}
	
	public void setInputFilePath(String inputFilePath) {
		// The old value is read before the assignment so the event carries both sides; on the
		// first call from initData it is null.
		String oldInputFilePath = this.inputFilePath;
		this.inputFilePath = inputFilePath;
		firePropertyChange(PROPERTY_INPUT_FILE_PATH, oldInputFilePath, inputFilePath);
	}
	
	public String getInputExtFilePath() {
		return inputExtFilePath;
	}
	
	public void setInputExtFilePath(String inputExtFilePath) {
		String oldInputExtFilePath = this.inputExtFilePath;
		this.inputExtFilePath = inputExtFilePath;
		firePropertyChange(PROPERTY_INPUT_EXT_FILE_PATH, oldInputExtFilePath, inputExtFilePath);
	}
	
	public String getOutputFilePath() {
		return outputFilePath;
	}
	
	public void setOutputFilePath(String outputFilePath) {
		String oldOutputFilePath = this.outputFilePath;
		this.outputFilePath = outputFilePath;
		firePropertyChange(PROPERTY_OUTPUT_FILE_PATH, oldOutputFilePath, outputFilePath);
	}
	
	public String getOutputExtFilePath() {
		return outputExtFilePath;
	}
	
	public void setOutputExtFilePath(String outputExtFilePath) {
		String oldOutputExtFilePath = this.outputExtFilePath;
		this.outputExtFilePath = outputExtFilePath;
		firePropertyChange(PROPERTY_OUTPUT_EXT_FILE_PATH, oldOutputExtFilePath, outputExtFilePath);
	}
	
	public boolean isSigned() {
		return signed;
	}
	
	public void setSigned(boolean signed) {
		// The old value is boxed because the event carries objects; the first call from initData
		// passes false as both old and new value.
		Boolean oldSigned = this.signed;
		this.signed = signed;
		firePropertyChange(PROPERTY_SIGNED, oldSigned, signed);
	}
	
	public boolean isOutputFilePathsVisible() {
		return outputFilePathsVisible;
	}
	
	public void setOutputFilePathsVisible(boolean outputFilePathsVisible) {
		Boolean oldOutputFilePathsVisible = this.outputFilePathsVisible;
		this.outputFilePathsVisible = outputFilePathsVisible;
		firePropertyChange(PROPERTY_OUTPUT_FILE_PATHS_VISIBLE, oldOutputFilePathsVisible, outputFilePathsVisible);
	}
	
	public boolean isExtFilePathsVisible() {
		return extFilePathsVisible;
	}
	
	public void setExtFilePathsVisible(boolean extFilePathsVisible) {
		Boolean oldExtFilePathsVisible = this.extFilePathsVisible;
		this.extFilePathsVisible = extFilePathsVisible;
		firePropertyChange(PROPERTY_EXT_FILE_PATHS_VISIBLE, oldExtFilePathsVisible, extFilePathsVisible);
	}
}
