/*
 * Marker type under which the second GDB backend is registered as a DSF service.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;

public interface ISecondGdbBackend extends IGDBBackend {

}
