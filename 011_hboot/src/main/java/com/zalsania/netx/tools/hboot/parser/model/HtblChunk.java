package com.zalsania.netx.tools.hboot.parser.model;

/**
 * A model to represent a generic HTBL chunk without parsed parameters.
 * 
 */
public class HtblChunk extends HBootChunk {

    /** Chunk ID of the HTBL chunk */
    public final static String ID = "HTBL";

    public HtblChunk(int offset, int length, byte[] data) {
        // Passes a null checksum, so this chunk counts as unchecked and data must be exactly
        // length bytes long.
        super(offset, ID, length, data, null);
    }

}
