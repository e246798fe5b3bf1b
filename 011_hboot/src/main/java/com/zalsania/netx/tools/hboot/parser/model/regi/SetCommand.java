/*
 * Value object for one register SET command collected by RegiChunk, holding the unlock access key
 * flag, the value and the target address fixed at construction. toString formats it, while equals
 * and hashCode compare all three fields.
 */
package com.zalsania.netx.tools.hboot.parser.model.regi;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SetCommand {

  private boolean unlock;
  private long value;
  private long address;

  public SetCommand(boolean unlock, long value, long address) {
    this.unlock = unlock;
    this.value = value;
    this.address = address;
  }

  public boolean getUnlock() {
    return unlock;
  }

  public long getValue() {
    return value;
  }

  public long getAddress() {
    return address;
  }

  @Override
  public String toString() {
    // Pads both numbers to eight hex digits, so address 0x1000 and value 5 print as SET
    // address=0x00001000 value=0x00000005 unlock=false.
    return String.format("SET address=0x%08X value=0x%08X unlock=%s", address, value, unlock);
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
    SetCommand other = (SetCommand) obj;
    return new EqualsBuilder()
        .append(unlock, other.unlock)
        .append(value, other.value)
        .append(address, other.address)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .append(unlock)
        .append(value)
        .append(address)
        .toHashCode();
  }
}
