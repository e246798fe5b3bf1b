package com.zalsania.netx.cdt.ui.preferences.netXDevelopment;

import com.zalsania.netx.cdt.ui.NetXUIPlugin;
import com.zalsania.netx.tools.flasher.FlashPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NetXDevelopmentPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public static final String ID = "com.zalsania.netx.cdt.ui.netXDevelopment";

	private BooleanFieldEditor xpicSupport;
	private BooleanFieldEditor netX4KSupport;
	private BooleanFieldEditor netX90COMSupport;
	private BooleanFieldEditor netXInternalFeaturesEnabled;

	/**
	 * Field editors bind to this store, so their keys must equal the INetXUI preference key
	 * constants.
	 */
	@Override
	public void init(IWorkbench workbench) {
		// Set the preference store for the preference page.
		setPreferenceStore(NetXUIPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// 'Enable xPIC support'-option
		xpicSupport = new BooleanFieldEditor("xpic_support_enabled", "Enable xPIC support (Advanced)", getFieldEditorParent());

		// 'Enable netX 4000 support'-option
		netX4KSupport = new BooleanFieldEditor("netX4000_support_enabled", "Enable netX 4000 support (Advanced)", getFieldEditorParent());

		// 'Enable netX 90 COM support'-option
		netX90COMSupport = new BooleanFieldEditor("netX90_com_support_enabled", "Enable netX 90 COM support (Advanced)", getFieldEditorParent());

		// 'Enable netX internal features'-option
		Composite parent = getFieldEditorParent();
		netXInternalFeaturesEnabled = new BooleanFieldEditor(
				"netX_internal_features_enabled", "Enable netX internal features (Advanced)", parent);
		// The description label exists only after the editor is created with the same parent, so
		// the tooltip is set afterwards.
		Control description = netXInternalFeaturesEnabled.getDescriptionControl(parent);
		description.setToolTipText("The following internal features will be available:\n"
				+ "- Build > netX 90 Firmware Update Container\n"
				+ "- Hidden flash interfaces (Flasher)");

		// Add the fields to the page.
		addField(xpicSupport);
		addField(netX4KSupport);
		addField(netX90COMSupport);
		addField(netXInternalFeaturesEnabled);
	}

	@Override
	public boolean performOk() {
		// Some modules with their own preference store require the corresponding preferences to be saved as well;
		// the page's own settings are saved by `super.performOk()`.
		IPreferenceStore flasherPrefStore = FlashPlugin.getDefault().getPreferenceStore();
		// The flasher keeps its own copy of these options under different keys; they are written
		// here before super.performOk so both stores reflect the page.
		flasherPrefStore.setValue("NETX4K_SUPPORT_ENABLED", netX4KSupport.getBooleanValue());
		flasherPrefStore.setValue("SHOW_HIDDEN_FLASH_INTERFACES", netXInternalFeaturesEnabled.getBooleanValue());

		// Saves this page's field editors into the NetXUIPlugin store.
		return super.performOk();
	}

}
