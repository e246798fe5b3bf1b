/*
 * Four expression kinds: array, array block, pointer and anything else.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.models;

public enum ExpressionType {
    ARRAY, ARRAY_BLOCK, POINTER, OTHER
}
