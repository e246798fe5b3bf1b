package com.zalsania.netx.tools.hboot.sign.model;

/**
 * The netX image bindings model
 */
public class Bindings {

	/**
	 * Values are passed to the tool text as they are after "--anchor=" and similar flags; null
	 * means the flag is left out.
	 */
	private final String anchor;
	private final String uniqueID;

	/**
	 * Masks are only sent by sign, never by verify.
	 */
	private final String anchorMask;
	private final String uniqueIDMask;

	/**
	 * Constructs a {@link Bindings} object with all possible values.
	 * 
	 * @param anchor
	 *            the anchor.
	 * @param uniqueID
	 *            the unique ID.
	 * @param anchorMask
	 *            the anchor mask.
	 * @param uniqueIDMask
	 *            the unique ID mask.
	 */
	public Bindings(String anchor, String uniqueID, String anchorMask, String uniqueIDMask) {
		this.anchor = anchor;
		this.uniqueID = uniqueID;
		this.anchorMask = anchorMask;
		this.uniqueIDMask = uniqueIDMask;
	}

	/**
	 * Constructs a {@link Bindings} object without any mask values.
	 * 
	 * @param anchor
	 *            the anchor.
	 * @param uniqueID
	 *            the unique ID.
	 */
	public Bindings(String anchor, String uniqueID) {
		this(anchor, uniqueID, null, null);
	}

	public String getAnchor() {
		return anchor;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public String getAnchorMask() {
		return anchorMask;
	}

	public String getUniqueIDMask() {
		return uniqueIDMask;
	}
}
