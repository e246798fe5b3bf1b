package com.zalsania.netx.cdt.shared;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts plug-ins in tests as the IDE does, outside OSGi: one extension registry, the default for
 * the test JVM, holds the plugin.xml files and provider contributions; a bundle context answers
 * with the bundle's symbolic name.
 */
public final class PluginTestSupport {

	/**
	 * The same key is passed to createRegistry and to every addContribution. The registry takes
	 * contributions only under its own key.
	 */
	private static final Object TOKEN = new Object();

	private static IExtensionRegistry registry;

	private PluginTestSupport() {
	}

	/** Adds a plugin.xml file as the contribution of the named bundle. */
	public static void contribute(String name, Path pluginXml) throws IOException, CoreException {
		try (InputStream in = Files.newInputStream(pluginXml)) {
			contribute(name, in);
		}
	}

	/** Adds one pathProvider element with the given class to each extension point. */
	public static void contributeProvider(Class<?> provider, String... extensionPoints) throws CoreException {
		StringBuilder xml = new StringBuilder("<plugin>");
		for (String point : extensionPoints) {
			xml.append("<extension point=\"").append(point).append("\"><pathProvider id=\"tests\" class=\"")
					.append(provider.getName()).append("\"/></extension>");
		}
		// Each provider class is its own contributor, "tests." plus its simple name, while the
		// pathProvider id "tests" repeats in every extension.
		contribute("tests." + provider.getSimpleName(), new ByteArrayInputStream(xml.append("</plugin>").toString().getBytes(StandardCharsets.UTF_8)));
	}

	private static synchronized void contribute(String name, InputStream xml) throws CoreException {
		if (registry == null) {
			// Created on the first contribution and shared from then on. As the default provider,
			// it is what RegistryFactory.getRegistry returns for the rest of the test JVM.
			registry = RegistryFactory.createRegistry(null, TOKEN, null);
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
		// persist is false, so the contributions live only in memory for this JVM.
		registry.addContribution(xml, ContributorFactorySimple.createContributor(name), false, name, null, TOKEN);
	}

	/** A bundle context of the named bundle, for Plugin.start. */
	public static BundleContext context(String symbolicName) {
		// The Bundle proxy answers every String method with the name, so getSymbolicName gives it,
		// and so do getLocation and any other String getter.
		return proxy(BundleContext.class, proxy(Bundle.class, symbolicName));
	}

	/** An instance of the interface whose methods return the answer where its type fits, else null, 0 or false. */
	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> type, Object answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Class<?> result = method.getReturnType();
			// The check uses the answer's runtime type, so one answer serves every method whose
			// return type it is assignable to, Object included.
			if (result.isInstance(answer)) {
				return answer;
			}
			// A primitive return type gets its default value (0, 0.0, false) from a new
			// one-element array. Void and reference types that don't fit get null.
			return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
		});
	}
}
