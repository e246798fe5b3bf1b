package com.zalsania.netx.tools.hwconfig.model.peripherals;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlID;

import java.util.List;

/**
 * The BGA element is optional in Peripherals, so an instance of this class may not exist at all.
 */
@XmlAccessorType(XmlAccessType.NONE)
class PeripheralBGA {

	@XmlAccessorType(XmlAccessType.NONE)
	static class PeripheralBall {
		/**
		 * required marks the id as mandatory in the schema. Its uniqueness as an XmlID lets
		 * references resolve to this ball.
		 */
		@XmlID
		@XmlAttribute(required = true)
		private String				id;

		@XmlAttribute
		private String				name;

		@XmlAttribute(name = "pad_type")
		private String				padType;

		/**
		 * Get the id of the ball.
		 * @return		The id of the peripheral ball.
		 */
		public String getId() {
			return id;
		}

		/**
		 * Get the name of the ball
		 * @return		The name of the peripheral ball.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Get the pad type of the peripheral ball.
		 * @return		The pad type.
		 */
		public String getPadType() {
			return padType;
		}
	}

	@XmlAttribute
	private String				size;

	@XmlElement(name = "ball")
	private List<PeripheralBall>		balls;

	/**
	 * Get size of the BGA
	 * @return		Size of the BGA
	 */
	public String getSize() {
		return size;
	}

	/**
	 * Get a list with all balls of the BGA.
	 * @return		A list with the balls.
	 */
	public List<PeripheralBall> getBalls() {
		// Returns null when the BGA element contains no ball elements.
		return balls;
	}
}
