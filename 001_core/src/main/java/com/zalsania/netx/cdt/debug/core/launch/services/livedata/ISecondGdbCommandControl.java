/*
 * Marker type under which the second GDB command control is registered as a DSF service.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;

public interface ISecondGdbCommandControl extends IGDBControl {
  // intentional empty...
}
