/*
 * A JTAG GDB backend that registers itself as a DSF service only under the ISecondGdbBackend name.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.GDBJtagBackend;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class SecondGdbBackend extends GDBJtagBackend implements ISecondGdbBackend {
  public SecondGdbBackend(DsfSession session, ILaunchConfiguration lc) {super (session,  lc); }

  @Override
  protected void register(@SuppressWarnings("rawtypes") String[] classes, @SuppressWarnings("rawtypes") Dictionary properties) {
    super.register(new String[] { ISecondGdbBackend.class.getName() }, new Hashtable<>());
  }
}
