package com.zalsania.netx.cdt.shared.databinding.converters;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * A converter for negate a given boolean
 *
 */
public class BooleanNegationConverter extends Converter<Boolean, Boolean> {

	/**
	 * default constructor
	 */
	public BooleanNegationConverter() {
		super(Boolean.class, Boolean.class);
	}

	/**
	 * negates the given boolean
	 */
	@Override
	public Boolean convert(Boolean fromObject) {
		// Unboxing throws NullPointerException when the input is null.
		return !fromObject;
	}

}
