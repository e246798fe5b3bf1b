package com.zalsania.netx.tools.hboot.parser.model.next;

/**
 * Definition of available boot devices via NEXT chunk.
 */
public enum BootDevice {
  BOOTDEV_STOP_SIMU(0xFF),
  BOOTDEV_ETH_LVDS0(0xB),
  BOOTDEV_ETH_INTPHY0(0xA),
  BOOTDEV_DPM1_SER(0x9),
  BOOTDEV_DPM0_SER(0x8),
  BOOTDEV_DPM0_PAR(0x7),
  BOOTDEV_SQI_FLASH_CS2(0x6),
  BOOTDEV_SQI_FLASH_CS1(0x5),
  BOOTDEV_SQI_FLASH_CS0(0x4),
  BOOTDEV_INTFLASH2(0x3),
  BOOTDEV_INTFLASH1(0x2),
  BOOTDEV_INTFLASH0(0x1),
  BOOTDEV_NONE(0x0);

  private int value;

  private BootDevice(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Get the matching boot device by means of a long value.
   *
   * @param dev boot device as long value
   * @return matching boot device enum
   * @throws IllegalArgumentException in case the boot device is unavailable
   */
  public static BootDevice get(long dev) {
    // The first constant whose bits are all set in dev wins, which is why 0xFF is listed first.
    for (BootDevice pb : BootDevice.values()) {
      // For example, 0x0C matches SQI_FLASH_CS0 (0x4), and value 0 means any dev falls back to
      // NONE.
      if ((dev & pb.getValue()) == pb.getValue()) {
        return pb;
      }
    }
    throw new IllegalArgumentException("Not supported boot device definition");
  }
}
