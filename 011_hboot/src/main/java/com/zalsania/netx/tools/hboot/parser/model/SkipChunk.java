package com.zalsania.netx.tools.hboot.parser.model;

/**
 * A model to represent a SKIP chunk. Jumps forward to the next chunk in the
 * HBootImage. This is used as a filler from an address in the file to a new
 * address. The jump to address is equal to the current address of the SKIP
 * chunk plus the length of the chunk plus the 8 byte chunk header.
 * 
 */
public class SkipChunk extends HBootChunk {

    /** Chunk ID of the SKIP chunk */
    public final static String ID = "SKIP";

    /**
     * Constructor with the chunk ID already filled-in.
     * 
     * @param offset
     *            Offset of this chunk in the HBOOT file data
     * @param length
     *            Length of the chunk in bytes
     * @param checksum
     *            Checksum of the chunk
     */
    public SkipChunk(int offset, int length, long checksum) {
        // A SKIP chunk is always checked and carries no data
        super(offset, ID, length, null, checksum);
    }

    /**
     * Returns the address to skip to.
     */
    public long getSkipTo() {
        // Skips the size DWORD and the checksum as well as the body, e.g. a SKIP at 0x100 with
        // length 16 jumps to 0x100+4+4+16=0x118.
        return getOffset() /* address of the SKIP chunk */
                + DWORD_SIZE + CHECKSUM_SIZE + getLength() /* length of the SKIP chunk */;
    }

}
