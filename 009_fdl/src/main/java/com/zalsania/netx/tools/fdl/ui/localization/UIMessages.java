/*
 * Holds the wizard's user-visible strings. The static block has Eclipse NLS load the properties
 * bundle named after this class's fully qualified name, and NLS puts each key's value into the
 * public static String field with the same name.
 */
package com.zalsania.netx.tools.fdl.ui.localization;

import org.eclipse.osgi.util.NLS;

public class UIMessages {
	public static String FDL_WIZARD_WINDOW_TITLE ;
	public static String FDL_WIZARD_TITLE ;
	public static String FDL_WIZARD_DESCRIPTION ;
	public static String FDL_WIZARD_FILE_PAGE_DESCRIPTION ;
	public static String FDL_WIZARD_FAILED ;
	public static String OUTPUT_GROUP ;
	public static String DEVICE_GROUP ;
	public static String FLASH_LAYOUT_GROUP ;
	public static String USE_CASE_A_BUTTON ;
	public static String USE_CASE_B_BUTTON ;
	public static String USE_CASE_C_BUTTON ;
	public static String BROWSE_PROJECT_BUTTON ;
	public static String BROWSE_BUTTON ;
	public static String LOCATION_LABEL ;
	public static String CREATE_WARNING_MESSAGE ;
	public static String WRITE_WARNING_MESSAGE ;
	public static String READ_WARNING_MESSAGE ;
	public static String WARNING_DIALOG_TITLE ;

	static {
		// initialize resource bundle
		NLS.initializeMessages(UIMessages.class.getName(), UIMessages.class);
	}

	/**
	 * The private constructor blocks instances, because the class only carries static fields.
	 */
	private UIMessages() {}
}
