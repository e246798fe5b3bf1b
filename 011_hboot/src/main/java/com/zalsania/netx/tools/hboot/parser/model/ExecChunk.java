package com.zalsania.netx.tools.hboot.parser.model;

import com.zalsania.netx.tools.hboot.parser.HBootImageParserException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A model to represent an EXEC chunk. The entry address points to code that
 * will be started using the entry parameters.
 * 
 */
public class ExecChunk extends HBootChunk {

    /** Chunk ID of the EXEC chunk */
    public final static String ID = "EXEC";

    /** Entry address of the start code */
    private long address;

    /** Bootparameter passed to the start code: R0 */
    private long r0;

    /** Bootparameter passed to the start code: R1 */
    private long r1;

    /** Bootparameter passed to the start code: R2 */
    private long r2;

    /** Bootparameter passed to the start code: R3 */
    private long r3;

    /** The chunk might have a length of 6 DWORDs to also contain a flags */
    private long flags;

    /**
     * Constructor with the chunk ID already filled-in.
     * 
     * @param offset
     *            Offset of this chunk in the HBOOT file data; for an unchecked
     *            chunk, it is the offset of the chunk size value; for a checked
     *            chunk, it is the offset of the chunk identifier
     * @param length
     *            Length of the chunk (starting with the entry address) in bytes
     * @param data
     *            Raw data of the chunk (starting with the entry address)
     * @param checksum
     *            Checksum of the chunk
     * @throws HBootImageParserException
     *             if the EXEC chunk has unexpected length
     */
    public ExecChunk(int offset, int length, byte[] data, long checksum) throws HBootImageParserException {
        // The length check in the superclass runs first, so parse can rely on data matching length
        // minus the checksum.
        super(offset, ID, length, data, checksum);
        parse();
    }

    /**
     * Parses the data of the EXEC chunk into its fields.
     * 
     * @throws HBootImageParserException
     *             if the EXEC chunk has unexpected length
     */
    private void parse() throws HBootImageParserException {

        // The chunk length includes the checksum; subtract one DWORD to skip
        // it.
        int dataLengthInDwords = getLengthDwords() - 1;

        // Entry address, parameters and optional flags
        if (dataLengthInDwords != 5 && dataLengthInDwords != 6) {
            // Reports the full length including the checksum DWORD, e.g. 28 bytes gives 7, not the
            // 6 that was tested.
            throw new HBootImageParserException(String.format("Unexpected length %d for EXEC chunk at offset 0x%X",
                    getLengthDwords(), getOffset()));
        }

        // Assumes getData is not null; each value read is a little-endian 32-bit word widened to
        // an unsigned long.
        ByteBuffer buffer = ByteBuffer.wrap(getData()).order(ByteOrder.LITTLE_ENDIAN);
        address = unsigned(buffer.getInt());
        r0 = unsigned(buffer.getInt());
        r1 = unsigned(buffer.getInt());
        r2 = unsigned(buffer.getInt());
        r3 = unsigned(buffer.getInt());
        // Only a 6-DWORD body has a sixth word; with 5 DWORDs flags stays 0, so it cannot be told
        // apart from a flags value of 0.
        if (buffer.hasRemaining()) {
            flags = unsigned(buffer.getInt());
        }
    }

    public long getAddress() {
        return address;
    }

    public long getR0() {
        return r0;
    }

    public long getR1() {
        return r1;
    }

    public long getR2() {
        return r2;
    }

    public long getR3() {
        return r3;
    }

    public long getFlags() {
        return flags;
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
        ExecChunk other = (ExecChunk) obj;
        // Includes the base fields, so two chunks with identical parameters at different offsets
        // are not equal.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(address, other.address).append(r0, other.r0)
                .append(r1, other.r1).append(r2, other.r2).append(r3, other.r3).append(flags, other.flags).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(address).append(r0).append(r1).append(r2).append(r3)
                .append(flags).toHashCode();
    }

}
