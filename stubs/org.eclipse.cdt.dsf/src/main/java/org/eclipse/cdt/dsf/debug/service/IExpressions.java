/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IExpressions extends IDsfService {
    interface IExpressionDMContext extends IDMContext {
        String getExpression();
    }

    IExpressionDMContext createExpression(IDMContext ctx, String expression);
}
