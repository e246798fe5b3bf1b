/*
 * A Struct whose fields are packed back to back with no gaps, so a field's offset is the sum of
 * the byte sizes of the fields before it. The sip constructor fills every field by copying that
 * many bytes from a raw image at that offset.
 */
package com.zalsania.netx.tools.security.config.model;

import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.cdt.shared.datatypes.Struct;

import java.util.Arrays;
import java.util.List;

abstract public class InfoPage extends Struct {
	
	InfoPage(List<Field> fields) {
		super(fields);
	}
	
	InfoPage(List<Field> fields, byte[] sip) {
		this(fields);
		
		// set all fields to the value read from the .sip file
		for(Field field : fields) {
			// copyOfRange pads with zeros when the image ends before the field does, and throws if
			// the offset lies past the image's end.
			byte[] bytes = getBytes(sip, getOffset(field), field.getDataType().getByteSize());
			setBytes(field, bytes);
		}
	}

	/**
	 * Only exact start offsets match; an offset inside a field returns null.
	 */
	public Field getField(int offset) {
		for (Field field : getFields()) {
			if (getOffset(field) == offset) {
				return field;
			}
		}
		return null;
	}
	
	public int getOffset(Field field) {
		checkFieldExists(field);

		// With field sizes 4, 2 and 8, the third field's offset is 4+2 = 6.
		int offset = 0;
		for (Field f : getFields()) {
			if (f.equals(field)) {
				break;
			} else {
				offset += f.getDataType().getByteSize();
			}
		}
		return offset;
	}
	
	protected static byte[] newArray(int length, int value) {
		byte[] bytes = new byte[length];
		Arrays.fill(bytes, (byte) value);
		return bytes;
	}
	
	protected static byte[] newArrayFromValues(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < result.length; i++) {
			// The cast keeps only the low 8 bits, so 0x1FF is stored as 0xFF.
			result[i] = (byte) values[i];
		}
		return result;
	}
	
	private static byte[] getBytes(byte[] bytes, int offset, int size) {
		return Arrays.copyOfRange(bytes, offset, offset+size);
	}
}
