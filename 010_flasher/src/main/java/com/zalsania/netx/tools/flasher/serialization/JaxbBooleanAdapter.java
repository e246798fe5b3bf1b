/*
 * Converts XML attribute text to Boolean and back, and lets null through unchanged in both
 * directions.
 */
package com.zalsania.netx.tools.flasher.serialization;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Maps the XML values "true"/"false" to Boolean and back.
 */
public class JaxbBooleanAdapter extends XmlAdapter<String, Boolean> {

    @Override
    public Boolean unmarshal(String value) {
        // Surrounding whitespace is trimmed, and any text other than a case-insensitive "true"
        // becomes false, so " TRUE " gives true and "yes" gives false.
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    @Override
    public String marshal(Boolean value) {
        return value == null ? null : value.toString();
    }
}
