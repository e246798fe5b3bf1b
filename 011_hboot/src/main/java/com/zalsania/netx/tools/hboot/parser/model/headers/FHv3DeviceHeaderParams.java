/*
 * Holds only the offset of an FHv3 device header and reports a fixed size of 0x40 (64 bytes).
 */
package com.zalsania.netx.tools.hboot.parser.model.headers;

/**
 * The device header of FHv3.
 */
public class FHv3DeviceHeaderParams {

  private int offset;

  public FHv3DeviceHeaderParams(int offset) {
    this.offset = offset;
  }

  public int getOffset() {
    return offset;
  }

  public int getSize() {
    return 0x40;
  }
}
