package com.zalsania.netx.tools.hboot.parser.model.mdup;

/**
 * Definition of available memory devices.
 */
public enum MemoryDevice {
  MEMDEV_PADCTRL(0xA),
  MEMDEV_IDPM(0x9),
  MEMDEV_SPM1(0x8),
  MEMDEV_SPM0(0x7),
  MEMDEV_DPM0(0x6),
  MEMDEV_SQI_CS0(0x5),
  MEMDEV_SRAM_CS2(0x4),
  MEMDEV_SRAM_CS1_AND_MEMORY_WIDTH_AUTO(0x3),
  MEMDEV_SRAM_CS0_AND_MEMORY_WIDTH_16BIT(0x2),
  MEMDEV_SDRAM_AND_MEMORY_WIDTH_08BIT(0x1),
  MEMDEV_NOP_AND_MEMORY_WIDTH_OFF(0x0);

  private int value;

  private MemoryDevice(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Get the matching memory device by means of a byte value.
   *
   * @param memDev memory device as byte value
   * @return matching memory device enum
   * @throws IllegalArgumentException in case the memory device is unavailable
   */
  public static MemoryDevice get(byte memDev) {
    // The first constant whose bits are all set in the byte wins, so the declaration order decides
    // the result.
    for (MemoryDevice pb : MemoryDevice.values()) {
      // For example, 0x0B matches PADCTRL (0xA) before SRAM_CS1 (0x3), and every byte matches NOP
      // (0x0).
      if ((memDev & pb.getValue()) == pb.getValue()) {
        return pb;
      }
    }
    throw new IllegalArgumentException("Not supported memory device definition");
  }
}
