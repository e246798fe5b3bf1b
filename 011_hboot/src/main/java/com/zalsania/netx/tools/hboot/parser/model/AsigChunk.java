package com.zalsania.netx.tools.hboot.parser.model;

/**
 * A model to represent a generic ASIG chunk without parsed parameters.
 * 
 */
public class AsigChunk extends HBootChunk {

    /** Chunk ID of the ASIG chunk */
    public final static String ID = "ASIG";

    public AsigChunk(int offset, int length, byte[] data) {
        // Passes a null checksum, so this chunk counts as unchecked and data must be exactly
        // length bytes long.
        super(offset, ID, length, data, null);
    }

}
