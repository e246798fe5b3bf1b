/*
 * Runs a netX 90 debug launch end to end, against a device whose flash is held as block files
 * under NETX_DEVICE_DIR, using the platform's extension registry and plug-in activators.
 * startPlugins registers each tool plug-in's plugin.xml, starts the workspace and the plug-ins in
 * order, loads the debug core's default preferences, and builds a project with one target, com,
 * whose settings pick the OpenOCD backend. The tests share that project. One launches it and
 * checks the flash and the two processes. One checks that a cancelled hardware-configuration
 * status ends a launch, and one round-trips a preference.
 */
package com.zalsania.netx.cdt.debug.core.launch.netx90;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.debug.gdbjtag.core.Activator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

import com.zalsania.netx.cdt.core.INetXCore;
import com.zalsania.netx.cdt.core.NetXCorePlugin;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.NetXDebugCore;
import com.zalsania.netx.cdt.debug.core.jtagdevice.NetXDebugDevice;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettingsPrefStore;
import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.cdt.shared.TestWorkspace;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.StandInFlashPlugin;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;

/**
 * A netX 90 target with the OpenOCD backend, debugged as the debug UI's launch shortcut starts it: its configuration
 * from NetXDebugCore, launched by the platform through the netX launch type. The target's image differs from the
 * device's flash, so it is flashed, then OpenOCD starts and GDB connects.
 */
class OpenOcdNetX90TargetLauncherTest {

	/**
	 * Both locations come from the test run's environment. A missing property or variable makes
	 * new File throw NullPointerException when the class loads, which fails every test.
	 */
	private static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));
	private static final File DEVICE = new File(System.getenv("NETX_DEVICE_DIR"));

	/**
	 * Created once in startPlugins and shared by the tests, so each test sees changes the others
	 * make to its files and settings.
	 */
	private static IProject project;

	/** Contributes a plugin.xml whose classes are loaded here (as of a bundle that resolves, from the classpath). */
	private static void contributeWithClasses(Path pluginXml) throws Exception {
		try (InputStream in = Files.newInputStream(pluginXml)) {
			// The contribution is not persisted and has no name, translation bundle or token. The
			// contributor decides which bundle's class loader creates the classes named in the
			// XML.
			RegistryFactory.getRegistry().addContribution(in,
					ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(Activator.class)), false, null, null, null);
		}
	}

	/**
	 * Gives a plug-in an in-memory preference store holding one value, so its preferences come
	 * from the test rather than from a file.
	 */
	private static IPreferenceStore store(String key, String value) {
		PreferenceStore store = new PreferenceStore();
		store.setValue(key, value);
		return store;
	}

	/** Answers the hardware configuration statuses as the debug UI's Cancel does, keeping their codes. */
	public static class CancelHandler implements IStatusHandler {
		/**
		 * Static because the debug platform creates the handler itself from its class name, so the
		 * test reads the recorded codes through the class.
		 */
		static final List<Integer> codes = new ArrayList<>();

		@Override
		public Object handleStatus(IStatus status, Object source) {
			codes.add(status.getCode());
			// Returning false is the answer the launch treats as cancelling, which the second test
			// checks through the CANCEL severity of the thrown exception.
			return false;
		}
	}

	@BeforeAll
	static void startPlugins() throws Exception {
		// Each plugin.xml is contributed under its own plug-in id before the workspace starts, so
		// the extensions they declare are already registered when the started bundles look them
		// up.
		TestWorkspace.contribute(JLinkPlugin.PLUGIN_ID, Path.of("../013_jlink/plugin.xml"));
		TestWorkspace.contribute(OpenOcdPlugin.PLUGIN_ID, Path.of("../openocd/plugin.xml"));
		TestWorkspace.contribute(FlashPlugin.PLUGIN_ID, Path.of("../010_flasher/plugin.xml"));
		// the build_type variable
		TestWorkspace.contribute("com.zalsania.netx.cdt.ui", Path.of("../008_ui/plugin.xml"));
		// the tool plug-ins' providers; the launch types, JTAG devices and GDB server provider
		contributeWithClasses(Path.of("../007_tools/plugin.xml"));
		contributeWithClasses(Path.of("plugin.xml"));
		// Registers CancelHandler as the status handler for code 135 of the debug core plug-in, so
		// a status with that plug-in id and code raised during a launch is passed to it.
		contributeWithClasses(Files.writeString(Files.createTempFile("handlers", ".xml"), "<plugin><extension point=\"org.eclipse.debug.core.statusHandlers\">"
				+ "<statusHandler id=\"hwc\" plugin=\"com.zalsania.netx.cdt.debug.core\" code=\"135\" class=\"" + CancelHandler.class.getName() + "\"/></extension></plugin>"));
		IWorkspace workspace = TestWorkspace.start("org.eclipse.core.variables", "org.eclipse.debug.core", "org.eclipse.cdt.dsf.gdb",
				"org.eclipse.cdt.debug.gdbjtag.core");

		IPreferenceStore tools = new PreferenceStore();
		// The tools plug-in is subclassed only to hand it an empty in-memory store. The JLink
		// plug-in below gets a store pointing at the JLink tools under buildtools.home.
		new NetXToolsPlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return tools;
			}
		}.start(PluginTestSupport.context(NetXToolsPlugin.PLUGIN_ID));
		IPreferenceStore jlink = store(JLinkPlugin.PREF_KEY_JLINK_LOCATION, new File(BUILDTOOLS, "JLinkTools").getPath());
		new JLinkPlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return jlink;
			}
		}.start(PluginTestSupport.context(JLinkPlugin.PLUGIN_ID));
		new OpenOcdPlugin().start(PluginTestSupport.context(OpenOcdPlugin.PLUGIN_ID));
		try {
			new StandInFlashPlugin().start(PluginTestSupport.context(FlashPlugin.PLUGIN_ID));
		} catch (IllegalStateException e) {
			// the last start step, tracking the workspace's WFP markers, is not needed here
		}
		// The core and debug core plug-ins start last, after the tool plug-ins are running.
		new NetXCorePlugin().start(PluginTestSupport.context(INetXCore.PLUGIN_ID));
		new NetXDebugCore().start(PluginTestSupport.context(NetXDebugCore.PLUGIN_ID));

		// the debug core's preference defaults, as the platform takes them from its preferences.ini
		Properties defaults = new Properties();
		try (InputStream in = Files.newInputStream(Path.of("src/main/resources/preferences.ini"))) {
			defaults.load(in);
		}
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode(NetXDebugCore.PLUGIN_ID);
		// Each key of preferences.ini goes into the default scope, so a lookup with no instance or
		// project value falls back to it.
		defaults.forEach((key, value) -> node.put((String) key, (String) value));
		// the user lets images that differ from the device's flash be written without asking
		InstanceScope.INSTANCE.getNode(NetXDebugCore.PLUGIN_ID).putBoolean("ALWAYS_FLASH_ENABLE", true);

		// The project is created and opened before its folders. The .settings check is needed
		// because creating the project may already have made that folder, and create fails on an
		// existing folder.
		project = workspace.getRoot().getProject("netx90");
		project.create(null);
		project.open(null);
		project.getFolder("build").create(true, true, null);
		if (!project.getFolder(".settings").exists()) {
			project.getFolder(".settings").create(true, true, null);
		}
		// Declares one target, com, for a netX 90 built with gccarmemb, whose program to debug is
		// build/app.elf. The tests look the target up by that name.
		create(".settings/com.zalsania.netx.cdt.core.prefs", """
				targets=com
				target.com.toolchain=gccarmemb
				target.com.chipType=netx90
				target.com.debugExecutable=build/app.elf
				""".getBytes(StandardCharsets.ISO_8859_1));
		// Debug settings are keyed by the target name before the slash. They start OpenOCD as the
		// GDB server, flash automatically and load the image, and they name the board, the adapter
		// and the JTAG speed.
		create(".settings/com.zalsania.netx.cdt.debug.core.prefs", """
				com/START_GDB_SERVER=true
				com/GDB_BACKEND=OpenOCD
				com/AUTO_FLASHER_ENABLE=true
				com/LOAD_IMAGE=true
				com/TARGET_BOARD=nxhx90-jtag_com
				com/DEBUG_ADAPTER=nxhx90_onboard
				com/JTAG_SPEED=1000
				""".getBytes(StandardCharsets.ISO_8859_1));
		// Copies the test ELF to the path that debugExecutable names, so the launch has a program
		// to load.
		create("build/app.elf", Files.readAllBytes(Path.of("src/test/resources/app.elf")));
	}

	private static void create(String path, byte[] content) throws Exception {
		project.getFile(path).create(new ByteArrayInputStream(content), true, null);
	}

	/** The device's internal flash at the address of the communication firmware (0x103000). */
	private static byte[] flash(int length) throws Exception {
		// Filled with 0xFF so a missing block file reads as erased flash. The block file's name
		// carries 0x00100000 and the read starts 0x3000 into it, which gives 0x103000.
		byte[] data = new byte[length];
		Arrays.fill(data, (byte) 0xFF);
		File block = new File(DEVICE, "flash_00100000.bin");
		if (block.exists()) {
			try (RandomAccessFile f = new RandomAccessFile(block, "r")) {
				f.seek(0x3000);
				f.read(data);
			}
		}
		return data;
	}

	@Test
	void theImageIsFlashedWhereItDiffersThenGdbConnectsThroughOpenOcd() throws Exception {
		// the communication firmware beside the program: an HBOOT image (512-byte header area, no chunks) of this build
		byte[] image = Arrays.copyOf(("netX 90 COM firmware " + System.nanoTime()).getBytes(StandardCharsets.US_ASCII), 516);
		create("build/app.nxi", image);
		// Precondition: the flash must differ from the image at the start. Otherwise the launch
		// has nothing to write, and the later assertArrayEquals proves nothing.
		assertFalse(Arrays.equals(image, flash(image.length)));

		INetXTarget target = NetXCorePlugin.getDefault().getProjectManager().getProject(project).getTargetByName("com");
		// The configuration is cast to a working copy so it can be saved. The assertions right
		// after launch returns expect the flashing and the OpenOCD and GDB processes to be done by
		// then.
		ILaunchConfigurationWorkingCopy config = (ILaunchConfigurationWorkingCopy) NetXDebugCore.getDefault().createDebugConfig(target);
		ILaunch launch = config.doSave().launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		try {
			// The same bytes now sit at the firmware address, showing that the launch wrote the
			// image.
			assertArrayEquals(image, flash(image.length));
			// OpenOCD and GDB run, GDB on the target through OpenOCD's GDB port
			assertTrue(launch.getProcesses().length == 2 && Arrays.stream(launch.getProcesses()).noneMatch(IProcess::isTerminated),
					Arrays.toString(launch.getProcesses()));
			assertFalse(launch.getDebugTarget().isTerminated());
		} finally {
			// Terminating in finally stops OpenOCD and GDB even when an assertion fails, so they
			// don't outlive the test.
			launch.terminate();
		}
	}

	@Test
	void theLaunchingTabsCheckOfAnOpenOcdLaunchFindsNoHardwareConfigurationAndCancelEndsTheLaunch() throws Exception {
		// Common prefix of the launch type id and of the attribute keys the launching tab writes.
		String core = "com.zalsania.netx.cdt.debug.core.";
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// No container is given, so the configuration is stored locally under the name tab.
		ILaunchConfigurationWorkingCopy config = manager.getLaunchConfigurationType(core + "openOCDLaunchDelegate").newInstance(null, "tab");
		config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName());
		config.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "build/app.elf");
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", NetXDebugDevice.class.getName());
		config.setAttribute(core + "startGdbServer", true);
		config.setAttribute(core + "validateHwcEnable", true);
		config.setAttribute(core + "openOcdSetting.targetBoard", "nxhx90-jtag_app");
		config.setAttribute(core + "openOcdSetting.debugAdapter", "nxhx90_onboard");
		// Counted first so the last check can show that the cancelled launch was not left
		// registered with the manager.
		int launches = manager.getLaunches().length;

		// the device's flash holds no hardware configuration (erased, as the device is new)
		new File(DEVICE, "flash_00100000.bin").delete();
		// Saving and then launching throws once CancelHandler answers the status. The CANCEL
		// severity marks the launch as cancelled rather than failed.
		CoreException cancelled = assertThrows(CoreException.class, () -> config.doSave().launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor()));
		assertEquals(IStatus.CANCEL, cancelled.getStatus().getSeverity());
		// Exactly one status, with code 135, reached the handler. Because codes is static, a
		// second status with that code from any test in this class would also show up here.
		assertEquals(List.of(135), CancelHandler.codes);
		assertEquals(launches, manager.getLaunches().length);
	}

	@Test
	void theUsbLocationOfTheTargetsOpenOcdSettingsIsSavedAndLoaded() throws Exception {
		INetXTarget target = NetXCorePlugin.getDefault().getProjectManager().getProject(project).getTargetByName("com");
		// Loads the target's current OpenOCD settings, so only the USB location changes when they
		// are saved.
		OpenOcdDebuggerSettingsPrefStore prefs = new OpenOcdDebuggerSettingsPrefStore(target);
		OpenOcdDebuggerSettings settings = prefs.load();
		settings.setUsbLocation("1-1.2");
		prefs.save(settings);
		try {
			// A new store instance reads the value back, so the check goes through the saved
			// preferences rather than the settings object held above.
			assertEquals("1-1.2", new OpenOcdDebuggerSettingsPrefStore(target).load().getUsbLocation());
		} finally {
			// Clearing the location and saving again restores the target's settings for the other
			// tests, even when the assertion fails.
			settings.setUsbLocation(null);
			prefs.save(settings);
		}
	}
}
