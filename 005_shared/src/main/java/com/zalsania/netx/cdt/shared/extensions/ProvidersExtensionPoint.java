/*
 * Reads every configuration element contributed to one Eclipse extension point, sorts the elements
 * by their priority attribute from highest to lowest, and instantiates each element's class
 * attribute as a provider. createProviders must run before any getter, because the list and the id
 * map it fills start out null. The results are kept twice, once in priority order and once keyed
 * by id. The getters return either the raw providers, cast unchecked to the caller's type, or the
 * ProviderExtension records that wrap them.
 */
package com.zalsania.netx.cdt.shared.extensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ProvidersExtensionPoint {

	private final String extensionPointId;
	private List<ProviderExtension> providerExtensions;
	private Map<String, ProviderExtension> providerExtensionsById;

	public ProvidersExtensionPoint(String extensionPointId) {
		this.extensionPointId = extensionPointId;
	}

	public void createProviders() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		List<IConfigurationElement> elements = new ArrayList<>(Arrays.asList(reg.getConfigurationElementsFor(extensionPointId)));
		// Comparing e2 with e1 gives descending order, so priorities 5, 10, 0 come out as 10, 5,
		// 0. List.sort is stable, so equal priorities keep registry order.
		elements.sort((e1, e2) -> Integer.compare(getPriority(e2), getPriority(e1)));

		providerExtensions = new ArrayList<>();
		providerExtensionsById = new HashMap<>();

		for (IConfigurationElement ce : elements) {
			ProviderExtension extension = new ProviderExtension(getId(ce), createProvider(ce), ce);
			providerExtensions.add(extension);
			// Elements sharing an id overwrite each other here, and that includes id-less
			// elements, which all map to the empty string. The map keeps the last one while the
			// list keeps all of them.
			providerExtensionsById.put(extension.getId(), extension);
		}

	}

	public <T> List<T> getProviders() {
		return providerExtensions.stream()
				.map(e -> (T) e.getProvider())
				.collect(Collectors.toList());
	}

	public <T> T getProvider(String id) {
		// The cast is unchecked, so a wrong T shows up as ClassCastException where the caller uses
		// the result.
		return providerExtensionsById.containsKey(id) ? (T) providerExtensionsById.get(id).getProvider() : null;
	}

	public List<ProviderExtension> getExtensions() {
		return Collections.unmodifiableList(providerExtensions);
	}

	public ProviderExtension getExtension(String id) {
		return providerExtensionsById.get(id);
	}

	public String getExtensionPointId() {
		return extensionPointId;
	}

	private static String getId(IConfigurationElement e) {
		String id = e.getAttribute("id"); //$NON-NLS-1$
		return id != null ? id : ""; //$NON-NLS-1$
	}

	private static int getPriority(IConfigurationElement e) {
		String priority = e.getAttribute("priority"); //$NON-NLS-1$
		// parseUnsignedInt throws NumberFormatException for a negative or non-numeric priority,
		// and that aborts createProviders.
		return priority != null ? Integer.parseUnsignedInt(priority) : 0;
	}

	/**
	 * Yields null when there is no class attribute or instantiation throws CoreException, so both
	 * getters can hand back null providers.
	 */
	private static Object createProvider(IConfigurationElement e) {
		try {
			if (e.getAttribute("class") == null) { //$NON-NLS-1$
				return null;
			}
			return e.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException ex) {
			return null;
		}
	}
}
