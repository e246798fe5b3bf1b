package com.zalsania.netx.tools.hboot.sign.model;

/**
 * The netX chip revisions hboot_image_sign signs for; the command is passed as the value of
 * --netx-type, the name is shown to the user.
 */
public enum NetXTypeSign {
	/**
	 * command is the exact --netx-type value, so a new revision needs a value the signing tool
	 * takes.
	 */
	NETX90_REV1("netX 90 Rev. 1", "netx90_rev1"),
	NETX90_REV2("netX 90 Rev. 2", "netx90_rev2");

	private final String name;
	private final String command;

	private NetXTypeSign(String name, String command) {
		this.name = name;
		this.command = command;
	}

	public String getName() {
		return name;
	}

	public String getCommand() {
		return command;
	}
}
