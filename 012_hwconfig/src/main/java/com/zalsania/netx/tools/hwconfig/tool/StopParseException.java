package com.zalsania.netx.tools.hwconfig.tool;

import org.xml.sax.SAXException;

/**
 * Exception used to stop SAX parser.
 * 
 *
 */
class StopParseException extends SAXException {
	final HwConfigTool tool;

	/**
	 * Thrown to signal success: the wanted attribute has been read.
	 */
	StopParseException( HwConfigTool tool ) {
		super();
		this.tool = tool;
	}
}
