/*
 * Builds the modal question dialogs that file trackers show when a tracked file changes on disk,
 * conflicts on save, or disappears. Each public method returns the index of the chosen button,
 * with button 0, "Yes" or "Save", preselected.
 */
package com.zalsania.netx.cdt.shared.editors.filetracker;

import org.eclipse.jface.dialogs.MessageDialog;

public class FileTrackerHelper {
	/**
	 * Returns the index of the chosen button, with def preselected; closing the dialog returns -1,
	 * which is none of the buttons.
	 */
	private static final int showQuestionDialog(String title, String message, String[] answers, int def) {
		// No parent shell and no title image are given, and open blocks until the dialog closes.
		MessageDialog dialog = new MessageDialog(null, title, null, message, MessageDialog.QUESTION, answers, def);
		return dialog.open();
	}

	public static final int showFileChangedDialog(String trackedFilePath) {
		return showQuestionDialog("File Changed", "The file '" + trackedFilePath + "' has been changed on the file system. Do you want to replace the editor contents with these changes?",
				new String[] { "Yes", "No" }, 0);
	}

	public static final int showUpdateConflictDialog(String trackedFilePath) {
		return showQuestionDialog("Update Conflict", "The file '" + trackedFilePath
				+ "' has been changed on the file system. Do you want to overwrite the changes made on the file system?", new String[] { "Yes", "No" }, 0);
	}

	/**
	 * Index 0 is "Save" and 1 is "Close", so callers must handle -1 from a dismissed dialog apart
	 * from both.
	 */
	public static final int showFileNotAccessibleDialog(String trackedFilePath) {
		return showQuestionDialog("File Not Accessible", "The file '" + trackedFilePath
				+ "' has been deleted or is not accessible. Do you want to save your changes or close the editor without saving?", new String[] { "Save", "Close" }, 0);
	}

}
