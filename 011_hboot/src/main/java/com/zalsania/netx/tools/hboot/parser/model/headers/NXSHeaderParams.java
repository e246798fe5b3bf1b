/*
 * Holds the offset and magic cookie of an NXS header as given by the caller, and reports a fixed
 * header size of 0x284 bytes (644).
 */
package com.zalsania.netx.tools.hboot.parser.model.headers;

public class NXSHeaderParams {

  public static final long MAGIC_COOKIE_NXS = 0x53584E2EL;

  private int offset;
  private long magicCookie;

  public NXSHeaderParams(int offset, long magicCookie) {
    this.offset = offset;
    this.magicCookie = magicCookie;
  }

  public int getOffset() {
    return offset;
  }

  public long getMagicCookie() {
    return magicCookie;
  }

  public int getSize() {
    return 0x284;
  }
}
