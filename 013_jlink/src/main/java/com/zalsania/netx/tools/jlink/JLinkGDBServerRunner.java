/*
 * Declares an interface with no methods or constants, so implementing it requires nothing.
 */
package com.zalsania.netx.tools.jlink;

public interface JLinkGDBServerRunner {

}
