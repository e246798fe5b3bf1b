/*
 * Describes an enumerated data type whose allowed values sit in a fixed, ordered map from key to
 * EnumValue. The first entry serves as the default value, and an entry counts as protected when it
 * carries a protection keyword.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DataTypeEnum extends DataType {

    private final LinkedHashMap<String, EnumValue> enumValues;

    public DataTypeEnum(Map<String, EnumValue> enumValues) {
        super(Type.ENUM);

        if (enumValues == null || enumValues.isEmpty()) {
            throw new IllegalArgumentException("enumValues cannot be null or empty");
        }

        // Copies into a new LinkedHashMap, so the caller's iteration order is kept and later
        // changes to the caller's map do not reach this type.
        this.enumValues = new LinkedHashMap<>(enumValues);
    }

    public Map<String, EnumValue> enumValues() {
        return Collections.unmodifiableMap(enumValues);
    }

    @Override
    public String getDefaultValue() {
        // Cannot throw for lack of entries because the constructor rejects an empty map; for keys
        // "0" then "1" this returns "0".
        return enumValues.keySet().iterator().next();
    }

    public boolean hasProtectionValue() {
        // Keeps the entries that have a keyword and tests whether any remain, which gives the same
        // answer as calling isProtected on each value.
        return !enumValues
            .entrySet()
            .stream()
            .filter(x -> x.getValue().protectionKeyword != null)
            .collect(Collectors.toMap(map -> map.getKey(), map -> map.getValue()))
            .isEmpty();
    }

    @Override
    public String toString() {
        return Type.ENUM + " " + enumValues;
    }

    public static class EnumValue {
        private String value;
        private String name;
        private String protectionKeyword;
        private String protectionMessage;

        public EnumValue(String value, String name, String protectionKeyword, String protectionMessage) {
            this.value = value;
            this.name = name;
            this.protectionKeyword = protectionKeyword;
            this.protectionMessage = protectionMessage;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getProtectionKeyword() {
            return protectionKeyword;
        }

        public String getProtectionMessage() {
            return protectionMessage;
        }

        /**
         * Any non-null keyword marks the value protected, an empty string included.
         */
        public boolean isProtected() {
            if (protectionKeyword != null) {
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
