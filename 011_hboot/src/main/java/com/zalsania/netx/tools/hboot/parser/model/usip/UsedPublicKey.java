package com.zalsania.netx.tools.hboot.parser.model.usip;

public enum UsedPublicKey
{
	ZALSANIA_ROOT_KEY(0, 15),
	MASTER_KEY(16, 16),
	FIRMWARE_KEY(17, 17),
	NO_KEY(255, 255);

	private final int from;
	private final int to;

	private UsedPublicKey(int from, int to)
	{
		this.from = from;
		this.to = to;
	}

	/**
	 * Public key indices 0 to 15 all map to ZALSANIA_ROOT_KEY; 16, 17 and 255 map to their own
	 * constant, and every other value throws IllegalArgumentException.
	 */
	public static UsedPublicKey findByValue(int value)
	{
		if (value >= ZALSANIA_ROOT_KEY.from && value <= ZALSANIA_ROOT_KEY.to)
		{
			return ZALSANIA_ROOT_KEY;
		}
		else if (value >= MASTER_KEY.from && value <= MASTER_KEY.to)
		{
			return MASTER_KEY;
		}
		else if (value >= FIRMWARE_KEY.from && value <= FIRMWARE_KEY.to)
		{
			return FIRMWARE_KEY;
		}
		else if (value >= NO_KEY.from && value <= NO_KEY.to)
		{
			return NO_KEY;
		}

		throw new IllegalArgumentException("Illegal used public key index: " + value);
	}
}
