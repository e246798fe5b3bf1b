/*
 * Plugin activator that holds the shared instance between start and stop and offers error logging,
 * access to the hw config tool, path lookup and error dialogs. The tool is created on first use
 * from a directory found by expanding a variable path. The overlay directory comes from project
 * preferences, then instance preferences, then a default. createEmptyHwConfig asks the tool for
 * the peripherals of a chip and board, maps them to a pinning and saves a new config that holds
 * only the fixed pin options. The static log methods and getDefault rely on start having run,
 * because they use the shared instance.
 */
package com.zalsania.netx.tools.hwconfig;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.cdt.shared.dialogs.ErrorDialogWithDetails;
import com.zalsania.netx.cdt.shared.preference.NetXScopedPreferenceStore;
import com.zalsania.netx.cdt.shared.resource.ResourceUtil;
import com.zalsania.netx.cdt.shared.utils.core.logging.PluginLogHelper;
import com.zalsania.netx.cdt.shared.variables.Variables;
import com.zalsania.netx.tools.console.NetXToolsConsoleFactory;
import com.zalsania.netx.tools.hboot.compiler.HBootCompilerException;
import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorPersister;
import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorState;
import com.zalsania.netx.tools.hwconfig.editor.OverlayUpdateManager;
import com.zalsania.netx.tools.hwconfig.model.peripherals.Peripherals;
import com.zalsania.netx.tools.hwconfig.model.peripherals.PeripheralsMapper;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;
import com.zalsania.netx.tools.hwconfig.tool.ChipType;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigExeException;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigTool;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigToolException;
import com.zalsania.netx.tools.hwconfig.tool.IHwConfigTool;
import com.zalsania.netx.tools.hwconfig.tool.TargetBoard;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.logging.Level;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class HwConfigPlugin extends AbstractUIPlugin {

	public final static String PLUGIN_ID = "com.zalsania.netx.tools.hwconfig";
	/**
	 * Gives "com.zalsania.netx.tools.hwconfig.HwConfigEditor".
	 */
	public final static String HWC_EDITOR_ID = PLUGIN_ID + ".HwConfigEditor";

	/**
	 * These paths contain the ${build_tools} variable and are only usable after resolve() expands
	 * it; the tool and overlay paths are versioned subdirectories of the root.
	 */
	private final static String HWCONFIG_ROOT_PATH = "${build_tools}/hwconfig";
	private final static String HWCONFIG_TOOL_PATH = "${build_tools}/hwconfig/tool/4.1.7";
	private final static String HWCONFIG_OVERLAY_FILES_PATH = "${build_tools}/hwconfig/overlay/1.1.1";

	/**
	 * Read by getOverlayFilesDirectory; an empty value selects the default overlay directory.
	 */
	public static final String PREF_KEY_HWCONFIG_OVERLAY_FILES_LOCATION = "HWCONFIG_OVERLAY_FILES_LOCATION";
	public static final String PREF_KEY_HWCONFIG_ADVANCED_BUILD_ENABLED = "HWCONFIG_ADVANCED_BUILD_ENABLED";
	public static final String PREF_KEY_HWCONFIG_SHOW_OUTDATED_CONFIGS = "HWCONFIG_SHOW_OUTDATED_CONFIGS";
	public static final String PREF_KEY_SHOW_PERIPHERAL_HELP = "SHOW_PERIPHERAL_HELP";

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that window.
	 */
	private static HwConfigPlugin plugin;

	/**
	 * Created on the first getHwConfigTool call; volatile so other threads see the assigned
	 * reference.
	 */
	private volatile IHwConfigTool hwConfigTool;

	private OverlayUpdateManager overlayUpdateManager;

	/**
	 * Plain messages are also logged with ERROR severity.
	 */
	public static void log(String message) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	public static void log(String message, Throwable ex) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, ex));
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start so the static helpers can use the instance from this point
		// on.
		plugin = this;
		PluginLogHelper.configureLogger(this, Level.INFO);
		overlayUpdateManager = new OverlayUpdateManager();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The overlay manager is disposed before the shared instance is cleared, mirroring the
		// order in start.
		overlayUpdateManager.dispose();
		overlayUpdateManager = null;
		plugin = null;
		super.stop(context);
		// Frees the shared SWT image, font and colour caches after the bundle has stopped.
		ResourceManager.dispose();
		SWTResourceManager.dispose();
	}

	/** returns the shared instance */
	public static HwConfigPlugin getDefault() {
		return plugin;
	}

	/** returns a file handle for the given path */
	public File getFile(String path) throws IOException {
		// The path is appended directly to the plugin id, so it must begin with "/" (e.g.
		// "/icons/x.png" gives "platform:/plugin/com.zalsania.netx.tools.hwconfig/icons/x.png").
		URL url = URI.create("platform:/plugin/" + PLUGIN_ID + path).toURL();
		// toFileURL turns the platform: URL into a file: URL, so getFile() yields a local file
		// system path.
		url = FileLocator.toFileURL(url);
		return new File(url.getFile());
	}

	/** returns the hw config chip type */
	public ChipType getHwConfigChipType(File hwconfig) throws HwConfigToolException {
		// These three queries read the given config through the lazily created tool.
		return getHwConfigTool().getHwConfigChipType(hwconfig);
	}

	/** returns the hw config target board */
	public TargetBoard getHwConfigTargetBoard(File hwconfig) throws HwConfigToolException {
		return getHwConfigTool().getHwConfigTargetBoard(hwconfig);
	}

	/** returns the hw config tool version used to generate the hw config */
	public String getHwConfigToolVersion(File hwconfig) throws HwConfigToolException {
		return getHwConfigTool().getHwConfigToolVersion(hwconfig);
	}

	/** returns the HW Config Tool interface that represents the currently used version of the tool */
	public IHwConfigTool getHwConfigTool() {
		// On the first call, the tool is built on the resolved tool directory and wired to the
		// shared console before anyone can use it.
		if (hwConfigTool == null) {
			hwConfigTool = new HwConfigTool(getHwConfigToolDirectory());
			hwConfigTool.setNetXConsole(NetXToolsConsoleFactory.getConsole());
		}
		return hwConfigTool;
	}

	/** returns the location of the hw config tool */
	public File getHwConfigToolDirectory() {
		return resolve(HWCONFIG_TOOL_PATH);
	}

	/** returns the location of the hw config files */
	public File getHwConfigRootDirectory() {
		return resolve(HWCONFIG_ROOT_PATH);
	}

	/** returns the default location of the hw config overlay files */
	public File getDefaultOverlayFilesDirectory() {
		return resolve(HWCONFIG_OVERLAY_FILES_PATH);
	}

	/** returns the global or project specific location of the hw config overlay files */
	public File getOverlayFilesDirectory(IProject project) {
		ScopedPreferenceStore store;
		// With no project, only the instance (workspace-wide) preferences are read.
		if (project == null) {
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
		} else {
			ProjectScope projectScope = new ProjectScope(project);
			store = new NetXScopedPreferenceStore(projectScope, PLUGIN_ID);
			// The project scope is searched first, so a project setting overrides the global one,
			// and the instance value applies when the project has none.
			store.setSearchContexts(new IScopeContext[] { projectScope, InstanceScope.INSTANCE });
		}

		String prefValue = store.getString(PREF_KEY_HWCONFIG_OVERLAY_FILES_LOCATION);
		// If no searched scope has the key, getString returns "", and the versioned default
		// overlay directory is used.
		return prefValue.isEmpty() ? getDefaultOverlayFilesDirectory() : new File(prefValue);
	}

	/** creates an empty hw config for the given chip type and target board */
	public void createEmptyHwConfig(ChipType chipType, TargetBoard board, File file)
			throws Exception {

		IHwConfigTool hwConfigTool = getHwConfigTool();
		IProject project = ResourceUtil.getProject(file);
		// The overlay directory is taken from the project of the target file, so project-specific
		// overlays shape the peripheral list.
		Peripherals peripherals = hwConfigTool.getPeripherals(chipType, board, getOverlayFilesDirectory(project));
		Pinning pinning = new Pinning();
		// Fills the new pinning from the peripherals; its fixed options are read below.
		new PeripheralsMapper(peripherals).mapTo(pinning);

		// create a default realm in case no realm exists yet
		DefaultRealm defaultRealm = null;
		// A realm is created only if none exists and is disposed at the end, so an existing realm
		// is left untouched.
		if (Realm.getDefault() == null) {
			defaultRealm = new DefaultRealm();
		}

		// The state records the tool version, the pinning version and the chip and board ids; its
		// three collections start empty, and only the loop below fills them.
		HwConfigEditorState hwconfig = new HwConfigEditorState(hwConfigTool.getVersion(), pinning.getVersion(),
				chipType.getId(), board.getId(),
				Collections.emptySet(),
				Collections.emptyMap(),
				Collections.emptyMap());

		// Each fixed option is marked as assigned and given its default properties, so a new
		// config already holds the options that cannot be changed.
		for (PinSharingOption fixedOption : pinning.getFixedOptions()) {
			hwconfig.assignedPinOptions().add(fixedOption);
			hwconfig.optionProperties().put(fixedOption, HwConfigEditorController.getDefaultOptionProperties(fixedOption));
		}

		HwConfigEditorPersister persister = new HwConfigEditorPersister(pinning);
		// The persister is built with the same pinning used to make the state, and saving writes
		// the whole config to the given file.
		persister.save(file, hwconfig);

		if (defaultRealm != null) {
			defaultRealm.dispose();
		}
	}

	/** shows an error dialog for the given exception thrown by the hw config tool */
	public static void showErrorDialog(Shell shell, String message, Exception ex) {
		// Runnables report failures wrapped in InvocationTargetException, so the cause picks the
		// dialog content.
		if (ex instanceof InvocationTargetException) {

			// For the tool and compiler exceptions, the details show the command line and its
			// standard error, separated by a blank line.
			if (ex.getCause() instanceof HwConfigExeException) {
				HwConfigExeException hwConfigToolException = (HwConfigExeException) ex.getCause();
				ErrorDialogWithDetails.openError(shell,
						"Error",
						message,
						hwConfigToolException.getMessage(),
						hwConfigToolException.cmdLine() +
								"\n\n" +
								hwConfigToolException.stdError());

			} else if (ex.getCause() instanceof HBootCompilerException) {
				HBootCompilerException hbootCompilerException = (HBootCompilerException) ex.getCause();
				ErrorDialogWithDetails.openError(shell,
						"Error",
						message,
						hbootCompilerException.getMessage(),
						hbootCompilerException.cmdLine() +
								"\n\n" +
								hbootCompilerException.stdError());
			} else {
				// Any other wrapped cause is shown as the throwable itself.
				ErrorDialogWithDetails.openError(shell, "Error", message, ex.getCause());
			}
		} else {
			// Exceptions that are not wrapped are shown directly.
			ErrorDialogWithDetails.openError(shell, "Error", message, ex);
		}
	}

	/** resolves the specified path */
	private static File resolve(String path) {
		try {
			// Expands variables such as ${build_tools}; a CoreException becomes an unchecked
			// exception, so the path getters need no throws clause.
			String resolvedPath = Variables.resolve(path);
			return new File(resolvedPath);
		} catch (CoreException ex) {
			throw new RuntimeException(String.format("Failed to resolve hw config path: %s", path), ex);
		}
	}
}
