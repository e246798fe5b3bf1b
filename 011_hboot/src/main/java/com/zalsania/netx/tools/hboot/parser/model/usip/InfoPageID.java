/*
 * Enum of info page IDs 0 to 2; findByValue scans values() for the matching number and throws
 * IllegalArgumentException for any other.
 */
package com.zalsania.netx.tools.hboot.parser.model.usip;

public enum InfoPageID
{
	CAL(0),
	COM(1),
	APP(2);

	private final int value;

	private InfoPageID(int value)
	{
		this.value = value;
	}

	public static InfoPageID findByValue(int value)
	{
		for (InfoPageID infoPageID : values())
		{
			if (infoPageID.value == value)
			{
				return infoPageID;
			}
		}

		throw new IllegalArgumentException("Illegal info page ID: " + value);
	}
}
