/*
 * Describes a string data type with an optional maximum length and a charset, which is US-ASCII
 * when only the length is given.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class DataTypeString extends DataType {

    /**
     * Boxed, so it can be null when no limit is supplied.
     */
    private final Integer maxLength;
    private final Charset charset;

    public DataTypeString(Integer maxLength) {
        this(maxLength, StandardCharsets.US_ASCII);
    }

    public DataTypeString(Integer maxLength, Charset charset) {
        super(Type.STRING);

        this.maxLength = maxLength;
        this.charset = charset;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public Charset getCharset() {
        return charset;
    }

}
