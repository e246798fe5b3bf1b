/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.service;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/** A DSF service: registers itself in OSGi under the session id. */
public abstract class AbstractDsfService implements IDsfService {
    private final DsfSession session;
    private DsfServicesTracker tracker;
    private ServiceRegistration<?> registration;

    public AbstractDsfService(DsfSession session) {
        this.session = session;
    }

    protected abstract BundleContext getBundleContext();

    @Override
    public DsfExecutor getExecutor() {
        return session.getExecutor();
    }

    @Override
    public DsfSession getSession() {
        return session;
    }

    protected DsfServicesTracker getServicesTracker() {
        if (tracker == null) {
            tracker = new DsfServicesTracker(getBundleContext(), session.getId());
        }
        return tracker;
    }

    /**
     * Only completes rm here; CDT also creates the services tracker in this method, which this
     * stub builds lazily in getServicesTracker.
     */
    @Override
    public void initialize(RequestMonitor rm) {
        rm.done();
    }

    @Override
    public void shutdown(RequestMonitor rm) {
        if (tracker != null) {
            tracker.dispose();
        }
        rm.done();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void register(String[] classes, Dictionary properties) {
        Dictionary<String, Object> p = new Hashtable<>();
        if (properties != null) {
            for (java.util.Enumeration e = properties.keys(); e.hasMoreElements();) {
                Object k = e.nextElement();
                p.put(k.toString(), properties.get(k));
            }
        }
        p.put(PROP_SESSION_ID, session.getId());
        BundleContext ctx = getBundleContext();
        if (ctx != null) {
            registration = ctx.registerService(classes, this, p);
        }
    }

    protected void unregister() {
        if (registration != null) {
            registration.unregister();
            registration = null;
        }
    }

    @Override
    public boolean isRegistered() {
        return registration != null;
    }
}
