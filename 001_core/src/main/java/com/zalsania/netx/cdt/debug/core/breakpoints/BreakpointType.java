package com.zalsania.netx.cdt.debug.core.breakpoints;

/**
 * Breakpoint types.
 */
public enum BreakpointType {

	/**
	 * Values are even so that bit 0 stays free for the flag that getType masks off and
	 * setBreakpointType preserves.
	 */
	REGULAR(0),
	HARDWARE(2),
	SOFTWARE(4);

	
	private final int value;
	
	/**
	 * Initializes a new instance of this class.
	 * @param value The value of the breakpoint type.
	 */
	private BreakpointType(int value) {
		this.value = value;
	}
	
	/**
	 * Returns the value of the breakpoint type.
	 * @return The value of the breakpoint type.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Returns the breakpoint type for the given breakpoint type value.
	 * @param breakpointType The breakpoint type value.
	 * @return The breakpoint type or null if no type matches.
	 */
	public static BreakpointType getType(int breakpointType) {
		// Example: a stored value of 3 masks to 2 and yields HARDWARE; 5 yields SOFTWARE; 0 or 1
		// yields REGULAR; 6 yields null.
		for (BreakpointType t : BreakpointType.values()) {
	        // The LSB of the value is a flag and is ignored when matching.
	        if ((breakpointType & ~1) == t.value) {
	            return t;
	        }
	    }
	    return null;
	}
}
