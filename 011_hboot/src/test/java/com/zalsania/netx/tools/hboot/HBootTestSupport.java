/*
 * Starts the hboot plugin once per JVM outside OSGi and hands out compilers and EC key pairs for
 * tests. plugin() registers plugin.xml and StubProviders and then starts the plugin. newCompiler
 * calls plugin() itself, because the compiler home comes from the started plugin.
 */
package com.zalsania.netx.tools.hboot;

import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.compiler.internal.HBootCompiler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/**
 * Starts HBootPlugin as the IDE does, outside OSGi: an extension registry holds the bundle's
 * plugin.xml and a provider contribution that points at the stand-in tools (buildtools.home), as
 * 007's providers do.
 */
public final class HBootTestSupport {

	/**
	 * The value comes from the buildtools.home system property. If the property is absent, File
	 * receives null and class initialisation fails.
	 */
	public static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));

	private static HBootPlugin plugin;

	/**
	 * One class serves both provider extension points, and each path it returns sits below
	 * BUILDTOOLS under a fixed tool version.
	 */
	public static class StubProviders implements IHBootCompilerProvider, IHBootImageSignProvider {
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

	private HBootTestSupport() {
	}

	/**
	 * The method is synchronized together with the null check, so concurrent callers start the
	 * plugin at most once.
	 */
	public static synchronized HBootPlugin plugin() throws Exception {
		if (plugin == null) {
			PluginTestSupport.contribute(HBootPlugin.PLUGIN_ID, Path.of("plugin.xml"));
			PluginTestSupport.contributeProvider(StubProviders.class, HBootPlugin.PLUGIN_ID + ".HBootCompilerProviders",
					HBootPlugin.PLUGIN_ID + ".HBootImageSignProviders");
			plugin = new HBootPlugin();
			plugin.start(PluginTestSupport.context(HBootPlugin.PLUGIN_ID));
		}
		return plugin;
	}

	/** The compiler HBootPlugin.newHBootCompiler builds, without the IDE console. */
	public static IHBootCompiler newCompiler() throws Exception {
		Path home = plugin().getHBootCompilerHomeDir().toPath();
		// The patch tables must sit in _internal/patch_tables below the compiler home.
		return new HBootCompiler(home, home.resolve("_internal/patch_tables"));
	}

	/** Writes an EC key pair as PEM files (PKCS#8 private key, X.509 public key). */
	public static File[] writeKeyPair(File dir, String name) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		// A 256-bit EC key, which the default JDK provider creates on the P-256 curve.
		generator.initialize(256);
		KeyPair pair = generator.generateKeyPair();
		File priv = new File(dir, name + ".pem");
		File pub = new File(dir, name + "_pub.pem");
		Files.writeString(priv.toPath(), pem("PRIVATE KEY", pair.getPrivate().getEncoded()));
		Files.writeString(pub.toPath(), pem("PUBLIC KEY", pair.getPublic().getEncoded()));
		return new File[] { priv, pub };
	}

	private static String pem(String type, byte[] der) {
		// The Base64 text is wrapped at 64 characters with plain newlines. The MIME encoder adds
		// no separator after its last line, so the newline before the END line is added here.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}
}
