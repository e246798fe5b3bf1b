/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.service;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/** Finds the OSGi services registered for one DSF session. */
public class DsfServicesTracker {
    private final BundleContext bundleContext;
    private final String sessionId;
    private final List<ServiceReference<?>> used = new ArrayList<>();

    public DsfServicesTracker(BundleContext bundleContext, String sessionId) {
        this.bundleContext = bundleContext;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public <V> V getService(Class<V> serviceClass) {
        return getService(serviceClass, null);
    }

    @SuppressWarnings("unchecked")
    public <V> V getService(Class<V> serviceClass, String filter) {
        if (bundleContext == null) {
            return null;
        }
        String f = "(" + IDsfService.PROP_SESSION_ID + "=" + sessionId + ")";
        if (filter != null) {
            f = "(&" + f + filter + ")";
        }
        try {
            ServiceReference<?>[] refs = bundleContext.getServiceReferences(serviceClass.getName(), f);
            if (refs == null || refs.length == 0) {
                return null;
            }
            // Each call looks the service up again and records another reference, so dispose
            // ungets once per call; CDT caches one reference per class and filter.
            used.add(refs[0]);
            return (V) bundleContext.getService(refs[0]);
        } catch (InvalidSyntaxException | IllegalStateException e) {
            return null;
        }
    }

    public void dispose() {
        for (ServiceReference<?> r : used) {
            try {
                bundleContext.ungetService(r);
            } catch (IllegalStateException e) {
                // bundle already stopped
            }
        }
        used.clear();
    }
}
