/*
 * Workspace-wide preference page bound to the plugin's preference store, offering the overlay
 * files directory and whether hardware components with obsolete or rejected status are shown. Once
 * added, the field editors load and store their own keys. HwConfigPropertyPage uses the same keys,
 * and its project store falls back to the instance-scope values.
 */
package com.zalsania.netx.tools.hwconfig.page;

import com.zalsania.netx.cdt.shared.preference.NetXDefaultDirectoryFieldEditor;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class HwConfigPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private DirectoryFieldEditor txtOverlayFilesLocation;
	private BooleanFieldEditor btnShowOutdatedHardwareConfigs;

	public HwConfigPreferencePage() {
		setPreferenceStore(HwConfigPlugin.getDefault().getPreferenceStore());
	}

	@Override
	public void init(IWorkbench workbench) {
		// nothing to do
	}

	@Override
	protected void createFieldEditors() {
		Composite composite = getFieldEditorParent();

		txtOverlayFilesLocation = new NetXDefaultDirectoryFieldEditor("HWCONFIG_OVERLAY_FILES_LOCATION",
				"Overlay files location", true, DirectoryFieldEditor.VALIDATE_ON_KEY_STROKE, composite);
		((GridLayout) composite.getLayout()).marginBottom = 5;

		btnShowOutdatedHardwareConfigs = new BooleanFieldEditor("HWCONFIG_SHOW_OUTDATED_CONFIGS",
				"Show hardware components with obsolete/rejected verification status", getFieldEditorParent());

		addField(txtOverlayFilesLocation);
		addField(btnShowOutdatedHardwareConfigs);
	}

}
