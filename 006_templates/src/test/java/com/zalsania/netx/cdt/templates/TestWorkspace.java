package com.zalsania.netx.cdt.templates;

import com.zalsania.netx.cdt.shared.PluginTestSupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.connect.ModuleConnector;
import org.osgi.framework.launch.Framework;

/**
 * A real Eclipse workspace for tests on the flat classpath: an OSGi Connect framework whose bundles
 * are the jars on the classpath (their classes stay the classpath's), with core.resources started
 * on a temporary instance area; TemplatesPlugin is started with its bundle entries in target/classes.
 */
final class TestWorkspace {

	private static final String[] STARTED = { "org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.equinox.registry",
			"org.eclipse.equinox.preferences", "org.eclipse.core.jobs", "org.eclipse.core.contenttype",
			"org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.core.filesystem", "org.eclipse.core.resources",
			"com.zalsania.netx.cdt.waf4eclipse" };

	private static Framework framework;
	private static final Map<String, Bundle> BY_LOCATION = new HashMap<>();

	/** FrameworkUtil.getBundle for the classes of the installed jars (registered in META-INF/services). */
	public static final class BundleOfClass implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			try {
				return Optional.ofNullable(BY_LOCATION.get(new File(classFromBundle.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
			} catch (Exception e) {
				return Optional.empty();
			}
		}
	}

	private TestWorkspace() {
	}

	static synchronized IWorkspace get() throws Exception {
		if (framework != null) {
			return ResourcesPlugin.getWorkspace();
		}
		Path dir = Files.createTempDirectory("templates-test");
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", dir.resolve("framework").toString());
		config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
		config.put("osgi.user.area", dir.resolve("user").toUri().toString());
		config.put("osgi.framework", Framework.class.getProtectionDomain().getCodeSource().getLocation().toString());
		framework = ServiceLoader.load(ConnectFrameworkFactory.class).findFirst().orElseThrow()
				.newFramework(config, new ClasspathConnector());
		framework.start();
		Map<String, Bundle> bundles = new HashMap<>();
		for (URL url : Collections.list(TestWorkspace.class.getClassLoader().getResources(JarFile.MANIFEST_NAME))) {
			if (url.getProtocol().equals("jar")) {
				File jar = new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
				String name = symbolicName(new JarFile(jar).getManifest());
				if (name != null && !name.equals("org.eclipse.osgi") && !jar.getName().endsWith("-tests.jar")) {
					bundles.put(name, framework.getBundleContext().installBundle(jar.getPath()));
					BY_LOCATION.put(jar.getPath(), bundles.get(name));
				}
			}
		}
		framework.adapt(org.osgi.framework.wiring.FrameworkWiring.class).resolveBundles(null);
		for (String name : STARTED) {
			bundles.get(name).start();
		}
		// errors the generators log are printed with the test output
		org.eclipse.core.runtime.Platform.addLogListener((status, plugin) -> System.out.println(status));
		Path classes = Path.of("target/classes").toAbsolutePath();
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> switch (method.getName()) {
				case "getSymbolicName" -> TemplatesPlugin.PLUGIN_ID;
				case "getEntry" -> Files.exists(classes.resolve(((String) args[0]).replaceFirst("^/", "")))
						? classes.resolve(((String) args[0]).replaceFirst("^/", "")).toUri().toURL() : null;
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> method.getReturnType() == long.class ? 0L : method.getReturnType() == int.class ? 0
						: method.getReturnType() == boolean.class ? false : null;
				});
		new TemplatesPlugin().start(PluginTestSupport.proxy(org.osgi.framework.BundleContext.class, bundle));
		return ResourcesPlugin.getWorkspace();
	}

	private static String symbolicName(Manifest manifest) {
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		return name == null ? null : name.split(";")[0].trim();
	}

	/** Each location is a jar on the classpath; its classes are loaded by the classpath's loader. */
	private static final class ClasspathConnector implements ModuleConnector {
		@Override
		public void initialize(File storage, Map<String, String> configuration) {
		}

		@Override
		public Optional<BundleActivator> newBundleActivator() {
			return Optional.empty();
		}

		@Override
		public Optional<ConnectModule> connect(String location) {
			return new File(location).isFile() ? Optional.of(() -> new JarContent(location)) : Optional.empty();
		}
	}

	private static final class JarContent implements ConnectContent {
		private final String location;
		private JarFile jar;

		JarContent(String location) {
			this.location = location;
		}

		@Override
		public Optional<Map<String, String>> getHeaders() {
			try (JarFile file = new JarFile(location)) {
				Map<String, String> headers = new HashMap<>();
				file.getManifest().getMainAttributes().forEach((k, v) -> headers.put(k.toString(), v.toString()));
				return Optional.of(headers);
			} catch (IOException e) {
				return Optional.empty();
			}
		}

		@Override
		public Iterable<String> getEntries() {
			List<String> names = new ArrayList<>();
			jar.stream().forEach(e -> names.add(e.getName()));
			return names;
		}

		@Override
		public Optional<ConnectEntry> getEntry(String path) {
			ZipEntry entry = jar.getEntry(path);
			return entry == null ? Optional.empty() : Optional.of(new ConnectEntry() {
				@Override
				public String getName() {
					return entry.getName();
				}

				@Override
				public long getContentLength() {
					return entry.getSize();
				}

				@Override
				public long getLastModified() {
					return entry.getTime();
				}

				@Override
				public InputStream getInputStream() throws IOException {
					return jar.getInputStream(entry);
				}
			});
		}

		@Override
		public Optional<ClassLoader> getClassLoader() {
			return Optional.of(TestWorkspace.class.getClassLoader());
		}

		@Override
		public void open() throws IOException {
			jar = new JarFile(location);
		}

		@Override
		public void close() throws IOException {
			jar.close();
		}
	}
}
