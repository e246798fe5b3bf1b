package com.zalsania.netx.cdt.ui;

import com.zalsania.netx.cdt.shared.utils.core.logging.PluginLogHelper;

import java.util.logging.Level;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Backs the INetXUI preference accessors with this plugin's own preference store; each setter
 * writes to the store directly.
 */
public class NetXUIPlugin extends AbstractUIPlugin implements INetXUI
{
	public static final String PLUGIN_ID = "com.zalsania.netx.cdt.ui"; //$NON-NLS-1$
	
	// The shared instance
	private static NetXUIPlugin instance;
	
	/**
	 * The constructor
	 */
	public NetXUIPlugin()
	{
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set only after super.start so getDefault never hands out a plugin whose preference store
		// is not ready yet.
		NetXUIPlugin.instance = this;
		PluginLogHelper.configureLogger(this, Level.INFO);
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop so callers see null instead of a plugin that is shutting down.
		NetXUIPlugin.instance = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static NetXUIPlugin getDefault()
	{
		// Returns null outside start and stop, so callers running early or late must not assume an
		// instance.
		return NetXUIPlugin.instance;
	}

	/**
	 * Gets preference value for xPIC support enabled.
	 */
	@Override
	public boolean isXpicSupportEnabled()
	{
		// An unset key reads as false, the preference store default for booleans.
		return getPreferenceStore().getBoolean(PREF_KEY_XPIC_SUPPORT_ENABLED);
	}

	/**
	 * Sets preference value for xPIC support enabled.
	 */
	@Override
	public void setXpicSupportEnabled( boolean enabled )
	{
		getPreferenceStore().setValue(PREF_KEY_XPIC_SUPPORT_ENABLED, enabled);
	}

	/**
	 * Gets preference value for netX 4000 support enabled.
	 */
	@Override
	public boolean isNetX4KSupportEnabled()
	{
		return getPreferenceStore().getBoolean(PREF_KEY_NETX4K_SUPPORT_ENABLED);
	}

	/**
	 * Sets preference value for netX 4000 support enabled.
	 */
	@Override
	public void setNetX4KSupportEnabled( boolean enabled )
	{
		getPreferenceStore().setValue(PREF_KEY_NETX4K_SUPPORT_ENABLED, enabled);
	}

	/**
	 * Gets preference value for netX 90 COM support enabled.
	 */
	@Override
	public boolean isNetX90COMSupportEnabled()
	{
		return getPreferenceStore().getBoolean(PREF_KEY_NETX90_COM_SUPPORT_ENABLED);
	}

	/**
	 * Sets preference value for netX 90 COM support enabled.
	 */
	@Override
	public void setNetX90COMSupportEnabled( boolean enabled )
	{
		getPreferenceStore().setValue(PREF_KEY_NETX90_COM_SUPPORT_ENABLED, enabled);
	}

	/**
	 * Gets preference value for netX internal features enabled.
	 */
	@Override
	public boolean isNetXInternalFeaturesEnabled()
	{
		return getPreferenceStore().getBoolean(PREF_KEY_NETX_INTERNAL_FEATURES_ENABLED);
	}

	/**
	 * Sets preference value for netX internal features enabled.
	 */
	@Override
	public void setNetXInternalFeaturesEnabled( boolean enabled )
	{
		getPreferenceStore().setValue(PREF_KEY_NETX_INTERNAL_FEATURES_ENABLED, enabled);
	}
}
