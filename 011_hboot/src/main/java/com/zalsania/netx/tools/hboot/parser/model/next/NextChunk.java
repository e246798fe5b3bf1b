/*
 * Decodes a NEXT chunk into a boot device and an offset on that device. The constructor passes the
 * raw fields to HBootChunk and then parse reads the payload; equals and hashCode combine the base
 * chunk with both decoded values.
 */
package com.zalsania.netx.tools.hboot.parser.model.next;

import com.zalsania.netx.tools.hboot.parser.HBootImageParserException;
import com.zalsania.netx.tools.hboot.parser.model.HBootChunk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The NEXT chunk specifies a boot device and an offset on that device.
 */
public class NextChunk extends HBootChunk {

  /**
   * "NEXT".
   */
  public static final String ID = "NEXT";

  private BootDevice device;
  private long deviceOffset;

  public NextChunk(int offset, int length, byte[] data, long checksum) throws HBootImageParserException {
    super(offset, ID, length, data, checksum);
    // Must follow super, since parse reads the data and length the base class holds.
    parse();
  }

  private void parse() throws HBootImageParserException {
    final int dataLengthInDwords = getLengthDwords() - 1;
    // Exactly two payload dwords are accepted, so getLengthDwords must be 3; any other length
    // throws.
    if (dataLengthInDwords != 2) {
      throw new HBootImageParserException(
          String.format("Unexpected length %d for NEXT chunk at offset 0x%X", getLengthDwords(), getOffset()));
    }

    final ByteBuffer buffer = ByteBuffer.wrap(getData()).order(ByteOrder.LITTLE_ENDIAN);
    // First little-endian dword picks the device: BootDevice.get takes the first constant in
    // declaration order whose bits are all set, so 0x05 gives BOOTDEV_SQI_FLASH_CS1, and
    // BOOTDEV_NONE's zero mask means it never throws.
    device = BootDevice.get(unsigned(buffer.getInt()));
    // Second little-endian dword is the offset on that device.
    deviceOffset = unsigned(buffer.getInt());
  }

  public BootDevice getDevice() {
    return device;
  }

  public long getDeviceOffset() {
    return deviceOffset;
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
    NextChunk other = (NextChunk) obj;
    return new EqualsBuilder()
        .appendSuper(super.equals(obj))
        .append(device, other.device)
        .append(deviceOffset, other.deviceOffset)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(device)
        .append(deviceOffset)
        .toHashCode();
  }
}
