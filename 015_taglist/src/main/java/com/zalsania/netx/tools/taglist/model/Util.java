/*
 * Small parsing helpers for numbers written as JSON text, built on Long.decode, which accepts
 * decimal, 0x or # hex, leading-zero octal and a sign, e.g. 0x10 and 020 both give 16.
 */
package com.zalsania.netx.tools.taglist.model;

public final class Util
{

    private Util()
    {
    }

    public static long asNumber(String value)
    {
        return Long.decode(value);
    }

    /**
     * Only null gets the default; a malformed string still throws NumberFormatException.
     */
    public static long asNumber(String value, long defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        return Long.decode(value);
    }

    /**
     * True only for a value equal to 1, e.g. 1 or 0x1; 0 or 2 give false.
     */
    public static boolean asBool(String value)
    {
        if (asNumber(value) == 1)
        {
            return true;
        }
        return false;
    }

    public static Object asObject(String value)
    {
        try
        {
            return Long.decode(value);
        }
        catch (NumberFormatException nfe)
        {
            return value;
        }
    }

    /**
     * Lowercase hex, with negatives shown as 64-bit two's complement, e.g. 255 gives 0xff.
     */
    public static String asHex(long value)
    {
        return "0x" + Long.toHexString(value);
    }
    
    /**
     * Uses the same parse as asNumber, so a true result means asNumber accepts the same string.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Long.decode(str);  
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Gives the all-ones value for 8, 16 or 32 bits and 0 for any other width, e.g. 24; the L
     * suffix keeps 0xFFFFFFFF positive instead of the int -1.
     */
    public static long getMaxValueForBits(int bits)
    {
        switch (bits)
        {
            case 8:
                return 0xFF;
            case 16:
                return 0xFFFF;
            case 32:
                return 0xFFFFFFFFL;
            default:
                return 0;
        }
    }
    
    
}
