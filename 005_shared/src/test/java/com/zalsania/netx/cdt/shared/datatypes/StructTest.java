/*
 * Checks Struct, a set of typed Fields holding values, with a DefaultRealm that is disposed after
 * each test. Covered are default values, the byte encoding of a field, copying a struct field by
 * field through bytes, lookups by name or by Field, rejection of wrong value types, and equality
 * that depends on the field set.
 */
package com.zalsania.netx.cdt.shared.datatypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StructTest {

	private final DefaultRealm realm = new DefaultRealm();

	private final Field number = new Field("number", DataTypeUnsigned.UINT32);
	private final Field name = new Field("name", "Name", "a name", new DataTypeString(8));
	/**
	 * The third argument is the field's default value, which getValue returns before anything is
	 * set.
	 */
	private final Field flag = new Field("flag", DataTypeUnsigned.UINT8, 7L);

	@AfterEach
	void disposeRealm() {
		// JUnit makes a new test instance per test, so each test gets its own realm, and it is
		// released here.
		realm.dispose();
	}

	@Test
	void fieldsRoundTripThroughBytes() {
		Struct struct = new Struct(List.of(number, name, flag));
		assertEquals(7L, struct.getValue("flag"));

		struct.setValue(number, 0x12345678L);
		struct.setValue("name", "abc");
		// UINT32 0x12345678 comes out least significant byte first (78 56 34 12), so the encoding
		// is little-endian.
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, struct.getBytes(number));

		Struct copy = new Struct(List.of(number, name, flag));
		for (Field field : struct.getFields()) {
			// Copying every field's bytes, including flag's untouched default, must make the copy
			// equal and decode name back to "abc".
			copy.setBytes(field, struct.getBytes(field));
		}
		assertEquals(struct, copy);
		assertEquals("abc", copy.getValue(name));
	}

	@Test
	void unknownFieldsAndWrongValueTypesAreRejected() {
		Struct struct = new Struct(List.of(number));
		assertThrows(RuntimeException.class, () -> struct.getValue("missing"));
		// name is a valid Field that is not part of this struct, which must raise
		// IllegalArgumentException. An unknown name string only has to raise some
		// RuntimeException.
		assertThrows(IllegalArgumentException.class, () -> struct.getValue(name));
		assertThrows(IllegalArgumentException.class, () -> struct.setValue(number, "text"));
	}

	@Test
	void structsWithOtherFieldsAreNotEqual() {
		Struct struct = new Struct(List.of(number));
		Struct wider = new Struct(List.of(number, flag));
		Struct other = new Struct(List.of(name));
		// Inequality is checked both ways, because wider holds all of struct's fields and a
		// one-sided subset check would pass in one direction.
		assertNotEquals(struct, wider);
		assertNotEquals(wider, struct);
		assertNotEquals(struct, other);
	}
}
