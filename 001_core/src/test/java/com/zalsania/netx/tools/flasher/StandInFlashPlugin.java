package com.zalsania.netx.tools.flasher;

import java.io.File;

/**
 * FlashPlugin as the IDE starts it, its flashers made without the IDE console from the 010 part folder's flasher.xml
 * (in this package, as Flasher is package-private).
 */
public class StandInFlashPlugin extends FlashPlugin {

	@Override
	public IFlasher newFlasher() {
		// The relative path resolves against the working directory, which must sit beside
		// 010_flasher.
		return new Flasher(getFlasherHomeDir(), new File("../010_flasher/src/main/resources/flasher.xml"));
	}
}
