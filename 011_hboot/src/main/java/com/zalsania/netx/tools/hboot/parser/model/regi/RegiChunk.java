package com.zalsania.netx.tools.hboot.parser.model.regi;

import com.zalsania.netx.tools.hboot.parser.model.HBootChunk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The REGI chunk holds register COMMANDs; only the SET COMMANDs are collected.
 */
public class RegiChunk extends HBootChunk {

  /**
   * "REGI".
   */
  public static final String ID = "REGI";

  /**
   * Only SET commands are kept, in the order they appear in the data.
   */
  private List<SetCommand> setCommands = new ArrayList<>();

  public RegiChunk(int offset, int length, byte[] data, long checksum) {
    super(offset, ID, length, data, checksum);
    parse();
  }

  private void parse() {
    final ByteBuffer buffer = ByteBuffer.wrap(getData()).order(ByteOrder.LITTLE_ENDIAN);

    // continue while at least four bytes remain
    while (getData().length - buffer.position() >= 4) {
      final byte command = buffer.get();
      // An unknown command byte throws IllegalArgumentException.
      final CommandType commandType = CommandType.get(command);
      if (commandType == CommandType.SET) {
        // check, if the command to set a register value has to be unlocked with the access key
        final boolean unlock = (command & CommandType.Command.UNLOCK_ACCESS_KEY) == CommandType.Command.UNLOCK_ACCESS_KEY;
        // The value comes before the address, each as an unsigned little-endian 32-bit word.
        final long registerValue = unsigned(buffer.getInt());
        final long registerAddress = unsigned(buffer.getInt());
        setCommands.add(new SetCommand(unlock, registerValue, registerAddress));
      } else {
        // position of next command
        final int newPositon = buffer.position() + commandType.getArgsSize();
        // If the skip would reach or pass the end of the data, parsing stops.
        if (newPositon < getData().length) {
          // skip arguments
          buffer.position(newPositon);
        } else {
          // no further command follows
          break;
        }
      }
    }
  }

  /**
   * Get all SET COMMANDs.
   *
   * @return list of SET COMMANDs
   */
  public List<SetCommand> getSetCommands() {
    return setCommands;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    RegiChunk other = (RegiChunk) obj;
    return new EqualsBuilder()
        .appendSuper(super.equals(obj))
        .append(setCommands, other.setCommands)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(setCommands)
        .toHashCode();
  }
}
