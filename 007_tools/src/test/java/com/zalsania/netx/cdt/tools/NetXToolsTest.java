/*
 * Starts NetXToolsPlugin once, as the IDE would, against the BuildTools folder named by the
 * buildtools.home system property. It registers the plugin.xml contributions of this plug-in and
 * of the JLink and OpenOCD plug-ins, and uses an in-memory preference store. The tests check that
 * the tool plug-ins get folders under BuildTools and that the openocd tool counts as installed.
 * They also check that the build tools variables resolve to the expected paths. Last, they check
 * that a custom toolchain's version is read by running shell scripts that print version text where
 * its compiler would be.
 */
package com.zalsania.netx.cdt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.cdt.tools.variables.BuildToolsVariablesResolver;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;

/**
 * NetXToolsPlugin started as the IDE starts it (buildtools.home names the stand-in BuildTools
 * folder), with its plugin.xml and those of the tool plug-ins it contributes providers to.
 */
class NetXToolsTest {

	/**
	 * Without buildtools.home, new File(null) throws NullPointerException and the class fails to
	 * initialise. The path is made absolute so comparisons do not depend on the working directory.
	 */
	static final File BUILDTOOLS = new File(System.getProperty("buildtools.home")).getAbsoluteFile();

	static final PreferenceStore PREFERENCES = new PreferenceStore();

	@TempDir
	Path tmp;

	@BeforeAll
	static void start() throws Exception {
		// The paths are relative to the working directory, which must be this module's folder for
		// the sibling paths to resolve.
		PluginTestSupport.contribute(NetXToolsPlugin.PLUGIN_ID, Path.of("plugin.xml"));
		PluginTestSupport.contribute(JLinkPlugin.PLUGIN_ID, Path.of("../013_jlink/plugin.xml"));
		PluginTestSupport.contribute(OpenOcdPlugin.PLUGIN_ID, Path.of("../openocd/plugin.xml"));
		// the user chose the newer built-in gccarmemb toolchain
		PREFERENCES.setValue("gccarmemb_version", "9.3.1");
		// The anonymous subclass hands the plug-in the in-memory store, so the chosen gccarmemb
		// version comes from there.
		new NetXToolsPlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return PREFERENCES;
			}
		}.start(PluginTestSupport.context(NetXToolsPlugin.PLUGIN_ID));
	}

	/** A dynamic variable as the IDE hands it to the resolver. */
	private static IDynamicVariable variable(String name) {
		// The proxy answers getName only; every other method returns null.
		return (IDynamicVariable) java.lang.reflect.Proxy.newProxyInstance(IDynamicVariable.class.getClassLoader(),
				new Class<?>[] { IDynamicVariable.class }, (p, method, args) -> method.getName().equals("getName") ? name : null);
	}

	private static String resolve(String name) throws Exception {
		// The second argument is passed as null.
		return new BuildToolsVariablesResolver().resolveValue(variable(name), null);
	}

	@Test
	void providersHandTheToolFoldersToTheToolPlugins() throws Exception {
		JLinkPlugin jlink = new JLinkPlugin();
		jlink.start(PluginTestSupport.context(JLinkPlugin.PLUGIN_ID));
		// Both sides are normalised because either path may contain . or .. segments.
		assertEquals(new File(BUILDTOOLS, "JLink").toPath().normalize(), jlink.getConfigDir().toPath().normalize());
		assertFalse(jlink.getJLinkDevices().isEmpty());

		OpenOcdPlugin openOcd = new OpenOcdPlugin();
		openOcd.start(PluginTestSupport.context(OpenOcdPlugin.PLUGIN_ID));
		assertEquals(new File(BUILDTOOLS, "openocd/config").toPath().normalize(), openOcd.getConfigDir().toPath().normalize());

		// Passes only if the BuildTools folder holds the openocd executable at the location the
		// tools manager reports.
		assertTrue(NetXToolsPlugin.getDefault().getInstallationManager().getTool("openocd").isInstalled());
	}

	@Test
	void variablesResolveToBuildToolsFolders() throws Exception {
		// Backslashes are turned into slashes so the expected strings also match on Windows.
		String root = BUILDTOOLS.getPath().replace('\\', '/');
		// Folder variables end with a slash, while waf_command names a file and has none.
		assertEquals(root + "/", resolve("build_tools"));
		assertEquals(root + "/hboot_image_compiler/1.1.0/hboot_image_compiler_com/", resolve("hboot_image_compiler_com_path"));
		assertEquals(root + "/flasher/2.0.3/", resolve("flasher_path"));
		assertEquals(root + "/waf/dist/waf-1.6.11", resolve("waf_command"));
		// The folder follows the gccarmemb_version preference set before the plug-in started.
		assertEquals(root + "/arm-none-eabi-gcc/9.3.1/", resolve("gccarmemb_toolchain"));
	}

	@Test
	void customToolchainVersionIsAskedFromItsCompiler() throws Exception {
		INetXToolsManager manager = NetXToolsPlugin.getDefault().getToolsManager();
		Path gcc = Files.createDirectories(tmp.resolve("gcc/bin")).resolve("arm-none-eabi-gcc");
		Files.writeString(gcc, "#!/bin/sh\necho 10.3.1\n");
		Path llc = Files.createDirectories(tmp.resolve("xpic/bin")).resolve("llc");
		Files.writeString(llc, "#!/bin/sh\necho 'LLVM version 3.4.2'\necho 'Xpic compiler backend version: V1.0.2'\n");
		// Only owner read and execute are granted. This needs a file system with POSIX attributes,
		// or setPosixFilePermissions throws UnsupportedOperationException.
		Files.setPosixFilePermissions(gcc, Set.of(java.nio.file.attribute.PosixFilePermission.OWNER_READ,
				java.nio.file.attribute.PosixFilePermission.OWNER_EXECUTE));
		Files.setPosixFilePermissions(llc, Files.getPosixFilePermissions(gcc));

		assertEquals("10.3.1", manager.newToolchain(INetXTools.TOOLCHAIN_GCCARMEMB, tmp.resolve("gcc").toString()).getVersion());
		// Of the two llc lines, only the backend version after V counts: 1.0.2, not the LLVM
		// 3.4.2.
		assertEquals("1.0.2", manager.newToolchain(INetXTools.TOOLCHAIN_XPIC, tmp.resolve("xpic").toString()).getVersion());
		// When the folder has no compiler to ask, the version is the placeholder x.x.x.
		assertEquals("x.x.x", manager.newToolchain(INetXTools.TOOLCHAIN_MINGW, tmp.resolve("none").toString()).getVersion());
	}
}
