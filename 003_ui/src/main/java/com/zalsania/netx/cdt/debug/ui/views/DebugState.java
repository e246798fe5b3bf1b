package com.zalsania.netx.cdt.debug.ui.views;

/**
 * This enumeration is a wrapper class for the different debug states of an GDB OpenOCD connection.
 */
public enum DebugState {		
	
	UNKNOWN("unknown"),
	HALTED("halted"),
	RUNNING("running"),
	DEBUG_RUNNING("debug-running"),
	RESET("reset"),
	TAP_DISABLED("tap-disabled"),
	/* The other state with no name */
	OTHER("");
	
	private String name;
	
	DebugState(String name) {
		this.name = name;
	}
	
	/**
	 * Creates the debug state from catched regular expression group and returns the found state.
	 * If the state is not defined, the other state will be modified with the state string.
	 * 
	 * @param name The name of the debug state
	 * @return OTHER The name string will be modified by input parameter
	 */
	public static DebugState getDebugState(String name) {
		// Names are compared exactly and case-sensitively. The empty name of OTHER matches an
		// empty input.
		for(DebugState state : DebugState.values()) {
			if(state.getName().equals(name)) {
				return state;
			}
		}
		// An unmatched name is written into the single shared OTHER constant, so every OTHER value
		// reports the most recently parsed unknown state.
		OTHER.name = name;
		return OTHER;
	}
	
	/**
	 * Returns the debug state name.
	 * 
	 * @return name The debug state name
	 */
	public String getName() {
		return name;
	}
}
