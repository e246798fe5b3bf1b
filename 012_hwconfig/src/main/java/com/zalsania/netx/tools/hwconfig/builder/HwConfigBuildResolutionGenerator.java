/*
 * Offers two quick fixes, update-and-rebuild and update-only, for markers of the hardware-config
 * build warning type, each bound to the marker. Markers of any other type, or a failure reading
 * the type, get an empty array.
 */
package com.zalsania.netx.tools.hwconfig.builder;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;

public class HwConfigBuildResolutionGenerator implements IMarkerResolutionGenerator {

	private static final Logger logger = Logger.getLogger(HwConfigBuildResolutionGenerator.class.getName());

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {
		try {
			if (marker.getType().equals("com.zalsania.netx.tools.hwconfig.build.warning")) {
				return new IMarkerResolution[] { new UpdateAndRebuildHwConfigResolution(marker),
						new UpdateHwConfigResolution(marker) };
			}
		} catch (CoreException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return new IMarkerResolution[0];
	}
}
