/*
 * Shows one directory field bound to the J-Link location key, with its validity check overridden.
 * The chosen folder is checked for both executables only later, by JLinkPlugin.isJLinkInstalled.
 */
package com.zalsania.netx.tools.jlink;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * JLink preference page.
 *
 */
public class JLinkPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/** The preference page ID */
	public static final String PAGE_ID = "com.zalsania.netx.tools.jlink.JLinkPreferencePage";

	private DirectoryFieldEditor txtJLinkLocation;

	public JLinkPreferencePage() {

		// The store must be set before createFieldEditors runs, so the field loads and saves the
		// plug-in's own preferences.
		setPreferenceStore(JLinkPlugin.getDefault().getPreferenceStore());
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {

		txtJLinkLocation = new DirectoryFieldEditor(JLinkPlugin.PREF_KEY_JLINK_LOCATION, "Location:",
				getFieldEditorParent()) {

			@Override
			protected boolean checkState() {

				// any selected path is accepted
				return true;
			}
		};
		addField(txtJLinkLocation);
	}

}
