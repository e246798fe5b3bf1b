package com.zalsania.netx.tools.hboot.parser.model;

import java.nio.ByteBuffer;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A generic chunk of an HBootImage.
 * 
 */
public class HBootChunk {

    /** Size in bytes of a DWORD */
    public static final int DWORD_SIZE = 4;

    /** Size in bytes of a checksum */
    public static final int CHECKSUM_SIZE = 4;

    /** Offset of the chunk in the HBoot file data */
    private int offset;

    /** ID of the chunk, for example EXEC */
    private String id;

    /** Length of the chunk in bytes; length includes the optional checksum value */
    private int length;

    /** Chunk data excluding the optional checksum value of checked chunks */
    private byte[] data;

    /** An optional chunk checksum */
    protected Long checksum;

    /**
     * Constructor of a generic HBootChunk.
     * 
     * @param offset
     *            Offset of this chunk in the HBOOT file data; for an unchecked
     *            chunk, it is the offset of the chunk size value; for a checked
     *            chunk, it is the offset of the chunk identifier
     * @param id
     *            Chunk identifier of this chunk
     * @param length
     *            Length of the chunk in bytes
     * @param data
     *            Chunk data, may be <code>null</code>; if data is present, it
     *            must have length "length" for an unchecked chunk or "length-4"
     *            for a checked chunk
     * @param checksum
     *            Optional checksum of the chunk
     */
    public HBootChunk(int offset, String id, int length, byte[] data, Long checksum) {
        // Checked chunks store the checksum separately, so data is 4 bytes shorter than length;
        // e.g. length 24 with a checksum needs 20 data bytes.
        if (data != null && data.length != length - (checksum != null ? CHECKSUM_SIZE : 0)) {
            throw new IllegalArgumentException(String.format("invalid data length: chunk length = %d, data length = %d", length, data.length));
        }
        // This runs after the data check, so a mismatched data length is reported before a bad
        // alignment.
        if (length % DWORD_SIZE != 0) {
            throw new IllegalArgumentException("chunk length must be a multiple of 4 bytes: " + length);
        }

        this.offset = offset;
        this.id = id;
        this.length = length;
        this.data = data;
        this.checksum = checksum;
    }

    public int getOffset() {
        return offset;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the length of the chunk in bytes. The length includes an optional
     * source checksum if the chunk is checked.
     * 
     * @return length in bytes
     */
    public int getLength() {
        return length;
    }

    /**
     * Returns the chunk length in DWORDs.
     */
    public int getLengthDwords() {
        // Exact because the constructor rejects lengths that are not multiples of 4.
        return length / DWORD_SIZE;
    }

    /**
     * Returns the data of the chunk. Excludes the chunk ID, length and optional
     * checksum data.
     * 
     * @return the data of the chunk
     */
    public byte[] getData() {
        // Returns the internal array itself; changes made by a caller alter this chunk and its
        // equality.
        return data;
    }

    /**
     * Returns the optional chunk checksum.
     * 
     * @return the optional chunk checksum
     */
    public Long getChecksum() {
        return checksum;
    }

    @Override
    public String toString() {
        return String.format("%s chunk at offset 0x%08X", id, offset);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        HBootChunk other = (HBootChunk) obj;
        // EqualsBuilder compares byte arrays by content, not by reference.
        return new EqualsBuilder().append(offset, other.offset).append(id, other.id).append(length, other.length)
                .append(data, other.data).append(checksum, other.checksum).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(offset).append(id).append(length).append(data).append(checksum).toHashCode();
    }

    /**
     * Helper method to turn a signed byte into an unsigned byte.
     * 
     * @param value
     *            byte value
     * @return unsigned value as an int
     */
    protected static int unsigned(byte value) {
        // byte is 8 bit => 0xFF
        return value & 0xFF;
    }

    /**
     * Helper method to turn a signed short into an unsigned short.
     * 
     * @param value
     *            short value
     * @return unsigned value as an int
     */
    protected static int unsigned(short value) {
        // short is 16 bit => 0xFFFF
        return value & 0xFFFF;
    }

    /**
     * Helper method to turn a signed int into an unsigned int; Java does not
     * have an unsigned int data type, so the result is returned as a long.
     * 
     * @param value
     *            int value
     * @return unsigned value as a long
     */
    protected static long unsigned(int value) {
        // int is 32 bit => 0xFFFFFFFF
        return value & 0xFFFFFFFFL;
    }

    /**
     * Reads the specified number of bytes from the buffer.
     * 
     * @param buffer
     * @param size
     * @return bytes read
     */
    protected static byte[] getBytes(ByteBuffer buffer, int size) {
        // Throws BufferUnderflowException if fewer than size bytes remain, and the position does
        // not move in that case.
        byte[] tempBuffer;
        tempBuffer = new byte[size];
        buffer.get(tempBuffer);
        return tempBuffer;
    }

}
