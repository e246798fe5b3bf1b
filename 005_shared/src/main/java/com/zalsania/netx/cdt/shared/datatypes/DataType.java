/*
 * Describes how a fixed-size value converts to and from bytes.
 */
package com.zalsania.netx.cdt.shared.datatypes;

public interface DataType<T> {

	int getByteSize();

	T getValue(byte[] bytes);

	byte[] getBytes(Object value);

	T getDefaultValue();

	Class<T> getValueType();

}
