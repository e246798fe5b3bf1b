/*
 * Groups the marker changes delivered in one notification; the array is kept as given, not copied.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder.events;

public class MarkerChangeDelta {

    private final MarkerChange[] changes;

    public MarkerChangeDelta(MarkerChange[] changes) {
        this.changes = changes;
    }

    public MarkerChange[] getChanges() {
        return changes;
    }

}
