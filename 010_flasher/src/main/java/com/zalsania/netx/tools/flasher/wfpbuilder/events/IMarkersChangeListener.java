/*
 * Callback that receives each batch of marker additions and removals from the manager.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder.events;

public interface IMarkersChangeListener {

    void onMarkersChange(MarkerChangeDelta delta);

}
