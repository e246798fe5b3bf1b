/*
 * Service tracker that answers every request for IGDBBackend, or any subtype of it, with the
 * session's ISecondGdbBackend service. All other service types are looked up as usual.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import com.zalsania.netx.cdt.debug.core.launch.services.livedata.ISecondGdbBackend;

import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.osgi.framework.BundleContext;

/**
 * Allows getting the second-gdb backend when GDB backend is queried.
 *
 */
public class ZalsaniaDsfServicesTracker extends DsfServicesTracker {

	public ZalsaniaDsfServicesTracker(BundleContext bundleContext, String sessionId) {
		super(bundleContext, sessionId);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.dsf.service.DsfServicesTracker#getService(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <V> V getService(Class<V> serviceClass) {
		
		// The unchecked cast hands the second backend to callers that asked for the GDB backend
		// type.
		if(IGDBBackend.class.isAssignableFrom(serviceClass)) {
			return (V) super.getService(ISecondGdbBackend.class);
		}
		
		return super.getService(serviceClass);
	}

	
}
