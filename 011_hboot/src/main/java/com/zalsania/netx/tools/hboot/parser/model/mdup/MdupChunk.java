/*
 * Turns an MDUP chunk's payload into a set of memory devices. The constructor hands the raw fields
 * to HBootChunk, then parse checks the dword length and maps every payload byte through
 * MemoryDevice.get. Equality and hash combine the base chunk with that set.
 */
package com.zalsania.netx.tools.hboot.parser.model.mdup;

import com.zalsania.netx.tools.hboot.parser.HBootImageParserException;
import com.zalsania.netx.tools.hboot.parser.model.HBootChunk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The MDUP chunk defines the connected memory devices, one byte each.
 */
public class MdupChunk extends HBootChunk {

  /**
   * "MDUP".
   */
  public static final String ID = "MDUP";

  private Set<MemoryDevice> memoryDevices = new HashSet<>();

  public MdupChunk(int offset, int length, byte[] data, long checksum) throws HBootImageParserException {
    super(offset, ID, length, data, checksum);
    // Runs after super returns, once the field initializer has created the set that parse fills.
    parse();
  }

  private void parse() throws HBootImageParserException {
    final int dataLengthInDwords = getLengthDwords() - 1;
    // getLengthDwords minus one must lie in 1 to 12, so a length of 4 passes while 1 or 14 throws.
    if (dataLengthInDwords < 1 || dataLengthInDwords > 12) {
      throw new HBootImageParserException(
          String.format("Unexpected length %d for MDUP chunk at offset 0x%X", getLengthDwords(), getOffset()));
    }

    final ByteBuffer buffer = ByteBuffer.wrap(getData()).order(ByteOrder.LITTLE_ENDIAN);
    while (buffer.hasRemaining()) {
      final byte memDev = buffer.get();
      // Takes the first constant in declaration order whose bits are all set in the byte, so 0x03
      // gives MEMDEV_SRAM_CS1_AND_MEMORY_WIDTH_AUTO and 0x00 gives the NOP device; the zero mask
      // means no byte throws, and the set keeps each device once.
      final MemoryDevice md = MemoryDevice.get(memDev);
      memoryDevices.add(md);
    }
  }

  public Set<MemoryDevice> getMemoryDevices() {
    return memoryDevices;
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
    MdupChunk other = (MdupChunk) obj;
    return new EqualsBuilder()
        .appendSuper(super.equals(obj))
        .append(memoryDevices, other.memoryDevices)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(memoryDevices)
        .toHashCode();
  }
}
