/*
 * Little-endian unsigned integers of 1, 2 or 4 bytes held in a Long, with a shared instance for
 * each width. Subclasses such as the enum and flag types reuse this encoding through the protected
 * constructor.
 */
package com.zalsania.netx.cdt.shared.datatypes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DataTypeUnsigned implements DataType<Long> {

	public static final int UINT8_SIZE = 1;
	public static final int UINT16_SIZE = 2;
	public static final int UINT32_SIZE = 4;

	public static final DataTypeUnsigned UINT8 = new DataTypeUnsigned(UINT8_SIZE);
	public static final DataTypeUnsigned UINT16 = new DataTypeUnsigned(UINT16_SIZE);
	public static final DataTypeUnsigned UINT32 = new DataTypeUnsigned(UINT32_SIZE);

	private final int byteSize;

	/**
	 * Only widths 1, 2 and 4 are accepted and any other size throws; the width branches below rely
	 * on this.
	 */
	protected DataTypeUnsigned(int byteSize) {
		if (byteSize != UINT8_SIZE && byteSize != UINT16_SIZE && byteSize != UINT32_SIZE) {
			throw new IllegalArgumentException("invalid byte size");
		}
		this.byteSize = byteSize;
	}

	@Override
	public int getByteSize() {
		return byteSize;
	}

	/**
	 * The array length is not checked. Masking after the signed read restores the unsigned value:
	 * bytes 0xFE, 0xFF read as the short -2 and mask to 0xFFFE, which is 65534.
	 */
	@Override
	public Long getValue(byte[] bytes) {
		if (byteSize == 1) {
			return (long) (bytes[0] & 0xFF);
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		if (byteSize == 2) {
			return (long) (byteBuffer.getShort() & 0xFFFF);
		} else if (byteSize == 4) {
			return byteBuffer.getInt() & 0xFFFFFFFFL;
		} else {
			return null;
		}
	}

	@Override
	public byte[] getBytes(Object value) {
		if (!(value instanceof Long)) {
			throw new IllegalArgumentException("value must be of type Long");
		}
		// The full 64-bit value is written little-endian and only the low byteSize bytes are kept,
		// so 0x1FFL at width 1 gives the single byte 0xFF.
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putLong((Long) value);
		return Arrays.copyOf(byteBuffer.array(), byteSize);
	}

	@Override
	public Long getDefaultValue() {
		return 0L;
	}

	/**
	 * Largest value the width can hold: 255, 65535 or 4294967295.
	 */
	public long getMaxValue() {
		if (byteSize == 1) {
			return 0xFF;
		} else if (byteSize == 2) {
			return 0xFFFF;
		} else {
			return 0xFFFFFFFFL;
		}
	}

	@Override
	public Class<Long> getValueType() {
		return Long.class;
	}
}
