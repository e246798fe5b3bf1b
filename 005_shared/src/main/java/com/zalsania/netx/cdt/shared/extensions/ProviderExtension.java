package com.zalsania.netx.cdt.shared.extensions;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * One contribution to a providers extension point: its id, the created provider (may be null) and
 * the configuration element it was read from.
 */
public class ProviderExtension {

	private final String id;
	/**
	 * The provider may be null; callers must check before use.
	 */
	private final Object provider;
	private final IConfigurationElement config;

	public ProviderExtension(String id, Object provider, IConfigurationElement config) {
		this.id = id;
		this.provider = provider;
		this.config = config;
	}

	public String getId() {
		return id;
	}

	public Object getProvider() {
		return provider;
	}

	public IConfigurationElement getConfig() {
		return config;
	}

	/**
	 * config must not be null. Returns the raw attribute value, or null if the attribute is
	 * absent.
	 */
	public String getAttribute(String name) {
		return config.getAttribute(name);
	}
}
