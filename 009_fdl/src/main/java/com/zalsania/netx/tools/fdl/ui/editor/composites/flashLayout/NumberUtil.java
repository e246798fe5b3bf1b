package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeUnsigned;

public class NumberUtil {

	private static final long MAX_VALUE = DataTypeUnsigned.UINT32.getMaxValue();
	/**
	 * Digits only, or "0x" followed by hex digits; the hex part is anchored only at the start.
	 */
	private static final String REGEX = "(^[0-9]*$)|(^0x[0-9A-Fa-f]*)";
	private static final String HEX_PREFIX = "0x";

	/**
	 * Check if the given value string is a valid number in decimal or hex format.
	 *
	 * @param value
	 *            the string that shall be validated
	 * @return true if the given string is a valid number
	 */
	public static boolean validateNumber(final String value) {
		// A null value throws here rather than returning false.
		if (!value.matches(REGEX)) {
			return false;
		}
		final Long longValue = parseNumber(value);
		// Rejects anything above the UINT32 maximum, and also strings that overflow a long.
		return (longValue != null && longValue <= MAX_VALUE);
	}



	/**
	 * Format a long to hex
	 *
	 * @param value
	 *            that should be formatted
	 * @return the formatted hex value
	 */
	public static String formatHex(long value) {
		// Always at least eight upper-case hex digits, e.g. 255 gives "0x000000FF".
		return String.format("0x%08X", value);
	}


	/**
	 * Parse the given string and return a long. If there occurs an error during
	 * parsing null is returned. The string can be a hex value if it is beginning
	 * with the hex prefix otherwise the string will be parsed as a decimal value.
	 *
	 * @param value
	 *            to parse
	 * @return the parsed value or null in case of an error
	 */
	public static Long parseNumber(final String value) {
		try {
			final int radix = value.startsWith(HEX_PREFIX) ? 16 : 10;
			// Removes every "0x", not just the prefix, so the remainder may still fail to parse.
			String trimmedValue = value.replace(HEX_PREFIX, "");
			if (trimmedValue.isEmpty()) {
				// A bare "0x" or an empty string counts as zero.
				return 0L;
			}
			return Long.valueOf(trimmedValue, radix);
		}
		catch (NumberFormatException e) {
			return null;
		}
	}
}
