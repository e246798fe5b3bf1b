/*
 * Picks InternalFileTracker for editors whose input is a workspace FileEditorInput and
 * ExternalFileTracker for any other input.
 */
package com.zalsania.netx.cdt.shared.editors.filetracker;

import org.eclipse.ui.part.FileEditorInput;

public class FileTrackerFactory {
	public static IFileTracker createFileTracker(ITrackingEditor editorPart) {
		return editorPart.getEditorInput() instanceof FileEditorInput ? new InternalFileTracker(editorPart) : new ExternalFileTracker(editorPart);
	}
}
