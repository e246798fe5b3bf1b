/*
 * Four identifiers: expression, type, value and address columns.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.models;

public enum ColumnId {
    COLUMN_EXPRESSION, COLUMN_TYPE, COLUMN_VALUE, COLUMN_ADDRESS
}
