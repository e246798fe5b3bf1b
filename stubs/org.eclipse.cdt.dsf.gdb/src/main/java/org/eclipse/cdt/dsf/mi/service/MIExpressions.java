/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;

/** Expressions service: makes expression contexts. */
public class MIExpressions extends AbstractDsfService implements IExpressions {

    public MIExpressions(DsfSession session) {
        super(session);
    }

    @Override
    protected BundleContext getBundleContext() {
        return GdbPlugin.getBundleContext();
    }

    @Override
    public void initialize(RequestMonitor rm) {
        // Only IExpressions is registered here, whereas CDT's expressions service registers under
        // several more interfaces.
        register(new String[] { IExpressions.class.getName() }, new Hashtable<String, Object>());
        rm.done();
    }

    @Override
    public void shutdown(RequestMonitor rm) {
        unregister();
        super.shutdown(rm);
    }

    @Override
    public IExpressionDMContext createExpression(IDMContext ctx, String expression) {
        // The context holds only the expression text, without the extra expression information
        // that CDT's expression contexts carry.
        return new ExpressionContext(getSession().getId(), ctx, expression);
    }

    private static class ExpressionContext extends AbstractDMContext implements IExpressionDMContext {
        private final String expression;

        ExpressionContext(String sessionId, IDMContext parent, String expression) {
            super(sessionId, parent == null ? new IDMContext[0] : new IDMContext[] { parent });
            this.expression = expression;
        }

        @Override
        public String getExpression() {
            return expression;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && expression.equals(((ExpressionContext) o).expression);
        }

        @Override
        public int hashCode() {
            return super.hashCode() + expression.hashCode();
        }
    }
}
