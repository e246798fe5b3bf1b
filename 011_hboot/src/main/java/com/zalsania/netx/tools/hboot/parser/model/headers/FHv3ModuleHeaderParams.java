/*
 * Holds only the offset of an FHv3 module header and reports a fixed size of 0xC0 (192 bytes).
 */
package com.zalsania.netx.tools.hboot.parser.model.headers;

/**
 * The module header of FHv3.
 */
public class FHv3ModuleHeaderParams {

  private int offset;

  public FHv3ModuleHeaderParams(int offset) {
    this.offset = offset;
  }

  public int getOffset() {
    return offset;
  }

  public int getSize() {
    return 0xC0;
  }
}
