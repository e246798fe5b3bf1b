/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IRunControl extends IDsfService {
    interface IExecutionDMContext extends IDMContext {
    }

    interface IContainerDMContext extends IExecutionDMContext {
    }

    interface ISuspendedDMEvent extends IDMEvent<IExecutionDMContext> {
    }

    interface IResumedDMEvent extends IDMEvent<IExecutionDMContext> {
    }
}
