/*
 * Tracks an editor's file between start and stop and handles its saves.
 */
package com.zalsania.netx.cdt.shared.editors.filetracker;

import java.io.File;

public interface IFileTracker {
	void start();
	void stop();
	void handleSaveAs();
	void handleSave();
	File getTrackedFile();
}
