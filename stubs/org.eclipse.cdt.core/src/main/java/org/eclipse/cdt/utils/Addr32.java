/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.utils;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;

/** A 32-bit address, compared as unsigned. */
public class Addr32 implements IAddress {
    private final long value;

    public Addr32(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    @Override
    public BigInteger getValue() {
        return BigInteger.valueOf(value);
    }

    @Override
    public int compareTo(Object o) {
        return getValue().compareTo(((IAddress) o).getValue());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IAddress && compareTo(o) == 0;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
