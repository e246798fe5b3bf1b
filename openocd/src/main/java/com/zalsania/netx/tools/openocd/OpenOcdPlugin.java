/*
 * Runs as the OpenOCD bundle's activator and answers two kinds of lookups. start records the
 * singleton, creates the providers contributed to the OpenOcdProviders extension point, then
 * parses openocd.json from the bundle root with Gson into lists of CPUs, boards and debug
 * adapters, which the id lookups and filters read. Paths to the executable, config and script
 * directories come from the first "pathProvider" contribution that yields a provider, searched
 * again on every call. Boards refer to a CPU by id and list adapter ids, which is how callers walk
 * from CPU to board to adapter.
 */
package com.zalsania.netx.tools.openocd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.google.gson.Gson;
import com.zalsania.netx.cdt.shared.extensions.ProviderExtension;
import com.zalsania.netx.cdt.shared.extensions.ProvidersExtensionPoint;
import com.zalsania.netx.tools.openocd.model.DebugAdapter;
import com.zalsania.netx.tools.openocd.model.TargetBoard;
import com.zalsania.netx.tools.openocd.model.TargetCPU;

/**
 * Bundle activator: the OpenOCD location comes from the provider contributed to
 * com.zalsania.netx.tools.openocd.OpenOcdProviders; the target CPUs, boards and debug adapters from
 * openocd.json at the bundle root.
 */
public class OpenOcdPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.zalsania.netx.tools.openocd"; //$NON-NLS-1$

	private static final String OPENOCD_JSON = "/openocd.json"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop; getDefault and logError depend on it, so logError needs
	 * start to have run.
	 */
	private static OpenOcdPlugin plugin;

	private final ProvidersExtensionPoint openOcdProviders;

	/**
	 * Starts empty so lookups give null or empty lists when openocd.json is missing or cannot be
	 * read; loadTargets replaces the whole object.
	 */
	private Targets targets = new Targets();

	/**
	 * The content of openocd.json.
	 */
	private static class Targets {
		/**
		 * Gson fills these from JSON keys named exactly like the fields; a key absent from the
		 * file leaves the empty list set here.
		 */
		private List<TargetCPU> targetCPUs = new ArrayList<>();
		private List<TargetBoard> targetBoards = new ArrayList<>();
		private List<DebugAdapter> debugAdapters = new ArrayList<>();
	}

	public OpenOcdPlugin() {
		// The point id is PLUGIN_ID plus ".OpenOcdProviders", the id the test contributes its
		// provider to.
		openOcdProviders = new ProvidersExtensionPoint(PLUGIN_ID + ".OpenOcdProviders");
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Providers are created before targets load; a failed load is only logged, so start still
		// completes.
		openOcdProviders.createProviders();
		loadTargets();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static OpenOcdPlugin getDefault() {
		return plugin;
	}

	/**
	 * The provider is looked up again on each call; with no usable contribution this throws
	 * RuntimeException.
	 */
	public OpenOcdScriptRunner newScriptRunner() {
		IOpenOcdProvider provider = getToolProvider();
		return new OpenOcdScriptRunner(provider.getOpenOcdExe(), provider.getConfigDir(), provider.getScriptsDir());
	}

	public File getConfigDir() {
		return getToolProvider().getConfigDir();
	}

	public File getInterfaceConfig(DebugAdapter debugAdapter) {
		return getInterfaceConfig(getConfigDir(), debugAdapter);
	}

	/**
	 * Static and package-visible so OpenOcdScriptRunner builds the same path from its own config
	 * dir: adapter jlink gives <configDir>/interface/jlink.cfg.
	 */
	static File getInterfaceConfig(File configDir, DebugAdapter debugAdapter) {
		return new File(configDir, "interface/" + debugAdapter.getId() + ".cfg"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public File getBoardConfig(TargetBoard targetBoard) {
		return new File(getConfigDir(), "board/" + targetBoard.getId() + ".cfg"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * First entry with that exact id, or null when none matches.
	 */
	public TargetCPU getTargetCPU(String id) {
		return targets.targetCPUs.stream().filter(t -> t.getId().equals(id)).findFirst().orElse(null);
	}

	public TargetBoard getTargetBoard(String id) {
		return targets.targetBoards.stream().filter(t -> t.getId().equals(id)).findFirst().orElse(null);
	}

	public DebugAdapter getDebugAdapter(String id) {
		return targets.debugAdapters.stream().filter(t -> t.getId().equals(id)).findFirst().orElse(null);
	}

	public List<TargetCPU> getTargetCPUs() {
		return Collections.unmodifiableList(targets.targetCPUs);
	}

	public List<DebugAdapter> getDebugAdapters() {
		return Collections.unmodifiableList(targets.debugAdapters);
	}

	/**
	 * A null CPU gives an empty list; otherwise the boards whose targetCPU id equals the CPU's, in
	 * file order, as an unmodifiable list.
	 */
	public List<TargetBoard> getTargetBoardsByTargetCPU(TargetCPU targetCPU) {
		if (targetCPU == null) {
			return List.of();
		}
		return targets.targetBoards.stream().filter(b -> targetCPU.getId().equals(b.getTargetCPUId())).toList();
	}

	/**
	 * Filters the full adapter list, so the result keeps openocd.json's adapter order, not the
	 * order of the board's own id list.
	 */
	public List<DebugAdapter> getDebugAdaptersByTargetBoard(TargetBoard targetBoard) {
		if (targetBoard == null) {
			return List.of();
		}
		return targets.debugAdapters.stream().filter(a -> targetBoard.getDebugAdapterIds().contains(a.getId())).toList();
	}

	public static void logError(String message, Throwable ex) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, ex));
	}

	/**
	 * Only extensions whose config element is named pathProvider count; one whose provider is null
	 * is skipped and the next is tried.
	 */
	private IOpenOcdProvider getToolProvider() {
		for (ProviderExtension extension : openOcdProviders.getExtensions()) {
			if (extension.getConfig().getName().equals("pathProvider")) { //$NON-NLS-1$
				IOpenOcdProvider provider = (IOpenOcdProvider) extension.getProvider();
				if (provider != null) {
					return provider;
				}
			}
		}
		throw new RuntimeException(String.format("Could not find any provider for '%s' extension point.",
				openOcdProviders.getExtensionPointId()));
	}

	/**
	 * A missing resource is turned into an IOException so it ends in the same log entry as a read
	 * error; a Gson parse error is not an IOException and propagates out of start.
	 */
	private void loadTargets() {
		try (InputStream in = OpenOcdPlugin.class.getResourceAsStream(OPENOCD_JSON)) {
			if (in == null) {
				throw new IOException(OPENOCD_JSON + " not found");
			}
			targets = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Targets.class);
		} catch (IOException ex) {
			logError("Error loading the OpenOCD targets.", ex);
		}
	}
}
