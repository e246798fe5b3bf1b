/*
 * Unsigned integer type whose raw values map to a list of named entries, with Eclipse data-binding
 * converters that translate between a Long and its matching entry in either direction.
 */
package com.zalsania.netx.cdt.shared.datatypes;

import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.conversion.IConverter;

public class DataTypeEnum extends DataTypeUnsigned {

	private final EnumValue[] enumValues;

	public DataTypeEnum(EnumValue[] enumValues, int byteSize) {
		super(byteSize);
		this.enumValues = enumValues;
	}

	public EnumValue[] getEnumValues() {
		return enumValues;
	}

	/**
	 * Linear search that compares the unboxed number with each entry's value and returns the first
	 * match. It returns null when nothing matches, so 7 against entries valued 1 and 2 yields
	 * null.
	 */
	public EnumValue getEnumValue(Long value) {
		for (EnumValue enumValue : enumValues) {
			if (enumValue.getValue() == value) {
				return enumValue;
			}
		}
		return null;
	}

	/**
	 * Null passes through as null and is never handed to getEnumValue, whose comparison unboxes
	 * the Long.
	 */
	public IConverter<Long, EnumValue> longToEnumConverter() {
		return new Converter<Long, EnumValue>(Long.class, EnumValue.class) {

			@Override
			public EnumValue convert(Long fromObject) {
				if (fromObject == null) {
					return null;
				} else {
					return getEnumValue(fromObject);
				}
			}
		};
	}

	public IConverter<EnumValue, Long> enumToLongConverter() {
		return new Converter<EnumValue, Long>(EnumValue.class, Long.class) {

			@Override
			public Long convert(EnumValue fromObject) {
				if (fromObject == null) {
					return null;
				} else {
					return fromObject.getValue();
				}
			}
		};
	}

	public interface EnumValue {
		String getName();

		long getValue();
	}
}
