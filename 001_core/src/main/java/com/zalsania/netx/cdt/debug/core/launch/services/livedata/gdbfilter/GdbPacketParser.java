package com.zalsania.netx.cdt.debug.core.launch.services.livedata.gdbfilter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Collects characters into GdbPacket instances, dropping anything seen before a '$'.
 */
public class GdbPacketParser {
  private final List<Character> buffer = new ArrayList<Character>();
  private final Queue<GdbPacket> packets = new LinkedList<GdbPacket>();

  enum State {
    WAIT_START_CHAR,
    WAIT_TRAILING_CHAR,
    WAIT_FIRST_CHECKSUM,
    WAIT_SECOND_CHECKSUM
  }
  private State currState = State.WAIT_START_CHAR;

  public void feed(char ch) {
    // A '$' or '#' always resets the state, even mid-packet, and is buffered without clearing
    // earlier characters.
    if (ch == GdbPacket.LEADING_SYMBOL) {
      // Start reading data
      currState = State.WAIT_TRAILING_CHAR;
    } else if (ch == GdbPacket.TRAILING_SYMBOL) {
      // Wait for first checksum
      currState = State.WAIT_FIRST_CHECKSUM;
    } else if (currState == State.WAIT_FIRST_CHECKSUM) {
      // Wait for second checksum
      currState = State.WAIT_SECOND_CHECKSUM;
    } else if (currState == State.WAIT_SECOND_CHECKSUM) {
      // Wait for start character (current packet is done)
      currState = State.WAIT_START_CHAR;
    } else if (currState == State.WAIT_START_CHAR) {
      /* Ignore garbage that is not between leading and trailing packet symbols. */
      return;
    }
    // Reached for every character except garbage before a '$'.
    buffer.add(ch);

    // WAIT_START_CHAR is only reached here right after the second checksum character, so the
    // buffer holds a full packet.
    if (currState == State.WAIT_START_CHAR) {
      char[] arrChPacket = new char[buffer.size()];

      for (int i = 0; i < arrChPacket.length; ++i) {
        arrChPacket[i] = buffer.get(i);
      }

      // Clear buffer so the next packet can be stored
      buffer.clear();

      // A malformed packet throws out of feed() after the buffer was cleared, so later input still
      // parses.
      GdbPacket packet = new GdbPacket(arrChPacket);
      packets.add(packet);
    }

  }

  public void feed(char[] arr) {
    for (char c : arr) {
      feed(c);
    }
  }

  public boolean hasPacketRdy() {
    return !(packets.isEmpty());
  }

  public GdbPacket getTopPacket() {
    // Returns null when no packet is queued.
    return packets.poll();
  }
}
