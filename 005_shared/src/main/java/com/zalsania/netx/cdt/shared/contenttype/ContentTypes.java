/*
 * Holds content-type identifier strings as constants. Most are PREFIX plus a suffix, and the two
 * _EXT ids append ".ext" to their base id. For example, APPIMAGE_EXT is PREFIX + ".appimage.ext".
 * HWCONFIG_SOURCE and WFP_SOURCE are full ids that do not start from PREFIX.
 */
package com.zalsania.netx.cdt.shared.contenttype;

public class ContentTypes {
	public static final String PREFIX = "com.zalsania.netx.contenttype";

	public static final String NXF = PREFIX + ".nxf";
	public static final String MXF = PREFIX + ".mxf";
	public static final String HBOOT = PREFIX + ".hboot";
	public static final String FDL = PREFIX + ".fdl";

	public static final String HWCONFIG_SOURCE = "com.zalsania.netx.cdt.contenttype.hwconfig";
	public static final String HWCONFIG = PREFIX + ".hwconfig";
	public static final String MWCONFIG = PREFIX + ".mwconfig";

	public static final String APPIMAGE = PREFIX + ".appimage";
	public static final String APPIMAGE_EXT = APPIMAGE + ".ext";
	public static final String COMFW = PREFIX + ".comfw";
	public static final String COMFW_EXT = COMFW + ".ext";

	public static final String USP = PREFIX + ".usp";
	public static final String NXS = PREFIX + ".nxs";
	public static final String WFP = PREFIX + ".wfp";

	public static final String WFP_SOURCE = "com.zalsania.netx.tools.flasher.contenttype.wfpcontrolfile";

	/**
	 * Private so the class is never instantiated.
	 */
	private ContentTypes() {
	}
}
