package com.zalsania.netx.tools.hboot;

import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.compiler.internal.HBootCompiler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts HBootPlugin as the IDE does, outside OSGi: an extension registry holds the bundle's
 * plugin.xml and a provider contribution that points at the stand-in tools (buildtools.home), as
 * 007's providers do.
 */
public final class HBootTestSupport {

	public static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));

	private static HBootPlugin plugin;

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

	public static synchronized HBootPlugin plugin() throws Exception {
		if (plugin == null) {
			Object token = new Object();
			IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
			String provider = "<pathProvider id=\"stubs\" class=\"" + StubProviders.class.getName() + "\"/>";
			String tests = "<plugin><extension point=\"" + HBootPlugin.PLUGIN_ID + ".HBootCompilerProviders\">" + provider
					+ "</extension><extension point=\"" + HBootPlugin.PLUGIN_ID + ".HBootImageSignProviders\">" + provider
					+ "</extension></plugin>";
			contribute(registry, token, HBootPlugin.PLUGIN_ID, Files.newInputStream(Path.of("plugin.xml")));
			contribute(registry, token, "tests", new ByteArrayInputStream(tests.getBytes(StandardCharsets.UTF_8)));
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
			plugin = new HBootPlugin();
			plugin.start(context(HBootPlugin.PLUGIN_ID));
		}
		return plugin;
	}

	/** The compiler HBootPlugin.newHBootCompiler builds, without the IDE console. */
	public static IHBootCompiler newCompiler() throws Exception {
		Path home = plugin().getHBootCompilerHomeDir().toPath();
		return new HBootCompiler(home, home.resolve("_internal/patch_tables"));
	}

	/** Writes an EC key pair as PEM files (PKCS#8 private key, X.509 public key). */
	public static File[] writeKeyPair(File dir, String name) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		KeyPair pair = generator.generateKeyPair();
		File priv = new File(dir, name + ".pem");
		File pub = new File(dir, name + "_pub.pem");
		Files.writeString(priv.toPath(), pem("PRIVATE KEY", pair.getPrivate().getEncoded()));
		Files.writeString(pub.toPath(), pem("PUBLIC KEY", pair.getPublic().getEncoded()));
		return new File[] { priv, pub };
	}

	private static String pem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}

	private static void contribute(IExtensionRegistry registry, Object token, String name, InputStream xml) {
		registry.addContribution(xml, ContributorFactorySimple.createContributor(name), false, name, null, token);
	}

	private static BundleContext context(String symbolicName) {
		Bundle bundle = proxy(Bundle.class, symbolicName);
		return proxy(BundleContext.class, bundle);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Object answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Class<?> result = method.getReturnType();
			if (result.isInstance(answer)) {
				return answer;
			}
			return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
		});
	}
}
