package com.zalsania.netx.cdt.shared.crypto.internal.io.reader.der;

import java.io.IOException;

/**
 * Parser to load a DER KeyPair structure.
 */
interface DERKeyPairParser {
	
	/**
	 * Parses a keypair and returns the objects as a {@link DERKeyPair}.
	 */
	DERKeyPair parse(byte[] content) throws IOException;
}
