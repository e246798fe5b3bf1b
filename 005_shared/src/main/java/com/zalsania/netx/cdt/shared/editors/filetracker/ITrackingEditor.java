/*
 * Editor callbacks a file tracker needs: load, save and save-as editor state for a given File with
 * an IStatus result, then update input, part name and dirty flag.
 */
package com.zalsania.netx.cdt.shared.editors.filetracker;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

public interface ITrackingEditor extends IEditorPart {
	IStatus reloadEditorState(File file);
	IStatus saveEditorState(File file);
	IStatus saveAsEditorState(File oldFile, File newFile);
	void updateInputWithNotify(IEditorInput input);
	void updatePartName(String name);
	void setDirty(boolean dirty);
}
