package com.zalsania.netx.cdt.ui;

/**
 * Definitions shared among UI components to avoid hard-coded strings.
 */
public interface INetXUI
{
	/**
	 * These keys must match the names passed to the field editors in NetXDevelopmentPage and the
	 * preference initializer, which repeat them as literals; renaming one here alone splits the
	 * stored value.
	 */
	final static String PREF_KEY_XPIC_SUPPORT_ENABLED               = "xpic_support_enabled";
	final static String PREF_KEY_NETX4K_SUPPORT_ENABLED             = "netX4000_support_enabled";
	final static String PREF_KEY_NETX90_COM_SUPPORT_ENABLED         = "netX90_com_support_enabled";
	final static String PREF_KEY_NETX_INTERNAL_FEATURES_ENABLED     = "netX_internal_features_enabled";
	final static String PREF_IS_DEFAULT_CODE_FORMATTER_SET          = "is_default_code_formatter_set";

	/**
	 * Path of the default code formatter profile, resolved inside the plugin bundle rather than
	 * the file system.
	 */
	final static String DEFAULT_CODE_FORMATTER_LOCATION = "/resources/code_formatter/zalsania_c_style.xml";

	/**
	 * Gets preference value for xPIC support enabled.
	 */
	boolean isXpicSupportEnabled();
	/**
	 * Sets preference value for xPIC support enabled.
	 */
	void setXpicSupportEnabled( boolean enabled );

	/**
	 * Gets preference value for netX 4000 support enabled.
	 */
	boolean isNetX4KSupportEnabled();
	/**
	 * Sets preference value for netX 4000 support enabled.
	 */
	void setNetX4KSupportEnabled( boolean enabled );

	/**
	 * Gets preference value for netX 90 COM support enabled.
	 */
	boolean isNetX90COMSupportEnabled();
	/**
	 * Sets preference value for netX 90 COM support enabled.
	 */
	void setNetX90COMSupportEnabled( boolean enabled );

	/**
	 * Gets preference value for netX internal features enabled.
	 */
	boolean isNetXInternalFeaturesEnabled();
	/**
	 * Sets preference value for netX internal features enabled.
	 */
	void setNetXInternalFeaturesEnabled( boolean enabled );
}
