package com.zalsania.netx.cdt.debug.ui.preferences;

import com.zalsania.netx.cdt.debug.ui.DebugUIPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class is a preference page for Zalsania launching preferences. It provides the setting
 * whether the information dialog about debugger breakpoints is shown.
 */
public class LaunchingPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Creates the preference page.
	 */
	public LaunchingPreferencePage(){
		// Field editors load from and store to the store set here, so it must be set before
		// createFieldEditors runs.
		setPreferenceStore(DebugUIPlugin.getDefault().getPreferenceStore());
	}
	
	@Override
	public void init(IWorkbench workbench) {
	}
	
	@Override
	protected void createFieldEditors(){
		// The key names the stored boolean, so renaming it drops values users already saved. When
		// checked, the information dialog is not shown, which is the inverse of what the key
		// suggests.
		final BooleanFieldEditor btnBreakpointChangeInfo = new BooleanFieldEditor(
			"INFO_BREAKPOINTS_TYPE_SHOWN", 
			"Do not show information dialog about debugger breakpoints",
			getFieldEditorParent()
		);
		addField(btnBreakpointChangeInfo);
	}
}
