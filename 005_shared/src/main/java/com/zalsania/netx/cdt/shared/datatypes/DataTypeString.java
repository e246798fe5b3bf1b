/*
 * Fixed-width text field. Decoding stops at the first zero byte, and encoding pads with zeros or
 * cuts to the width, using ISO-8859-1 unless another charset is given.
 */
package com.zalsania.netx.cdt.shared.datatypes;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DataTypeString implements DataType<String> {

	private final int size;
	private final Charset charset;

	public DataTypeString(int size) {
		this(size, StandardCharsets.ISO_8859_1);
	}

	public DataTypeString(int size, Charset charset) {
		this.size = size;
		this.charset = charset;
	}

	public int getSize() {
		return size;
	}

	public Charset getCharset() {
		return charset;
	}

	@Override
	public int getByteSize() {
		return size;
	}

	@Override
	public String getValue(byte[] bytes) {
		if (bytes.length != size) {
			throw new IllegalArgumentException("invalid byte array size");
		}
		// i ends at the first zero byte or at the array end. With size 4, the bytes 'A', 'B', 0,
		// 'C' decode to "AB", and four non-zero bytes decode in full.
		int i;
		for (i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0) {
				break;
			}
		}
		return new String(bytes, 0, i, charset);
	}

	@Override
	public byte[] getBytes(Object value) {
		if (!(value instanceof String)) {
			throw new IllegalArgumentException("value must be of type String");
		}
		byte[] bytes = ((String) value).getBytes(charset);
		// copyOf pads with zero bytes or drops the tail: at size 4, "ABCDEF" becomes the bytes of
		// "ABCD", and "AB" becomes A, B, 0, 0.
		return Arrays.copyOf(bytes, size);
	}

	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	public Class<String> getValueType() {
		return String.class;
	}
}
