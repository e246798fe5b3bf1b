/*
 * Flash operation that carries a file name and a signed flag, both announced as property changes.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;

public class WfpData extends WfpBaseFlashOperation {

	public static final String FILE_PROPERTY_NAME = "file";
	public static final String SIGNED_PROPERTY_NAME = "signed";

	/**
	 * Null until setFile is called.
	 */
	private String file;
	private boolean signed;

	public WfpData(WfpFlash wfpFlash) {
		this(null, wfpFlash);
	}

	public WfpData(Location location, WfpFlash wfpFlash) {
		super(location, FlashPlugin.getImage("icons/data.gif"), wfpFlash);
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		String previousFile = this.file;
		this.file = file;
		firePropertyChange(FILE_PROPERTY_NAME, previousFile, file);
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		// Boxed so the change event carries Boolean objects for the old and new flag.
		Boolean previousSigned = this.signed;
		this.signed = signed;
		firePropertyChange(SIGNED_PROPERTY_NAME, previousSigned, signed);
	}

}
