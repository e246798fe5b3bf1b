/*
 * GDB proxy contract: set the backend address, call connect, then read the frontend port once the
 * callback reports true.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import java.util.function.Consumer;

import org.eclipse.cdt.dsf.service.IDsfService;

public interface IGdbMessageFilterService extends IDsfService {

  void setGdbBackendAddr(String address, int port);

  int getGdbFrontendPort();

  void connect(Consumer<Boolean> done);

}
