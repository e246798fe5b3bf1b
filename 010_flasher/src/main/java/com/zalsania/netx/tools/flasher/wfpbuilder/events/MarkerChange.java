/*
 * Immutable record of one marker being added or removed, together with the resource it is reported
 * against; added false means the marker was removed.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder.events;

import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMarker;

import org.eclipse.core.resources.IResource;

public class MarkerChange {

    private final boolean added;

    private final WfpMarker marker;

    private final IResource resource;

    /**
     * The resource comes first in the arguments, unlike the field order.
     */
    public MarkerChange(IResource resource, boolean added, WfpMarker marker) {
        this.added = added;
        this.marker = marker;
        this.resource = resource;
    }

    public boolean isAdded() {
        return added;
    }

    public WfpMarker getMarker() {
        return marker;
    }

    public IResource getResource() {
        return resource;
    }

}
