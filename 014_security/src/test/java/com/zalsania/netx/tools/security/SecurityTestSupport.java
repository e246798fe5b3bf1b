package com.zalsania.netx.tools.security;

import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.cdt.shared.crypto.KeyUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlashToolProvider;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.StandInFlashPlugin;
import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.IHBootCompilerProvider;
import com.zalsania.netx.tools.hboot.IHBootImageSignProvider;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.compiler.internal.HBootCompiler;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.internal.HBootImageSign;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.internal.runtime.DataArea;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.internal.runtime.MetaDataKeeper;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Starts SecurityPlugin and the flasher and HBOOT plug-ins it uses as the IDE does, outside
 * OSGi, with provider contributions pointing at the stand-in tools (buildtools.home) as 007's
 * providers do. The platform parts the plug-ins reach are given plainly: state locations under
 * target/workspace, dialog settings in memory, and platform:/plugin/com.zalsania.netx.tools.security URLs resolved to this part
 * folder. The tools run without the IDE console.
 */
public final class SecurityTestSupport {

	/**
	 * Requires -Dbuildtools.home. Without it, new File(null) throws NullPointerException when the
	 * class initializes.
	 */
	public static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));
	/**
	 * Requires NETX_DEVICE_DIR in the environment, for the same reason.
	 */
	public static final File DEVICE = new File(System.getenv("NETX_DEVICE_DIR"));
	public static final File HELPERS = new File(BUILDTOOLS, "flasher/2.0.3/netx/hboot/unsigned");

	private static boolean started;
	private static File[] rsaKeys;

	public static class StubProviders implements IFlashToolProvider, IHBootCompilerProvider, IHBootImageSignProvider {
		@Override
		public File getFlasherHomeDir() {
			return new File(BUILDTOOLS, "flasher/2.0.3");
		}

		@Override
		public String getVersion() {
			return "2.0.3";
		}

		@Override
		public File getHBootCommunicationCompilerDir() {
			return new File(BUILDTOOLS, "hboot_image_compiler/1.1.0/hboot_image_compiler_com");
		}

		@Override
		public File getHBootApplicationCompilerDir() {
			return new File(BUILDTOOLS, "hboot_image_compiler/1.1.0/hboot_image_compiler_app");
		}

		@Override
		public File getToolDir() {
			return new File(BUILDTOOLS, "hboot_image_sign/1.0.1");
		}
	}

	private SecurityTestSupport() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// Set before any work. If a later step throws, further calls return at once and do not
		// retry the partial setup.
		started = true;
		// Platform state is prepared before any plug-in starts.
		platform(new File("target/workspace"));
		PluginTestSupport.contribute(FlashPlugin.PLUGIN_ID, Path.of("../010_flasher/plugin.xml"));
		PluginTestSupport.contribute(HBootPlugin.PLUGIN_ID, Path.of("../011_hboot/plugin.xml"));
		PluginTestSupport.contribute(SecurityPlugin.PLUGIN_ID, Path.of("plugin.xml"));
		// One StubProviders class serves all three extension points, so it must implement each
		// provider interface.
		PluginTestSupport.contributeProvider(StubProviders.class, FlashPlugin.PLUGIN_ID + ".FlashToolProviders",
				HBootPlugin.PLUGIN_ID + ".HBootCompilerProviders",
				HBootPlugin.PLUGIN_ID + ".HBootImageSignProviders");
		FlashPlugin flashPlugin = new StandInFlashPlugin();
		// Only IllegalStateException is ignored. Any other failure ends start with started already
		// true.
		try {
			flashPlugin.start(PluginTestSupport.context(FlashPlugin.PLUGIN_ID));
		} catch (IllegalStateException e) {
			// the last start step, tracking the workspace's WFP markers, needs a running workspace
		}
		new HBootPlugin() {
			@Override
			public IHBootCompiler newHBootCompiler() {
				Path home = getHBootCompilerHomeDir().toPath();
				// The patch tables are taken from _internal/patch_tables under the compiler home.
				return new HBootCompiler(home, home.resolve("_internal/patch_tables"));
			}
		}.start(PluginTestSupport.context(HBootPlugin.PLUGIN_ID));
		// Held in memory for the JVM's lifetime and shared by every test.
		DialogSettings dialogSettings = new DialogSettings("Workbench");
		new SecurityPlugin() {
			@Override
			public IDialogSettings getDialogSettings() {
				return dialogSettings;
			}
		}.start(PluginTestSupport.context(SecurityPlugin.PLUGIN_ID));
	}

	/** State locations in the workspace folder and platform:/plugin URLs of this bundle in this folder. */
	private static void platform(File workspace) throws Exception {
		set(InternalPlatform.getDefault(), InternalPlatform.class, "initialized", true);
		// Reflection marks the platform and its meta area initialized and points the meta area at
		// the workspace. State locations then resolve without a running platform.
		DataArea metaArea = MetaDataKeeper.getMetaArea();
		set(metaArea, DataArea.class, "location", IPath.fromFile(workspace.getAbsoluteFile()));
		set(metaArea, DataArea.class, "initialized", true);
		String prefix = "/plugin/" + SecurityPlugin.PLUGIN_ID + "/";
		// URL.setURLStreamHandlerFactory may be set only once per JVM, and a second call throws an
		// Error, so the started guard must stay. Returning null for other protocols keeps the
		// JDK's own handlers.
		URL.setURLStreamHandlerFactory(protocol -> !"platform".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected void parseURL(URL u, String spec, int start, int limit) {
				String path = spec.substring(start, limit);
				// Only paths under /plugin/<id>/ are remapped: "/plugin/<id>/icons/a.png" becomes
				// <working dir>/icons/a.png. Other platform paths are used unchanged as file
				// paths.
				String file = path.startsWith(prefix) ? new File(path.substring(prefix.length())).getAbsolutePath() : path;
				setURL(u, "file", null, -1, null, null, file, null, null);
			}

			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				// Reading delegates to a plain file URL built from the rewritten path.
				return new URL("file", null, u.getFile()).openConnection();
			}
		});
	}

	/**
	 * Writes a private field declared on type. A wrong name throws NoSuchFieldException.
	 */
	private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The flasher FlashPlugin.newFlasher creates. */
	public static IFlasher newFlasher() throws Exception {
		// Each factory starts the support first, so callers need no setup order.
		start();
		return FlashPlugin.getDefault().newFlasher();
	}

	/** The compiler HBootPlugin.newHBootCompiler builds, without the IDE console. */
	public static IHBootCompiler newCompiler() throws Exception {
		start();
		return HBootPlugin.getDefault().newHBootCompiler();
	}

	/** The signer HBootPlugin.getHBootImageSign creates, without the IDE console. */
	public static IHBootImageSign newSigner() throws Exception {
		start();
		return new HBootImageSign(HBootPlugin.getDefault().getHBootImageSignHomeDir());
	}

	/** An RSA 2048 key pair (public, private PEM file) made by the key generation job's call, once. */
	public static synchronized File[] rsaKeys() throws Exception {
		// Generated once per JVM under target/keys. Later calls return the same two files.
		if (rsaKeys == null) {
			File dir = Files.createDirectories(Path.of("target/keys")).toFile();
			rsaKeys = new File[] { new File(dir, "public_key_2048.pem"), new File(dir, "private_key_2048.pem") };
			KeyUtil.generateRSAKeyPair(rsaKeys[0], rsaKeys[1], 2048);
		}
		return rsaKeys;
	}

	/** A fresh stand-in device: the given chip type and unique id, secure boot disabled, no SIPs yet. */
	public static void resetDevice(int chipType, String uniqueId) throws IOException {
		if (DEVICE.exists()) {
			try (Stream<Path> files = Files.walk(DEVICE.toPath())) {
				// Reverse order deletes children before their folders. Failed deletes are not
				// reported.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(DEVICE.toPath());
		// Stored as decimal text, e.g. 18 becomes "18".
		Files.writeString(DEVICE.toPath().resolve("chip_type"), Integer.toString(chipType));
		Files.writeString(DEVICE.toPath().resolve("unique_id"), uniqueId);
	}

	public static void deviceState(String name, byte[] data) throws IOException {
		// Replaces any existing file of that name.
		Files.write(DEVICE.toPath().resolve(name), data);
	}
}
