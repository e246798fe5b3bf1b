package com.zalsania.netx.tools.security.config.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;

/**
 * The device debug can be enabled on three different debug interfaces:
 * <ul>
 * 	<li>the communication core (sub system)</li>
 *  <li>the embedded memory trace macro (ETM) </li>
 *  <li>the application core (sub system) </li>
 * </ul>
 * 
 * Prerequisites for enabling the device debug:
 * <ul>
 * <li>For the communication core, the device debug is only possible 
 * if the communication core is "configured" and <code>DEVICEEN.Device Debug System</code></li>
 * is set to '1'.
 * <li>For the ETM the communication core needs to be "configured" and 
 * <code>DISABLE_DEBUG.Disable Debug Communication</code> two bits
 * (<code>DISCTI.Disable CTI</code>, <code>NIDENCTI.Non invasive Debug ENable CTI</code>) 
 * should be set.</li>
 * <li>For the application core:
 * <ul>
 * <li>option (1): the communication core is "configured" and 
 * <code>DEVICEEN_Device Debug System</code> are set to '0'.</li>
 * <li>option (2): <code>DISABLE_DEBUG.Disable Debug Communication</code> 
 * (<code>DISARM_COM</code>,<code>NIDENCOM</code>) and ETM-Debug 
 * (<code>DBGEN.Debug ENable CTI</code>) bit is set to '0'.</li>
 * </ul></li>
 * </ul>
 * 
 * A debugger has always to use the following steps:
 * <ul>
 * <li>Release Reset</li>
 * <li>Check device id in CIDR register.</li>
 * <li>Now read <code>DEVICEEN.Device Debug System</code> bit from the communication core.</li>
 * <ul>
 *  <li><b>If bit is set, a debugging of the communication core is not possible!</b></li>
 *  <li>No additional steps needed.</li>
 * </ul>
 * <li>If <code>DEVICEEN.Device Debug System</code> is not set, device is configured.</li>
 * <li>Load flash loader without running the device.</li>
 * <li>Read <code>DISABLE_DEBUG.Disable Debug Communication</code> bits.</li>
 * <ul>
 *  <li>If bits 1 or 2 is set, <b>CTI debugging is prohibited</b>!</li>
 *  <li>If <code>DISABLE_DEBUG.Disable Debug Communication</code> is not set, debugging of the ETM is possible.</li>
 * </ul>
 * <li>If one of the bits of
 * <code>DISABLE_DEBUG.Disable Debug Communication</code> is not set, run device using the flash loader.</li>
 * <li>Read <code>DBGEN.Debug ENable CTI</code> and <code>NIDENCTI.Non Invasive Debug ENable CTI</code> bits.</li>
 * <ul>
 *  <li>If (<code>DBGEN.Debug ENable CTI</code> == 0 && <code>NIDENCTI.Non Invasive Debug ENable CTI</code> == 0) debugging is allowed.</li>
 * </ul>
 * <li>Stop CTR execution and check APP ID in CIDR register.</li>
 * <ul>
 *  <li>If APP Core Lock Register is set to secured state (0x00000001), debugging of the application core is not allowed, device has to be exchanged.</li>
 * </ul>
 * <li>Read <code>DISARM_COM.Disable ARM COMMUNICATION</code> and <code>NIDENCOM.Non Invasive Debug ENable Communication</code>.</li>
 * <ul>
 * <li>If one of the bits is set to '1', debugging of the communication core is not allowed, device has to be exchanged.</li>
 * <li><code>DBGEN_ARM_APP</code> and <code>NIDEN_ARM_APP</code> decides whether debugging is allowed (both > 0) or not (one or both == 1) </li>
 * </ul>
 * <li>Read <code>DBGEN.Debug ENable APP</code> and <code>NIDENAPP.Non Invasive Debug ENable Application</code>.</li>
 * <ul>
 * <li>If <code>DBGEN.Debug ENable APP</code> == 1 && <code>NIDENAPP.Non Invasive Debug ENable Application</code> == 1, debugging of the application core is allowed.</li>
 * </ul>
 */
public interface DisableDebugFlags {
	
	/**
	 * Bit masks for the communication-side debug disable word; each constant is one bit, set to
	 * disable that debug path.
	 */
	public enum Communication implements DataTypeFlags.Flags {

		// Device Debug System 
		/**
		 * Disable communication device debug
		 */
		DEVICEEN_DEBUG_SYSTEM(0x1),
		
		/**
		 * Disable debug master0 communication (DPAP)
		 */
		DBGEN_DEBUG_MASTER(0x1<<1),

		/**
		 * Disable debug master1 communication (SPI PDMA)
		 */
		SPIDEN_DEBUG_MASTER(0x1<<2),
		
		// ETM
		/**
		 * Disable debug ETM for CTI(cross trigger interface)
		 */
		DBGEN_CTI(0x1<<3) , 

		/**
		 * Disable non-invasive debug for ETM and CTI
		 */
		NIDEN_CTI(0x1<<4),

		// Application 
		/**
		 * Disable debug of communication sub-system
		 */
		DBGEN_ARM_COM(0x1<<5),
		
		/**
		 * Disable non-invasive debug of communication sub-system
		 */
		NIDEN_ARM_COM(0x1<<6),

		/**
		 * Disable function of ARM communication core (in locked state only)
		 * ACCESS TO ARM COMMUNICATION CORE IS NOT POSSIBLE
		 */
		ARM_COM_VISIBLE(0x1<<7);
		
		/**
		 * Held as long to satisfy DataTypeFlags.Flags, though every mask fits in eight bits.
		 */
		private final long value;

		Communication(int value) {
			this.value = value;
		}
		
		@Override
		public long getValue() {
			return value;
		}
	}
	
	
	/**
	 * Bit masks for the application-side debug disable word, bits 0 to 2.
	 */
	public enum Application implements DataTypeFlags.Flags {
		
		// Application 
		/**
		 * Disable debug of application sub-system
		 */
		DBGEN_ARM_APP(0x1),
		
		/**
		 * Disable non-invasive debug of application sub-system
		 */		
		NIDEN_ARM_APP(0x1<<1),

		/**
		 * Disable application function of ARM application core (in locked state
		 * only) ACCESS TO ARM APPLICATION CORE IS NOT POSSIBLE
		 */
		ARM_APP_VISIBLE(0x1<<2);
		
		private final long value;

		Application(int value) {
			this.value = value;
		}
		
		@Override
		public long getValue() {
			return value;
		}
	}
}
