/*
 * Holds the offset, magic cookie and signature of an FHv3 boot header exactly as passed to the
 * constructor, with getters and no setters; the public constants are cookie and signature values
 * of the same long type.
 */
package com.zalsania.netx.tools.hboot.parser.model.headers;

/**
 * The boot header of FHv3.
 */
public class FHv3BootHeaderParams {

  public static final long MAGIC_COOKIE_NXI = 0x49584E2EL;
  public static final long MAGIC_COOKIE_NXE = 0x45584E2EL;
  public static final long MAGIC_COOKIE_MXF = 0x46584D2EL;

  public static final long MAGIC_COOKIE_NAI = 0x49414E2EL;
  public static final long MAGIC_COOKIE_NAE = 0x45414E2EL;

  public static final long SIGNATURE_NETX = 0x5854454EL;

  private int offset;
  private long magicCookie;
  private long signature;

  public FHv3BootHeaderParams(int offset, long magicCookie, long signature) {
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

  /**
   * Fixed at 0x40 (64 bytes) whatever the cookie, so a header at offset 0x100 ends just before
   * 0x140.
   */
  public int getSize() {
    return 0x40;
  }
}
