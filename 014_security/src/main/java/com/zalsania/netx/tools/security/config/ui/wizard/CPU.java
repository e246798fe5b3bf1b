/*
 * Lists which processor side a security configuration targets, and gives each side a readable
 * label.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

/**
 * Enumeration representing a CPU.
 */
public enum CPU
{
	/*
	 * @formatter:off
	 *
	 * ###################################
	 * #            Enum Values          #
	 * ###################################
	 */
	COMMUNICATION            ( "Communication"				    ),
	APPLICATION              ( "Application"				    ),
	/**
	 * Picking this constant makes the wizard fill both settings objects. Its label is lowercased
	 * and placed into the apply confirmation prompt.
	 */
	COMMUNICATION_AND_APPLICATION ( "Communication and Application" );

	/*
	 * ###################################
	 * #              Fields             #
	 * ###################################
	 */
	private String name;

	/*
	 * ###################################
	 * #          Constructors           #
	 * ###################################
	 */
	private CPU(String name)
	{
		// The label is fixed per constant and never changes after construction.
		this.name = name;
	}

	/*
	 * ###################################
	 * #           Public API            #
	 * ###################################
	 */
	public String getName()
	{
		return name;
	}

	/*
	 * @formatter:on
	 */
}
