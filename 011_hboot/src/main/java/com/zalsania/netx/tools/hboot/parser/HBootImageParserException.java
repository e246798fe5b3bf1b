/*
 * Checked exception raised when HBoot image parsing fails; it can carry a message, a cause, or
 * both.
 */
package com.zalsania.netx.tools.hboot.parser;

/**
 * Exception that indicates that parsing an HBootImage has failed.
 * 
 */
public class HBootImageParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public HBootImageParserException(String message) {
        super(message);
    }

    /**
     * Throwable sets the message to cause.toString(), or to null for a null cause.
     */
    public HBootImageParserException(Throwable cause) {
        super(cause);
    }

    public HBootImageParserException(String message, Throwable cause) {
        super(message, cause);
    }

}
