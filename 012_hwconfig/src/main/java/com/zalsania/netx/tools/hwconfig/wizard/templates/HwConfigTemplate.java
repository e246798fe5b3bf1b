package com.zalsania.netx.tools.hwconfig.wizard.templates;

import java.io.File;

/**
 * A hardware configuration template offered by the new-file wizards: its display name and the
 * template file.
 */
public class HwConfigTemplate {

	private final String name;
	private final File file;

	public HwConfigTemplate(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		// Returns the display name, so lists built on toString show templates by name.
		return name;
	}
}
