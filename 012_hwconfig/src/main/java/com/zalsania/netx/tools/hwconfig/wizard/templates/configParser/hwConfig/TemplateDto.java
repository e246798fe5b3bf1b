package com.zalsania.netx.tools.hwconfig.wizard.templates.configParser.hwConfig;

/**
 * A single selectable template entry.
 */
public class TemplateDto {
	private String displayName;
	/**
	 * Relative to the templates folder and beginning with a slash, as it is appended to
	 * TEMPLATES_PATH.
	 */
	private String file;

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the file
	 */
	public String getFile() {
		return file;
	}

	/**
	 * @param file
	 *            the file to set
	 */
	public void setFile(String file) {
		this.file = file;
	}
}
