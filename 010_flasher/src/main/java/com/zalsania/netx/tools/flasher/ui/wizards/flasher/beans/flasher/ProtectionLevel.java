/*
 * Three protection levels, each with a numeric code and a display label that toString returns.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher;

public enum ProtectionLevel {
  ERROR(0, "Error on overwrite / skip on erase"), //$NON-NLS-1$
  WARNING(1, "Warn on overwrite / warn on erase"), //$NON-NLS-1$
  NONE(2, "No protection"), //$NON-NLS-1$
  ;

  private final int code;
  private final String name;

  private ProtectionLevel(int code, String name) {
    this.code = code;
    this.name = name;
  }

  public int getCode() {
    return code;
  }

  /**
   * Linear search over values(); a code other than 0, 1 or 2 throws IllegalArgumentException.
   */
  public static ProtectionLevel get(int code) {
    for (ProtectionLevel level : values()) {
      if (level.getCode() == code)
        return level;
    }
    throw new IllegalArgumentException("Illegal protection level code: " + code); //$NON-NLS-1$
  }

  @Override
  public String toString() {
    return name;
  }
}
