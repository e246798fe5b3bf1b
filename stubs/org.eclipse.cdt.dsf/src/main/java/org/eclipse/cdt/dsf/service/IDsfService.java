/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.service;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

public interface IDsfService {
    String PROP_SESSION_ID = "org.eclipse.cdt.dsf.service.IService.session_id";

    DsfExecutor getExecutor();

    DsfSession getSession();

    void initialize(RequestMonitor requestMonitor);

    void shutdown(RequestMonitor requestMonitor);

    boolean isRegistered();
}
