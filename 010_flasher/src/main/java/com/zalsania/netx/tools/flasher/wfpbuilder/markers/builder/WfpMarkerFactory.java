/*
 * Chooses a wrapper class from an IMarker's type string, so callers get the matching WfpMarker
 * subtype from one entry point.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class WfpMarkerFactory {

	/**
	 * The result is an unchecked cast to whatever T the caller expects, so expecting a subtype
	 * that does not match the marker type fails with ClassCastException at the caller.
	 */
	public <T extends WfpMarker> T createMarker(IMarker mi) throws CoreException {
		String type = mi.getType();
		switch (type) {
		case WfpFileMarker.FILE_PROBLEM_MARKER_TYPE:
			return (T) new WfpFileMarker(mi);
		case WfpLineMarker.LINE_PROBLEM_MARKER_TYPE:
			return (T) new WfpLineMarker(mi);
		// The flasher-not-installed type has no class of its own and shares the plain WfpMarker
		// wrapper with the base WFP type.
		case WfpMarker.WFP_FLASHER_NOT_INSTALLED_TYPE:
		case WfpMarker.WFP_PROBLEM_MARKER_TYPE:
			return (T) new WfpMarker(mi);
		case WfpMultiSameFilesMarker.MULTI_SAME_FILES_PROBLEM_MARKER_TYPE:
			return (T) new WfpMultiSameFilesMarker(mi);
		default:
			// Any other type raises an unchecked exception, so callers must pass only WFP marker
			// types.
			throw new RuntimeException("Invalid API call. Unknown WFP IMarker was passed to WfpMarkerFactory.");
		}

	}

}
