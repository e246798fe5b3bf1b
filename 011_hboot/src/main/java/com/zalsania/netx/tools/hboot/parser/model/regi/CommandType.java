package com.zalsania.netx.tools.hboot.parser.model.regi;

/**
 * Definition of available COMMANDs.
 */
enum CommandType {

  /**
   * Constants are tried in this order, so combined flag values come before the single-bit ones.
   */
  COPY_MASK(0x14, 12),
  COPY(0x11, 8),
  SET_MASK(0x04, 12),
  POLL(0x03, 16),
  DELAY(0x02, 4),
  SET(0x01, 8),
  NOP(0x00, 0);

  private int value;
  private int argsSize;

  /**
   * @param value    byte value of command
   * @param argsSize size of arguments
   */
  private CommandType(int value, int argsSize) {
    this.value = value;
    this.argsSize = argsSize;
  }

  public int getValue() {
    return value;
  }

  public int getArgsSize() {
    return argsSize;
  }

  /**
   * Get the matching REGI COMMAND by means of a byte value.
   *
   * @param command REGI command as byte value
   * @return matching REGI COMMAND enum
   * @throws IllegalArgumentException in case the command type is unavailable
   */
  public static CommandType get(byte command) {
    for (CommandType ct : CommandType.values()) {
      // A zero byte maps straight to NOP; otherwise the first constant whose bits are all set
      // wins.
      if (command == NOP.getValue()) {
        return NOP;
      } else if ((command & ct.getValue()) == ct.getValue()) {
        return ct;
      }
    }
    throw new IllegalArgumentException("Not supported register command type");
  }

  /**
   * Definition of available COMMAND options.
   */
  class Command {

    /**
     * Raw flag bits of a command byte, used apart from the matched type.
     */
    public static final int NOP = 0x00;
    public static final int LOAD_STORE = 0x01;
    public static final int DELAY = 0x02;
    public static final int POLL = 0x03;
    public static final int LOAD_STORE_MASK = 0x04;
    public static final int SOURCE_IS_REGISTER = 0x10;
    public static final int UNLOCK_ACCESS_KEY = 0x20;
  }
}
