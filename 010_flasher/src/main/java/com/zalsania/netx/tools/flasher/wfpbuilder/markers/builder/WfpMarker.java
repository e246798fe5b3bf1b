/*
 * Wraps an Eclipse IMarker and reads or writes its severity, message and location attributes
 * through typed accessors, plus its id and resource path. Subclasses use the same protected marker
 * field to add attributes of their own. Getters fall back to -1 or an empty string when an
 * attribute is absent, and setters pass on the CoreException that Eclipse throws.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class WfpMarker
{
	public static final String PROBLEM_MARKER_TYPE = "com.zalsania.netx.tools.flasher.build";
	/**
	 * The subtype ids are built by appending suffixes to this id, and WfpMarkerFactory dispatches
	 * on the full strings.
	 */
	public static final String WFP_PROBLEM_MARKER_TYPE = PROBLEM_MARKER_TYPE + ".wfp";
	public static final String WFP_FLASHER_NOT_INSTALLED_TYPE = WFP_PROBLEM_MARKER_TYPE + ".flasher_not_installed";

	protected final IMarker marker;

	/**
	 * Protected, so instances come from WfpMarkerFactory or from subclasses.
	 */
	protected WfpMarker(IMarker _marker) {
		marker = _marker;
	}

	public void setSeverity(int severity) throws CoreException {
		marker.setAttribute(IMarker.SEVERITY, severity);
	}

	public int getSeverity() {
		return marker.getAttribute(IMarker.SEVERITY, -1);
	}

	public void setMessage(String message) throws CoreException {
		marker.setAttribute(IMarker.MESSAGE, message);
	}

	public String getMessage() {
		return marker.getAttribute(IMarker.MESSAGE, "");
	}

	public void setLocation(String location) throws CoreException {
		marker.setAttribute(IMarker.LOCATION, location);
	}

	public String getLocation() {
		return marker.getAttribute(IMarker.LOCATION, "");
	}

	public long getId() {
		return marker.getId();
	}

	public IPath getPath() {
		// Full workspace path of the resource the marker is attached to.
		return marker.getResource().getFullPath();
	}
}
