package com.zalsania.netx.tools.hwconfig;

import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;
import com.zalsania.netx.tools.hwconfig.model.peripherals.PeripheralsMapper;
import com.zalsania.netx.tools.hwconfig.tool.ChipType;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigTool;
import com.zalsania.netx.tools.hwconfig.tool.IHwConfigTool;
import com.zalsania.netx.tools.hwconfig.tool.TargetBoard;

import java.io.File;
import java.lang.reflect.Field;

/**
 * HwConfigPlugin outside OSGi: bundle entries come from the part folder, ${build_tools} is the
 * stand-in tools folder (buildtools.home) and the tool runs without the IDE console.
 */
public final class HwConfigTestSupport {

	/**
	 * Fails when the class loads if buildtools.home is unset, since new File(null) throws.
	 */
	public static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));
	public static final File TOOL_DIR = new File(BUILDTOOLS, "hwconfig/tool/4.1.7");
	public static final File OVERLAY_DIR = new File(BUILDTOOLS, "hwconfig/overlay/1.1.1");

	private static HwConfigPlugin plugin;

	private HwConfigTestSupport() {
	}

	/**
	 * Synchronized so tests running in parallel create and register one plugin only.
	 */
	public static synchronized HwConfigPlugin plugin() throws Exception {
		if (plugin == null) {
			plugin = new HwConfigPlugin() {
				// Built while the anonymous instance is created; the directory getter reads only a
				// static constant, so it already answers.
				private final IHwConfigTool tool = new HwConfigTool(getHwConfigToolDirectory());

				@Override
				public File getFile(String path) {
					// Drops the leading slash of a bundle path so it resolves against the working
					// directory, e.g. /templates/a.xml becomes templates/a.xml.
					return new File(path.substring(1));
				}

				@Override
				public File getHwConfigToolDirectory() {
					return TOOL_DIR;
				}

				@Override
				public IHwConfigTool getHwConfigTool() {
					return tool;
				}
			};
			// Set by reflection so code reading the plugin's static field gets this instance
			// outside OSGi.
			Field field = HwConfigPlugin.class.getDeclaredField("plugin");
			field.setAccessible(true);
			field.set(null, plugin);
		}
		return plugin;
	}

	/** the pinning of the default netX 90 board with the stand-in overlays, as the editor loads it */
	public static Pinning pinning() throws Exception {
		return new PeripheralsMapper(plugin().getHwConfigTool().getPeripherals(ChipType.NETX90_Rev1, TargetBoard.DEFAULT, OVERLAY_DIR))
				.mapTo(new Pinning());
	}
}
