/*
 * Per-project property page for hardware-configuration settings, backed by a project-scoped store
 * that falls back to workspace values. createFieldEditors builds that store and the editors.
 * performOk, also reached from Apply, compares the saved advanced-build flag with the checkbox.
 * When they differ and the user agrees, it schedules a background clean build followed by a full
 * build of the project's hardware-configuration builder. The directory editor adds a link that
 * opens the workspace preference page and refreshes the field afterwards.
 */
package com.zalsania.netx.tools.hwconfig.page;

import com.zalsania.netx.cdt.shared.preference.FieldEditorPropertyPage;
import com.zalsania.netx.cdt.shared.preference.NetXDefaultDirectoryFieldEditor;
import com.zalsania.netx.cdt.shared.preference.NetXScopedPreferenceStore;
import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.progress.IProgressConstants2;

@SuppressWarnings("restriction")
public class HwConfigPropertyPage extends FieldEditorPropertyPage {

	/**
	 * Opened by the link in NetXDefaultDirectoryWithLinkFieldEditor to jump to the workspace-wide
	 * page.
	 */
	public static final String HW_CONFIG_PREFERENCE_PAGE_ID = "com.zalsania.netx.tools.hwconfig.page.HwConfigPreferencePage";
	public static final String HW_CONFIG_PROPERTY_PAGE_ID = "com.zalsania.netx.tools.hwconfig.page.HwConfigPropetyPage";

	private static final Logger logger = Logger.getLogger(HwConfigPropertyPage.class.getName());

	private BooleanFieldEditor btnEnableHwConfigAdvancedBuild;

	@Override
	protected void createFieldEditors() {
		ProjectScope projectScope = new ProjectScope(getProject());
		ScopedPreferenceStore store = new NetXScopedPreferenceStore(projectScope, "com.zalsania.netx.tools.hwconfig");
		// Lookups try the project scope first and then the workspace instance scope, so a project
		// without its own value shows the global setting.
		store.setSearchContexts(new IScopeContext[] {projectScope, InstanceScope.INSTANCE});
		setPreferenceStore(store);

		Composite composite = getFieldEditorParent();

		// The default button offers to use the location from the preferences; enforceAbsolute is
		// true and validation runs on each keystroke.
		DirectoryFieldEditor txtOverlayFilesLocation = new NetXDefaultDirectoryWithLinkFieldEditor(
				"HWCONFIG_OVERLAY_FILES_LOCATION", "Overlay files location", "Use location in 'Preferences'",
				true, DirectoryFieldEditor.VALIDATE_ON_KEY_STROKE, composite);
		((GridLayout) composite.getLayout()).marginBottom = 5;

		BooleanFieldEditor btnShowOutdatedHardwareConfigs = new BooleanFieldEditor(
				"HWCONFIG_SHOW_OUTDATED_CONFIGS",
				"Show hardware components with obsolete/rejected verification status", getFieldEditorParent());

		btnEnableHwConfigAdvancedBuild = new BooleanFieldEditor(
				"HWCONFIG_ADVANCED_BUILD_ENABLED",
				"Enable hardware configuration advanced build", getFieldEditorParent());

		addField(txtOverlayFilesLocation);
		addField(btnShowOutdatedHardwareConfigs);
		addField(btnEnableHwConfigAdvancedBuild);
	}

	@Override
	protected void performApply() {
		// Routing Apply through performOk gives Apply the same rebuild prompt as OK.
		performOk();
	}

	@Override
	public boolean performOk() {
		// Read before super.performOk runs, so this is the value saved before this edit; for
		// example, a stored false with the checkbox now ticked triggers the prompt.
		boolean hwcAdvancedBuildEnabled = getPreferenceStore().getBoolean(
				"HWCONFIG_ADVANCED_BUILD_ENABLED");

		if (hwcAdvancedBuildEnabled != btnEnableHwConfigAdvancedBuild.getBooleanValue()) {
			String dialogTitle = "Hardware Configuration Advanced Build";
			String dialogMessage = "The hardware configuration advanced build setting has changed. "
					+ "A full rebuild is required for changes to take effect. Do the full build now?";
			// Declining skips only the rebuild; super.performOk still runs below.
			if (MessageDialog.openQuestion(UIHelper.getShell(), dialogTitle, dialogMessage)) {
				rebuildHwConfigs(getProject());
			}
		}

		return super.performOk();
	}

	/**
	 * A clean build of just this builder runs first, then a full build, each given one unit of the
	 * job's monitor.
	 */
	private static void rebuildHwConfigs(final IProject project) {
		Job job = Job.create("Building hardware configurations", monitor -> {
			try {
				project.build(IncrementalProjectBuilder.CLEAN_BUILD, "com.zalsania.netx.tools.hwconfig.HwConfigBuilder",
						Collections.emptyMap(), SubMonitor.convert(monitor, 1));
				project.build(IncrementalProjectBuilder.FULL_BUILD, "com.zalsania.netx.tools.hwconfig.HwConfigBuilder",
						Collections.emptyMap(), SubMonitor.convert(monitor, 1));
			} catch (CoreException e) {
				// Both builds share one try block, so a failed clean build skips the full build;
				// the error is only logged and the job still returns OK.
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			return Status.OK_STATUS;
		});
		// The workspace build rule keeps this job from running concurrently with other builds.
		job.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
		job.setUser(true);
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.schedule();
	}

	/**
	 * Directory editor whose default-button row also carries a link to the workspace preference
	 * page.
	 */
	private class NetXDefaultDirectoryWithLinkFieldEditor extends NetXDefaultDirectoryFieldEditor {

		public NetXDefaultDirectoryWithLinkFieldEditor(String name, String groupText, String defaultButtonText,
				boolean enforceAbsolute, int validationStrategy, Composite parent) {
			super(name, groupText, defaultButtonText, enforceAbsolute, validationStrategy, parent);
		}

		@Override
		protected void createDefaultButton(Composite parent, int numColumns) {
			// The button and link share a two-column wrapper that spans all of the editor's
			// columns, so the link sits right-aligned on the button's row.
			Composite wrapper = new Composite(parent, SWT.NONE);
			wrapper.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
			wrapper.setLayoutData(GridDataFactory.fillDefaults().span(numColumns, 1).grab(true, false).create());

			super.createDefaultButton(wrapper, 2);

			Link link = new Link(wrapper, SWT.NONE);
			link.setLayoutData(GridDataFactory
					.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
			link.setText("(<a>Configure global settings...</a>)");
			link.addListener(SWT.Selection, l -> {
				PreferencesUtil.createPreferenceDialogOn(getShell(), HW_CONFIG_PREFERENCE_PAGE_ID, null, null).open();
				// After the dialog closes, a field that follows the global location is reloaded
				// from a fresh instance-scope store, so a location just changed there appears at
				// once; the page's own store would return the project value first.
				if (getDefaultButtonSelection()) {
					String value = new ScopedPreferenceStore(InstanceScope.INSTANCE,
							"com.zalsania.netx.tools.hwconfig")
							.getString("HWCONFIG_OVERLAY_FILES_LOCATION");
					setStringValue(value);
				}
			});
		}

	}

}
