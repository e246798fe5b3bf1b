/*
 * Decodes the body of a USIP chunk during construction, reading little-endian: an info page ID
 * byte, a public key index byte and a 16-bit data size, then one of two layouts chosen by the key.
 * With NO_KEY it reads the info page data, alignment padding and a checksum; otherwise it reads a
 * unique ID, four anchors, their masks, a skipped public key, the data, padding and a trailing
 * signature. Fields of the layout not taken stay null, and equals and hashCode cover every parsed
 * field.
 */
package com.zalsania.netx.tools.hboot.parser.model.usip;

import com.zalsania.netx.tools.hboot.parser.HBootImageParserException;
import com.zalsania.netx.tools.hboot.parser.model.HBootChunk;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UsipChunk extends HBootChunk
{
	public final static String ID = "USIP";

	/** The fixed size of the public key, which is skipped while parsing. */
	private static final int PUBLIC_KEY_SIZE = 520;

	private InfoPageID infoPageID;
	private UsedPublicKey usedPublicKey;
	private byte[] uniqueID;
	private Long anchor1;
	private Long anchor2;
	private Long anchor3;
	private Long anchor4;
	private byte[] uniqueIDMask;
	private Long anchor1Mask;
	private Long anchor2Mask;
	private Long anchor3Mask;
	private Long anchor4Mask;
	private byte[] infoPageData;
	private byte[] signature;

	public UsipChunk(int offset, int size, byte[] data) throws HBootImageParserException
	{
		super(offset, ID, size, data, null);

		// Because parsing runs inside the constructor, a chunk with a truncated body or an
		// out-of-range ID cannot be built; the exception reaches the caller instead.
		parse();
	}

	private void parse() throws HBootImageParserException
	{
		try
		{
			final ByteBuffer byteBuffer = ByteBuffer.wrap(getData()).order(ByteOrder.LITTLE_ENDIAN);

			// Bytes are widened as unsigned values, so a key byte of 0xFF becomes 255 and selects
			// NO_KEY instead of failing as -1.
			infoPageID = InfoPageID.findByValue(unsigned(byteBuffer.get()));
			usedPublicKey = UsedPublicKey.findByValue(unsigned(byteBuffer.get()));
			final int infoPageDataSize = unsigned(byteBuffer.getShort());

			if (usedPublicKey == UsedPublicKey.NO_KEY)
			{
				infoPageData = getBytes(byteBuffer, infoPageDataSize);

				// Pads the data to a multiple of four bytes. Subtraction binds before &, so a
				// length of 5 gives (4 - 1) & 3 = 3 and a length of 8 gives 4 & 3 = 0.
				final int alignment = 4 - (infoPageData.length % 4) & 3;
				getBytes(byteBuffer, alignment);

				checksum = unsigned(byteBuffer.getInt());
			}
			else
			{
				uniqueID = getBytes(byteBuffer, 12);
				anchor1 = unsigned(byteBuffer.getInt());
				anchor2 = unsigned(byteBuffer.getInt());
				anchor3 = unsigned(byteBuffer.getInt());
				anchor4 = unsigned(byteBuffer.getInt());

				uniqueIDMask = getBytes(byteBuffer, 12);
				anchor1Mask = unsigned(byteBuffer.getInt());
				anchor2Mask = unsigned(byteBuffer.getInt());
				anchor3Mask = unsigned(byteBuffer.getInt());
				anchor4Mask = unsigned(byteBuffer.getInt());

				// The 520-byte key is read only to reach the data that follows it, and it is not
				// kept.
				getBytes(byteBuffer, PUBLIC_KEY_SIZE);

				infoPageData = getBytes(byteBuffer, infoPageDataSize);

				final int alignment = 4 - (infoPageData.length % 4) & 3;
				getBytes(byteBuffer, alignment);

				// The signature takes every byte left after the padding, so its length follows
				// from the chunk size and not from a field. With NO_KEY the signature stays null,
				// and SignedFileValidator treats that as unsigned.
				signature = getBytes(byteBuffer, byteBuffer.remaining());
			}
		}
		catch (BufferUnderflowException e)
		{
			// A read past the end of the data means the chunk is shorter than its layout needs.
			// The underflow is not attached as the cause.
			throw new HBootImageParserException("Unexpected USIP chunk length");
		}
	}

	public InfoPageID getInfoPageID()
	{
		return infoPageID;
	}

	public UsedPublicKey getUsedPublicKey()
	{
		return usedPublicKey;
	}

	public byte[] getUniqueID()
	{
		return uniqueID;
	}

	public Long getAnchor1()
	{
		return anchor1;
	}

	public Long getAnchor2()
	{
		return anchor2;
	}

	public Long getAnchor3()
	{
		return anchor3;
	}

	public Long getAnchor4()
	{
		return anchor4;
	}

	public byte[] getUniqueIDMask()
	{
		return uniqueIDMask;
	}

	public Long getAnchor1Mask()
	{
		return anchor1Mask;
	}

	public Long getAnchor2Mask()
	{
		return anchor2Mask;
	}

	public Long getAnchor3Mask()
	{
		return anchor3Mask;
	}

	public Long getAnchor4Mask()
	{
		return anchor4Mask;
	}

	public byte[] getInfoPageData()
	{
		return infoPageData;
	}

	public byte[] getSignature()
	{
		return signature;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}

		final UsipChunk other = (UsipChunk) obj;
		// EqualsBuilder compares byte arrays element by element. Any field added here must also be
		// added to hashCode to keep the two consistent.
		return new EqualsBuilder()
			.appendSuper(super.equals(obj))
			.append(infoPageID, other.infoPageID)
			.append(usedPublicKey, other.usedPublicKey)
			.append(uniqueID, other.uniqueID)
			.append(anchor1, other.anchor1)
			.append(anchor2, other.anchor2)
			.append(anchor3, other.anchor3)
			.append(anchor4, other.anchor4)
			.append(uniqueIDMask, other.uniqueIDMask)
			.append(anchor1Mask, other.anchor1Mask)
			.append(anchor2Mask, other.anchor2Mask)
			.append(anchor3Mask, other.anchor3Mask)
			.append(anchor4Mask, other.anchor4Mask)
			.append(infoPageData, other.infoPageData)
			.append(signature, other.signature)
			.isEquals();
	}

	@Override
	public int hashCode()
	{
		return new HashCodeBuilder()
			.appendSuper(super.hashCode())
			.append(infoPageID)
			.append(usedPublicKey)
			.append(uniqueID)
			.append(anchor1)
			.append(anchor2)
			.append(anchor3)
			.append(anchor4)
			.append(uniqueIDMask)
			.append(anchor1Mask)
			.append(anchor2Mask)
			.append(anchor3Mask)
			.append(anchor4Mask)
			.append(infoPageData)
			.append(signature)
			.toHashCode();
	}
}
