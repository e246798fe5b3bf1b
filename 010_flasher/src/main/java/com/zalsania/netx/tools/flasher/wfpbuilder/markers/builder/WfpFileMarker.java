/*
 * Wraps a file-problem marker and keeps the file name in a custom file_err attribute on it.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class WfpFileMarker extends WfpMarker
{
	private static final String FILE_ERR = "file_err";
	/**
	 * WfpMarkerFactory matches this exact string to build a WfpFileMarker.
	 */
	public static final String FILE_PROBLEM_MARKER_TYPE = WFP_PROBLEM_MARKER_TYPE + ".file";

	protected WfpFileMarker(IMarker _marker) {
		super(_marker);
	}

	public String getFile() {
		// Returns an empty string when no file was stored.
		return marker.getAttribute(FILE_ERR, "");
	}

	public void setFile(String file) throws CoreException {
		marker.setAttribute(FILE_ERR, file);
	}
}
