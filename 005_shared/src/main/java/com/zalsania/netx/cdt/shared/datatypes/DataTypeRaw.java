/*
 * Passes byte arrays through unchanged after checking that their length equals the fixed size
 * given at construction.
 */
package com.zalsania.netx.cdt.shared.datatypes;

public class DataTypeRaw implements DataType<byte[]> {

	private final int byteSize;

	public DataTypeRaw(int byteSize) {
		this.byteSize = byteSize;
	}

	@Override
	public int getByteSize() {
		return byteSize;
	}

	@Override
	public byte[] getValue(byte[] bytes) {
		if (bytes.length != byteSize) {
			throw new IllegalArgumentException("invalid byte array size");
		}
		// The caller's own array is returned, so later changes to it show through the result.
		return bytes;
	}

	@Override
	public byte[] getBytes(Object value) {
		if (!(value instanceof byte[])) {
			throw new IllegalArgumentException("value must be of type byte[]");
		}
		byte[] bytes = (byte[]) value;
		if (bytes.length != byteSize) {
			throw new IllegalArgumentException("invalid byte array size");
		}
		return bytes;
	}

	@Override
	public byte[] getDefaultValue() {
		// Each call returns a new zero-filled array of the fixed size.
		return new byte[byteSize];
	}

	@Override
	public Class<byte[]> getValueType() {
		return byte[].class;
	}
}
