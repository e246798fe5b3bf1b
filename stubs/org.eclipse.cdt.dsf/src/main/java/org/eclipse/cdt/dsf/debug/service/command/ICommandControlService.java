/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface ICommandControlService extends ICommandControl, IDsfService {
    interface ICommandControlDMContext extends IDMContext {
        String getCommandControlId();
    }

    String getId();

    ICommandControlDMContext getContext();

    boolean isActive();
}
