/*
 * Wraps a multi-same-files problem marker and keeps a file name in a custom file_name attribute on
 * it.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class WfpMultiSameFilesMarker extends WfpMarker {
	/**
	 * A suffix of the base WFP type; WfpMarkerFactory maps this exact string to this class.
	 */
	public static final String MULTI_SAME_FILES_PROBLEM_MARKER_TYPE = WFP_PROBLEM_MARKER_TYPE + ".multi_same_files";
	private static final String FILE_NAME = "file_name";

	protected WfpMultiSameFilesMarker(IMarker _marker) {
		super(_marker);
	}

	public String getFileName() {
		// Returns an empty string when no file name has been stored.
		return marker.getAttribute(FILE_NAME, "");
	}

	public void setFileName(String fileName) throws CoreException {
		marker.setAttribute(FILE_NAME, fileName);
	}
}
