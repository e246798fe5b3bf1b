package com.zalsania.netx.cdt.debug.ui.views;

import java.util.Objects;

/**
 * One core (target) reported by the debugger's targets command: its name and debug state.
 */
public class DebugCore {

	private final String name;
	private final DebugState state;

	public DebugCore(String name, DebugState state) {
		this.name = name;
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public DebugState getState() {
		return state;
	}

	@Override
	public boolean equals(Object obj) {
		// Cores are equal only with the same name and the same state, so one core whose state
		// changed counts as a different object. A null name is allowed.
		return obj instanceof DebugCore other && Objects.equals(name, other.name) && state == other.state;
	}

	@Override
	public int hashCode() {
		// The hash uses the same fields as equals.
		return Objects.hash(name, state);
	}
}
