package com.zalsania.netx.tools.flasher;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * FlashPlugin as the IDE starts it, with its files read from the 010 part folder, preferences in
 * memory, and flashers made without the IDE console (in this package, as Flasher is package-private).
 */
public class StandInFlashPlugin extends FlashPlugin {

	/**
	 * Each instance has its own empty in-memory store, so nothing persists between runs.
	 */
	private final PreferenceStore preferences = new PreferenceStore();

	@Override
	public IPreferenceStore getPreferenceStore() {
		return preferences;
	}

	@Override
	public File getFile(String relativePath) {
		// relativePath is appended as-is, so it must begin with "/", as "/flasher.xml" does.
		return new File("../010_flasher/src/main/resources" + relativePath);
	}

	@Override
	public IFlasher newFlasher() {
		return new Flasher(getFlasherHomeDir(), getFile("/flasher.xml"));
	}
}
