package com.zalsania.netx.cdt.shared.crypto.internal.io.reader.der;

import java.io.IOException;

/**
 * Parser to load DER encoded objects.
 */
public interface DERObjectParser {
	
	/**
	 * Parses an object in DER format.
	 */
	Object parseObject(DERObject derObject) throws IOException;
	
}
