/*
 * A raw data type fixed at six bytes, used for the MAC address fields.
 */
package com.zalsania.netx.tools.fdl.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeRaw;

public class DataTypeMacAddress extends DataTypeRaw {
	public DataTypeMacAddress() {
		super(6);
	}
}
