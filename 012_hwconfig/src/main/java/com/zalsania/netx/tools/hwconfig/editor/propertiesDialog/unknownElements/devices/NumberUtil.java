/*
 * Static helpers that check, parse and print one-byte hex values in the 0x form.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices;

public class NumberUtil {
    private static final long MAX_VALUE = 0xFF;
    private static final String REGEX = "((?:0x)?[0-9A-Fa-f]*)";
    private static final String HEX_PREFIX = "0x";

    public static boolean validateNumber(String value) {
        // The pattern also accepts an empty string and a bare "0x". parseNumber reads both as 0,
        // so both count as valid.
        if (!value.matches(REGEX)) {
            return false;
        }
        Long longValue = parseNumber(value);
        // Null means the digits overflowed a long. "0x1FF" parses to 511 and fails the 0xFF bound.
        if ((longValue == null) || (longValue > MAX_VALUE)) {
            return false;
        } else {
            return true;
        }
    }

    public static String formatHex(long value) {
        // Two digits are a minimum, not a limit: 10 prints as 0x0A but 256 prints as 0x100.
        return String.format(HEX_PREFIX + "%02X", value);
    }

    public static Long parseNumber(String value) {
        try {
            // Every "0x" is removed, not only a leading one. An upper-case "0X" stays in the text
            // and makes parsing return null.
            value = value.replace(HEX_PREFIX, "");
            if (value.isEmpty()) {
                return 0L;
            } else {
                return Long.valueOf(value, 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
