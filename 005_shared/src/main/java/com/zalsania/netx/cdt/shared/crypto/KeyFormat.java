package com.zalsania.netx.cdt.shared.crypto;

/**
 * The file formats a key can be written in.
 */
public enum KeyFormat {
    /**
     * KeyUtil writes PEM for every file name that does not end in ".der".
     */
    PEM,
    DER
}
