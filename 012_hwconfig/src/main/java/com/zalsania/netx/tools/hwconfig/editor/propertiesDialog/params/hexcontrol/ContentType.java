/*
 * Lists the three unsigned widths a hex field can hold, each with its largest decimal value, its
 * bit count and its hex digit count. Each hex digit covers four bits, so 8 bits need 2 digits.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.hexcontrol;

public enum ContentType {
  UINT8(255, 8, 2), UINT16(65535, 16, 4), UINT32(4294967295L, 32, 8); // BYTE, WORD, DWORD

  private long maxDecValue;
  private int maxBitLength;
  private int maxHexLength; // char length

  ContentType(long maxDecValue, int maxBitLength, int maxHexLength) {
    this.maxDecValue = maxDecValue;
    this.maxBitLength = maxBitLength;
    this.maxHexLength = maxHexLength;
  }

  public long getMaxDecValue() {
    return maxDecValue;
  }

  public int getMaxBitLength() {
    return maxBitLength;
  }

  public int getMaxHexLength() {
    return maxHexLength;
  }
}
