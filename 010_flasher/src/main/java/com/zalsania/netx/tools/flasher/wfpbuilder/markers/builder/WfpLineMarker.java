/*
 * Wraps a line-problem marker and keeps line and column in the standard Eclipse line-number and
 * character-start attributes.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class WfpLineMarker extends WfpMarker
{
	public static final String LINE_PROBLEM_MARKER_TYPE = WFP_PROBLEM_MARKER_TYPE + ".line";

	protected WfpLineMarker(IMarker _marker) {
		super(_marker);
	}

	public void setLine(int line) throws CoreException {
		marker.setAttribute(IMarker.LINE_NUMBER, line);
	}

	public int getLine() {
		// Returns -1 when no line has been stored.
		return marker.getAttribute(IMarker.LINE_NUMBER, -1);
	}

	public void setColumn(int col) throws CoreException {
		// CHAR_START is an Eclipse character offset from the start of the resource, so the value
		// stored here is read back under that meaning, not as a column within the line.
		marker.setAttribute(IMarker.CHAR_START, col);
	}

	public int getColumn() {
		return marker.getAttribute(IMarker.CHAR_START, -1);
	}

}
