package com.zalsania.netx.cdt.shared;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.RegistryFactory;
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
 * are the jars on the classpath and the module's own target/classes (their classes stay the
 * classpath's), with core.resources started on a temporary instance area. Modules using it add
 * org.apache.felix.scr, org.osgi.service.component, org.osgi.util.promise and org.osgi.util.function
 * as test dependencies (declarative services for core.contenttype).
 */
public final class TestWorkspace {

	/**
	 * Started in this order, before core.resources. felix.scr comes first so that the declarative
	 * services core.contenttype relies on are running when it starts.
	 */
	private static final String[] STARTED = { "org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.equinox.registry",
			"org.eclipse.equinox.preferences", "org.eclipse.core.jobs", "org.eclipse.core.contenttype",
			"org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.core.filesystem" };

	private static Framework framework;
	/**
	 * Keyed by the jar or class-folder path, which is also the install location. BundleOfClass
	 * maps a class to its bundle through this map.
	 */
	private static final Map<String, Bundle> BY_LOCATION = new HashMap<>();
	private static final Map<String, Bundle> BY_NAME = new HashMap<>();

	/** FrameworkUtil.getBundle for the classes of the installed bundles (registered in META-INF/services). */
	public static final class BundleOfClass implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			try {
				// A class whose code source is missing or not a file URI throws here and gets
				// empty; a path with no installed bundle gets empty too.
				return Optional.ofNullable(BY_LOCATION.get(new File(classFromBundle.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
			} catch (Exception e) {
				return Optional.empty();
			}
		}
	}

	private TestWorkspace() {
	}

	/** Starts the framework once, then core.resources and the named bundles (in this order); returns the workspace. */
	public static synchronized IWorkspace start(String... bundles) throws Exception {
		platform();
		// BY_NAME.get gives null for a name that was not installed, so an unknown name fails with
		// NullPointerException. Starting an already active bundle returns at once, so later calls
		// are harmless.
		BY_NAME.get("org.eclipse.core.resources").start();
		for (String name : bundles) {
			BY_NAME.get(name).start();
		}
		return ResourcesPlugin.getWorkspace();
	}

	/** The framework with the runtime bundles started; core.resources (the workspace) not yet. */
	private static synchronized void platform() throws Exception {
		if (framework == null) {
			// A new temporary directory per JVM holds the framework storage, the instance area
			// (the workspace) and the user area.
			Path dir = Files.createTempDirectory("netx-test");
			Map<String, String> config = new HashMap<>();
			config.put("org.osgi.framework.storage", dir.resolve("framework").toString());
			config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
			config.put("osgi.user.area", dir.resolve("user").toUri().toString());
			config.put("osgi.framework", Framework.class.getProtectionDomain().getCodeSource().getLocation().toString());
			// contributions without the registry's key (see contribute)
			config.put("eclipse.registry.nulltoken", "true");
			framework = ServiceLoader.load(ConnectFrameworkFactory.class).findFirst().orElseThrow()
					.newFramework(config, new ClasspathConnector());
			framework.start();
			// One manifest per jar or class folder visible to the test class loader.
			for (URL url : Collections.list(TestWorkspace.class.getClassLoader().getResources(JarFile.MANIFEST_NAME))) {
				// A jar URL gives the jar file itself. A folder manifest sits at
				// <folder>/META-INF/MANIFEST.MF, so two parents up is the folder, e.g.
				// target/classes.
				File location = url.getProtocol().equals("jar") ? new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
						: new File(url.toURI()).getParentFile().getParentFile();
				String name;
				try (InputStream in = url.openStream()) {
					name = new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName");
				}
				// Only bundles are installed. A symbolic name may carry directives after ';' (e.g.
				// "x;singleton:=true"), so only the part before it is compared. The framework's
				// own jar and -tests.jar files are left out.
				if (name != null && !name.split(";")[0].trim().equals("org.eclipse.osgi") && !location.getName().endsWith("-tests.jar")) {
					// The location string is the file path, which ClasspathConnector.connect turns
					// back into a File.
					Bundle bundle = framework.getBundleContext().installBundle(location.getPath());
					BY_LOCATION.put(location.getPath(), bundle);
					BY_NAME.put(bundle.getSymbolicName(), bundle);
				}
			}
			// All installed bundles are resolved together before any of them is started.
			framework.adapt(org.osgi.framework.wiring.FrameworkWiring.class).resolveBundles(null);
			for (String name : STARTED) {
				BY_NAME.get(name).start();
			}
			// errors the plug-ins log are printed with the test output
			org.eclipse.core.runtime.Platform.addLogListener((status, plugin) -> System.out.println(status));
		}
	}

	/**
	 * Adds a plugin.xml file as the contribution of the named bundle, for a bundle that does not resolve here;
	 * contributed before the first start, its marker types are known to the workspace.
	 */
	public static void contribute(String name, Path pluginXml) throws Exception {
		// platform() first, so the framework and its registry exist before the contribution is
		// added.
		platform();
		try (InputStream in = Files.newInputStream(pluginXml)) {
			// A null key is accepted because platform() sets eclipse.registry.nulltoken. persist
			// is false.
			RegistryFactory.getRegistry().addContribution(in, ContributorFactorySimple.createContributor(name), false, name, null, null);
		}
	}

	/** Each location is a jar or class folder on the classpath; its classes are loaded by the classpath's loader. */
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
			// Only paths that exist are connected; any other location gets empty.
			return new File(location).exists() ? Optional.of(() -> new Content(new File(location))) : Optional.empty();
		}
	}

	private static final class Content implements ConnectContent {
		private final File location;
		/**
		 * Set by open only when the location is a jar file. It stays null for a class folder,
		 * whose entries come from the file system.
		 */
		private JarFile jar;

		Content(File location) {
			this.location = location;
		}

		@Override
		public Optional<Map<String, String>> getHeaders() {
			// Only an IOException while reading gives empty. A location without a manifest throws
			// NoSuchElementException from orElseThrow.
			try (InputStream in = getEntry(JarFile.MANIFEST_NAME).orElseThrow().getInputStream()) {
				Map<String, String> headers = new HashMap<>();
				new Manifest(in).getMainAttributes().forEach((k, v) -> headers.put(k.toString(), v.toString()));
				return Optional.of(headers);
			} catch (IOException e) {
				return Optional.empty();
			}
		}

		@Override
		public Iterable<String> getEntries() throws IOException {
			if (jar != null) {
				return jar.stream().map(e -> e.getName()).toList();
			}
			try (Stream<Path> files = Files.walk(location.toPath())) {
				// Paths are made relative, with '/' separators and a trailing '/' on folders, to
				// match jar entry names: target/classes/a/B.class gives "a/B.class" and folder a
				// gives "a/". The root itself is left out.
				return files.filter(p -> !p.equals(location.toPath()))
						.map(p -> location.toPath().relativize(p).toString().replace(File.separatorChar, '/') + (Files.isDirectory(p) ? "/" : "")).toList();
			}
		}

		@Override
		public Optional<ConnectEntry> getEntry(String path) {
			if (jar == null) {
				File file = new File(location, path);
				return !file.exists() ? Optional.empty() : Optional.of(entry(path, file.length(), file.lastModified(), () -> Files.newInputStream(file.toPath())));
			}
			var entry = jar.getEntry(path);
			return entry == null ? Optional.empty() : Optional.of(entry(entry.getName(), entry.getSize(), entry.getTime(), () -> jar.getInputStream(entry)));
		}

		private interface Opener {
			InputStream open() throws IOException;
		}

		private static ConnectEntry entry(String name, long length, long modified, Opener opener) {
			return new ConnectEntry() {
				@Override
				public String getName() {
					return name;
				}

				@Override
				public long getContentLength() {
					return length;
				}

				@Override
				public long getLastModified() {
					return modified;
				}

				@Override
				public InputStream getInputStream() throws IOException {
					return opener.open();
				}
			};
		}

		@Override
		public Optional<ClassLoader> getClassLoader() {
			// Bundle classes come from the test class loader, so a class seen through a bundle is
			// the same Class the test code uses, and casts between them work.
			return Optional.of(TestWorkspace.class.getClassLoader());
		}

		@Override
		public void open() throws IOException {
			// Until open runs, jar is null and getEntry treats the location as a folder.
			jar = location.isFile() ? new JarFile(location) : null;
		}

		@Override
		public void close() throws IOException {
			if (jar != null) {
				jar.close();
			}
		}
	}
}
