package com.zalsania.netx.tools.fdl.model;

import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.cdt.shared.datatypes.Struct;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represents a common base class for Device Labels in the FDL.
 * A device label is a label the resides in a device and contains
 * information about the device and its users memories.
 * The maximum size a DeviceLabel can reserve in the FDL is defined with
 * begin and end tags.
 *
 * Known labels are: {@link FDLVirtualROM}, {@link FDLProductData}
 *
 */
public abstract class DeviceLabel extends Struct {

	/**
	 * Marker strings bracketing the label in the FDL image; they are kept outside the field list,
	 * so the field layout does not include them.
	 */
	private final String startTag;
	private final String endTag;

	/**
	 * Fixed maximum size reserved for the label; it does not change with startOffset or field
	 * values.
	 */
	private final int labelSize;
	private int startOffset;

	/**
	 * Holds bytes that belong to no declared field; starts empty rather than null so equals and
	 * hashCode can always compare it.
	 */
	private byte[] otherData = new byte[0];

	protected DeviceLabel(String startTag, String endTag, int labelSize, List<Field> fields) {
		super(fields);

		this.startTag = startTag;
		this.endTag = endTag;

		this.labelSize = labelSize;
	}

	/**
	 * Returns the maximum size reserved in the flash for this label.
	 *
	 * @return the maximum label size
	 */
	public int getLabelSize() {
		return labelSize;
	}

	public String getStartTag() {
		return startTag;
	}

	public String getEndTag() {
		return endTag;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public byte[] getOtherData() {
		return otherData;
	}

	public void setOtherData(byte[] otherData) {
		this.otherData = otherData;
	}

	/**
	 * Copies startOffset and every field value from another label with the same field list; tags,
	 * labelSize and otherData stay as they are.
	 */
	public void copy(final DeviceLabel label) {
		// Field lists must match exactly, otherwise values would be assigned to fields of another
		// layout; a mismatch throws IllegalStateException before anything is changed.
		if (!getFields().equals(label.getFields())) {
			throw new IllegalStateException("label fields do not match");
		}

		startOffset = label.startOffset;

		for (final Field field : getFields()) {
			// Writes through the observable value so listeners bound to this label see each copied
			// value.
			getObservableValue(field).setValue(label.getValue(field));
		}
	}

	/**
	 * Two labels are equal only if they are the same concrete class and share startOffset,
	 * otherData contents and the field state compared by Struct.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DeviceLabel other = (DeviceLabel) obj;

		EqualsBuilder eqbuilder = new EqualsBuilder();
		eqbuilder.append(startOffset, other.startOffset);
		eqbuilder.append(otherData, other.otherData);
		eqbuilder.appendSuper(super.equals(obj));
		return eqbuilder.isEquals();
	}

	/**
	 * Uses the same members as equals so equal labels hash alike; otherData is hashed by content.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashbuilder = new HashCodeBuilder();
		hashbuilder.append(startOffset);
		hashbuilder.append(otherData);
		hashbuilder.appendSuper(super.hashCode());
		return hashbuilder.toHashCode();
	}

	/**
	 * otherData is left out of the text output; only startOffset and the Struct content are
	 * printed.
	 */
	@Override
	public String toString() {
		ToStringBuilder sb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		sb.append("startOffset", startOffset);
		sb.appendSuper(super.toString());
		return sb.toString();
	}

}
