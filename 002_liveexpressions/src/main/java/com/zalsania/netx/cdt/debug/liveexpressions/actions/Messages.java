/*
 * Holds the localized labels used by the live-expressions actions; NLS fills each public static
 * field from the resource bundle once, when the class loads.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The fully qualified class name serves as the bundle base name, so NLS matches each field
	 * name to a key of that bundle.
	 */
	private static final String BUNDLE_NAME = Messages.class.getName(); //$NON-NLS-1$

	public static String NumberFormatMenu_numberFormat;

	public static String NumberFormatAction_default;

	public static String NumberFormatAction_hex;

	public static String NumberFormatAction_decimal;

	public static String NumberFormatAction_octal;

	public static String NumberFormatAction_binary;

	public static String NumberFormatAction_string;

	public static String RemoveAction_remove;

	public static String RemoveAllAction_removeAll;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}


}
