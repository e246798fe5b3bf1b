/*
 * Starts the UI and flasher plug-ins outside a workbench, then checks three jobs of the UI
 * plug-in. Its preference initializer and its preference page both copy the two advanced options
 * from the UI store into the flasher's store. Its build type command handler sets the build_type
 * variable and the command's radio state. The two stores are static and shared by all tests, so
 * each preference test sets both UI options itself before acting.
 */
package com.zalsania.netx.cdt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.cdt.shared.TestWorkspace;
import com.zalsania.netx.cdt.shared.variables.Variables;
import com.zalsania.netx.cdt.ui.commands.BuildTypeOptionClickHandler;
import com.zalsania.netx.cdt.ui.preferences.netXDevelopment.NetXDevelopmentPage;
import com.zalsania.netx.cdt.ui.preferences.netXDevelopment.NetXDevelopmentPreferenceInitializer;
import com.zalsania.netx.tools.flasher.FlashPlugin;

import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.RadioState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The netX UI plug-in's jobs that run without the workbench: the netX development options it hands
 * to the flasher, and the Debug/Release build type command with the build_type variable.
 */
class NetXUIJobsTest {

	/**
	 * Cached once both plug-ins have started: options are set in the UI store, and their copies
	 * are checked in the flasher store.
	 */
	private static IPreferenceStore ui;
	private static IPreferenceStore flasher;

	@BeforeAll
	static void start() throws Exception {
		TestWorkspace.contribute(NetXUIPlugin.PLUGIN_ID, Path.of("plugin.xml"));
		TestWorkspace.start("org.eclipse.core.variables");
		try {
			// The flasher starts before the UI plug-in, and FlashPlugin.getDefault() below returns
			// the instance started here.
			new FlashPlugin().start(PluginTestSupport.context(FlashPlugin.PLUGIN_ID));
		} catch (IllegalStateException e) {
			// the last start step, tracking the workspace's WFP markers, is not needed here
		}
		new NetXUIPlugin().start(PluginTestSupport.context(NetXUIPlugin.PLUGIN_ID));
		ui = NetXUIPlugin.getDefault().getPreferenceStore();
		flasher = FlashPlugin.getDefault().getPreferenceStore();
	}

	@Test
	void theInitializerHandsTheStoredOptionsToTheFlasher() {
		// The two options get opposite values, and the values are swapped below, so a copy that
		// ignored the stored value or mixed up the two keys would fail one of the halves.
		ui.setValue(INetXUI.PREF_KEY_NETX4K_SUPPORT_ENABLED, true);
		ui.setValue(INetXUI.PREF_KEY_NETX_INTERNAL_FEATURES_ENABLED, false);
		new NetXDevelopmentPreferenceInitializer().initializeDefaultPreferences();
		assertTrue(flasher.getBoolean(FlashPlugin.PREF_KEY_NETX4K_SUPPORT_ENABLED));
		// The internal features option shows up on the flasher side under this key.
		assertFalse(flasher.getBoolean("SHOW_HIDDEN_FLASH_INTERFACES"));

		ui.setValue(INetXUI.PREF_KEY_NETX4K_SUPPORT_ENABLED, false);
		ui.setValue(INetXUI.PREF_KEY_NETX_INTERNAL_FEATURES_ENABLED, true);
		new NetXDevelopmentPreferenceInitializer().initializeDefaultPreferences();
		assertFalse(flasher.getBoolean(FlashPlugin.PREF_KEY_NETX4K_SUPPORT_ENABLED));
		assertTrue(flasher.getBoolean("SHOW_HIDDEN_FLASH_INTERFACES"));
	}

	@Test
	void thePreferencePageSavesTheOptionsForItselfAndTheFlasher() {
		// Both options start off, so the true values asserted after performOk can only come from
		// ticking the boxes.
		ui.setValue(INetXUI.PREF_KEY_NETX4K_SUPPORT_ENABLED, false);
		ui.setValue(INetXUI.PREF_KEY_NETX_INTERNAL_FEATURES_ENABLED, false);
		Shell shell = new Shell(Display.getDefault());
		try {
			NetXDevelopmentPage page = new NetXDevelopmentPage();
			// A null workbench is passed because the test runs without one.
			page.init(null);
			page.createControl(shell);
			check(shell, "Enable netX 4000 support (Advanced)");
			check(shell, "Enable netX internal features (Advanced)");
			// performOk must report success; the checks after the shell is disposed show that the
			// values outlive the widgets.
			assertTrue(page.performOk());
		} finally {
			shell.dispose();
		}
		assertTrue(NetXUIPlugin.getDefault().isNetX4KSupportEnabled());
		assertTrue(NetXUIPlugin.getDefault().isNetXInternalFeaturesEnabled());
		assertFalse(NetXUIPlugin.getDefault().isXpicSupportEnabled());
		assertTrue(flasher.getBoolean(FlashPlugin.PREF_KEY_NETX4K_SUPPORT_ENABLED));
		assertTrue(flasher.getBoolean("SHOW_HIDDEN_FLASH_INTERFACES"));
	}

	/** Ticks the check box with this label as a click does. */
	private static void check(Composite parent, String label) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button button && label.equals(button.getText())) {
				// In SWT, setSelection alone fires no Selection event, so the listeners are
				// notified by hand, as a real click would do, for the page to see the change.
				button.setSelection(true);
				button.notifyListeners(SWT.Selection, new Event());
				return;
			} else if (control instanceof Composite composite) {
				// Labels may sit inside nested composites, so the search descends into every child
				// composite.
				check(composite, label);
			}
		}
	}

	@Test
	void choosingReleaseSetsTheBuildTypeVariableAndTheMenuState() throws Exception {
		assertEquals("debug", Variables.resolve("${build_type}"));
		// A new CommandManager hands back an undefined command handle for the id, which is enough
		// to carry the radio state that the handler updates.
		Command command = new CommandManager().getCommand("com.zalsania.netx.cdt.ui.BuildType.BuildTypeOption");
		RadioState state = new RadioState();
		// The state begins at debug, matching the variable's starting value asserted above.
		state.setValue("debug");
		command.addState(RadioState.STATE_ID, state);
		BuildTypeOptionClickHandler handler = new BuildTypeOptionClickHandler();

		// The chosen option travels as the radio state parameter, the way a menu radio item passes
		// it.
		handler.execute(new ExecutionEvent(command, Map.of(RadioState.PARAMETER_ID, "release"), null, null));
		assertEquals("release", Variables.resolve("${build_type}"));
		assertEquals("release", state.getValue());

		// Switching back to debug leaves the variable as the first assertion found it.
		handler.execute(new ExecutionEvent(command, Map.of(RadioState.PARAMETER_ID, "debug"), null, null));
		assertEquals("debug", Variables.resolve("${build_type}"));
		assertEquals("debug", state.getValue());
	}
}
