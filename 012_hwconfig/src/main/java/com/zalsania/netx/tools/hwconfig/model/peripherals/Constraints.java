package com.zalsania.netx.tools.hwconfig.model.peripherals;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Only annotated fields are bound to XML, so a new field needs its own JAXB annotation or it is
 * silently ignored.
 */
@XmlAccessorType(XmlAccessType.NONE)
class Constraints {

	@XmlAccessorType(XmlAccessType.NONE)
	static class Group {
		@XmlAttribute
		private String id;

		@XmlElement(name = "peripheral")
		private List<Peripheral> peripherals;

		/**
		 * Get id of this instance.
		 * @return		The id of the group.
		 */
		public String getId() {
			return id;
		}

		/**
		 * Get all peripheral ids that relate to this group.
		 * @return		A list with ids.
		 */
		public List<String> getPeripheralsIds() {
			List<String>		ids = new ArrayList<> ();
			// Throws NullPointerException when a group has no peripheral elements, because the
			// list stays null in that case.
			for ( Peripheral p : peripherals ) {
				ids.add(p.getId());
			}
			return ids;
		}
	}

	/**
	 * All three lists stay null when their wrapper element is absent from the document, so callers
	 * must check for null.
	 */
	@XmlElement(name = "group")
	@XmlElementWrapper(name = "constraint_mandatory")
	private List<Group>		constraintMandatory;

	@XmlElement(name = "group")
	@XmlElementWrapper(name = "constraint_prohibited")
	private List<Group>		constraintProhibited;

	@XmlElement(name = "group")
	@XmlElementWrapper(name = "constraint_mutually_exclusive")
	private List<Group>		constraintMutuallyExclusive;

	/**
	 * Get a list of mandatory groups from this collection
	 * @return		The mandatory groups.
	 */
	public List<Group> getMandatory() {
		return constraintMandatory;
	}

	/**
	 * Get a list of prohibited groups from this collection
	 * @return		The prohibited groups.
	 */
	public List<Group> getProhibited() {
		return constraintProhibited;
	}

	/**
	 * Get a list of mutually exclusive groups from this collection
	 * @return		The mutually exclusive groups.
	 */
	public List<Group> getMutuallyExclusive() {
		return constraintMutuallyExclusive;
	}
}
