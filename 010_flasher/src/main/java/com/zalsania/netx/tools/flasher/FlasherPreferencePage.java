package com.zalsania.netx.tools.flasher;

import com.zalsania.netx.cdt.shared.preference.NetXDefaultDirectoryFieldEditor;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields.HelperBinariesDialog;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields.HelperBinariesFieldEditor;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page
 * that is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage </samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class FlasherPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private DirectoryFieldEditor txtFlasherLocation;
	private HelperBinariesFieldEditor btnHelperBinaries;

	
	/**
	 * Constructor
	 */
	public FlasherPreferencePage() {
		// The page edits the plug-in's own store, so saved values are seen directly by
		// FlashPlugin.getFlasherHomeDir.
		setPreferenceStore(FlashPlugin.getDefault().getPreferenceStore());
	}
	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */	
	public void init(IWorkbench workbench) {
	}	
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */	
	@Override
	protected void createFieldEditors() {
		// Bound to PREF_KEY_FLASHER_LOCATION; clearing it falls back to the provider's directory
		// at lookup time.
		txtFlasherLocation = new NetXDefaultDirectoryFieldEditor(
				FlashPlugin.PREF_KEY_FLASHER_LOCATION,
				"Flasher command-line tool location",
				true, 
				SWT.NONE,
				getFieldEditorParent());
		
		// This button edits no preference value itself. Pressing it opens a separate dialog that
		// manages the helper binary collections, which are kept in HelperBinariesPrefs.
		btnHelperBinaries = new HelperBinariesFieldEditor(
				"Manage...",
				"Manage collections of signed helper binaries",
				getFieldEditorParent())	{
					@Override
					protected void buttonPressed(Event event) {
						HelperBinariesDialog shb = new HelperBinariesDialog(FlasherPreferencePage.this.getShell());
						shb.open();
					}
		};
		
		// Fields must be registered with addField so the page loads, stores and restores their
		// values.
		addField(txtFlasherLocation);
		addField(btnHelperBinaries);
	}
}
