package com.zalsania.netx.tools.jlink;

/**
 * JLink tool interface
 *
 */
public interface IJLink {

}
