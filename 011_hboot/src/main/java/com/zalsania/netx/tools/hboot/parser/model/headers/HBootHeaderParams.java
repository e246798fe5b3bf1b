/*
 * Records where an HBOOT image header starts and the magic cookie and signature given to the
 * constructor, with getters and no setters. Its size is the constant SIZE, and the public
 * constants are comparable cookie and signature values.
 */
package com.zalsania.netx.tools.hboot.parser.model.headers;

/**
 * The header of HBOOT images.
 */
public class HBootHeaderParams {

  /**
   * Magic cookies which indicate this header.
   */
  public static final long MAGIC_COOKIE = 0xF3BE_AF00L;
  public static final long MAGIC_COOKIE_ALT = 0xF3AD_9E00L;

  /**
   * "MOOH".
   */
  public static final long SIGNATURE_MOOH = 0x484f4f4dL;
  /**
   * "APPA".
   */
  public static final long SIGNATURE_APPA = 0x41505041L;

  /**
   * Header length in bytes (64); getSize returns this same constant, so static and instance
   * callers see one value.
   */
  public static final int SIZE = 0x40;

  private int offset;
  private long magicCookie;
  private long signature;

  public HBootHeaderParams(int offset, long magicCookie, long signature) {
    this.offset = offset;
    this.magicCookie = magicCookie;
    this.signature = signature;
  }

  public int getOffset() {
    return offset;
  }

  public long getMagicCookie() {
    return magicCookie;
  }

  public long getSignature() {
    return signature;
  }

  public int getSize() {
    return SIZE;
  }
}
