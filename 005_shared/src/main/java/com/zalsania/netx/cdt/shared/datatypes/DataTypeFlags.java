/*
 * Unsigned integer type treated as a bit set: getFlags splits a number into the declared flags it
 * contains, and getValue ORs flags back into one number.
 */
package com.zalsania.netx.cdt.shared.datatypes;

import java.util.HashSet;
import java.util.Set;

public class DataTypeFlags extends DataTypeUnsigned {

	private final Flags[] flags;

	public DataTypeFlags(Flags[] flags, int byteSize) {
		super(byteSize);
		this.flags = flags;
	}

	/**
	 * A flag matches only when all of its bits are set, so with flags 0x1, 0x2 and 0x6 the value
	 * 0x5 yields just 0x1. A zero-valued flag always matches, and the HashSet drops duplicates and
	 * does not keep declaration order.
	 */
	public Flags[] getFlags(long value) {
		Set<Flags> flagsSet = new HashSet<>();
		for (Flags flag : flags) {
			if ((flag.getValue() & value) == flag.getValue()) {
				flagsSet.add(flag);
			}
		}
		return flagsSet.toArray(new Flags[0]);
	}

	/**
	 * An empty array yields 0.
	 */
	public long getValue(Flags[] flags) {
		long value = 0;
		for (Flags flag : flags) {
			value = value | flag.getValue();
		}
		return value;
	}

	public Flags[] getFlags() {
		return flags;
	}

	public interface Flags {
		long getValue();
	}
}
