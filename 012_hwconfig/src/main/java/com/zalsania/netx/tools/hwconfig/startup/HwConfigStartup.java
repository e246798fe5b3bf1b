/*
 * Workbench early-startup hook whose earlyStartup body is empty.
 */
package com.zalsania.netx.tools.hwconfig.startup;

import org.eclipse.ui.IStartup;

public class HwConfigStartup implements IStartup {

	@Override
	public void earlyStartup() {
	}

}
