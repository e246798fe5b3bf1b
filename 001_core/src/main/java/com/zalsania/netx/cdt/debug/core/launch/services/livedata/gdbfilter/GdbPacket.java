package com.zalsania.netx.cdt.debug.core.launch.services.livedata.gdbfilter;

/**
 * A GDB remote serial protocol packet of the form {@code $data#checksum}.
 */
public class GdbPacket {
  private final String packet;
  private String data;
  private String checksum;

  public static final char LEADING_SYMBOL = '$';
  public static final char TRAILING_SYMBOL = '#';
  public final int CHECKSUM_LEN = 2;

  public GdbPacket(String data) {
    this.packet = createMessage(data);
  }

  /* Parse packet and calculate checksum. Compare with checksum in packet. */
  public GdbPacket(char[] arrChPacket) {
    // An empty array still reaches arrChPacket[0] in the message and throws
    // ArrayIndexOutOfBoundsException instead of this exception.
    if (arrChPacket.length == 0 || arrChPacket[0] != LEADING_SYMBOL) {
      throw new RuntimeException(String.format(
          "Invalid leding symbol. Expected '%s', but got '%s'", LEADING_SYMBOL,
          arrChPacket[0]));
    }

    if (arrChPacket.length < 3) {
      throw new RuntimeException("Packet len was less than 3");
    }

    // The '#' must sit exactly CHECKSUM_LEN characters before the end, so "$ab#xy" passes and
    // "$ab#x" does not.
    if (arrChPacket[arrChPacket.length - 1 - CHECKSUM_LEN] != TRAILING_SYMBOL) {
      throw new RuntimeException(String.format(
          "Invalid trailing symbol. Expected '%s', but got '%s'",
          TRAILING_SYMBOL, arrChPacket[arrChPacket.length - 1 - CHECKSUM_LEN]
      ));
    }

    // Read data content
    StringBuilder sbData = new StringBuilder();
    // Data stops at the first '#', so a '#' inside the data would end it early and cause a
    // checksum mismatch below.
    for (int i = 1; i < arrChPacket.length; ++i) {
      char ch = arrChPacket[i];
      if (ch == TRAILING_SYMBOL) {
        break;
      } else {
        sbData.append(ch);
      }
    }

    // Read checksum
    String receivedChecksum = "";
    receivedChecksum += arrChPacket[arrChPacket.length - 2];
    receivedChecksum += arrChPacket[arrChPacket.length - 1];

    this.data = sbData.toString(); // Set data now so it can be used in
                                   // getData()
    this.checksum = calcChecksum(getData());
    this.packet = String.valueOf(arrChPacket);

    // The computed checksum is upper case, so the received one is upper-cased to accept "3a" as
    // well as "3A".
    if (!receivedChecksum.toUpperCase().equals(getChecksum())) {
      throw new RuntimeException(String.format(
          "Checksum missmatch. Got '0x%s', extected '0x%s'", receivedChecksum,
          getChecksum()));
    }
  }

  public String getPacket() {
    return this.packet;
  }

  public String getData() {
    return this.data;
  }

  public String getChecksum() {
    return this.checksum;
  }

  /*
   * Calculates and appends a checksum to a String representation of `data` data
   * should be passed without leading '$' and trailing '#'
   */
  private String createMessage(String data) {
    this.data = data;
    this.checksum = calcChecksum(data);

    String json = "";
    json += LEADING_SYMBOL;
    json += data;
    json += TRAILING_SYMBOL;
    json += this.getChecksum();

    return json;
  }

  /**
   * The sum wraps modulo 256 in a byte; "%02X" of a negative byte prints its two's complement,
   * e.g. 'a'+'b'+'c' = 294 wraps to 38 and gives "26". A null string yields "00".
   */
  private static String calcChecksum(String segments) {
    byte bChecksum = 0;
    if (segments != null) {
      for (int i = 0; i < segments.length(); ++i) {
        char ch = segments.charAt(i);
        // The cast keeps only the low 8 bits of each char.
        bChecksum += (byte) ch;
      }
    }

    return String.format("%02X", bChecksum);
  }
}
