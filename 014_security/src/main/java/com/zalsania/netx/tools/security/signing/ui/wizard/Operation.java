package com.zalsania.netx.tools.security.signing.ui.wizard;

public enum Operation {
	SIGN("Sign"), VERIFY("Verify"), REMOVE("Remove");
	
	private final String name;
	
	Operation(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the operation by its name.
	 * @param name The operation name.
	 * @return The operation with the given name or <code>null</code> if there is no operation with the name.
	 */
	public static Operation getOperationByName(String name) {
		// Matches the display name exactly and case-sensitively, not the constant name; a null
		// name matches nothing.
		for (Operation operation : values()) {
			if (operation.getName().equals(name)) {
				return operation;
			}
		}
		return null;
	}
}
