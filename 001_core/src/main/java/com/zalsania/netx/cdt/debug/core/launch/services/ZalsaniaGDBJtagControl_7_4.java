package com.zalsania.netx.cdt.debug.core.launch.services;

import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * GDB JTAG command control for GDB 7.4 to 7.6: the netX final launch sequence of 7.2.
 */
public class ZalsaniaGDBJtagControl_7_4 extends ZalsaniaGDBJtagControl_7_2 {

	/**
	 * Adds nothing to the 7.2 control, so its initialization sequence is the one inherited from
	 * there.
	 */
	public ZalsaniaGDBJtagControl_7_4(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
		super(session, config, factory);
	}
}
