/*
 * Callback through which AbstractDeletableItem reports its deletion.
 */
package com.zalsania.netx.tools.flasher.model.wfp.events;

public interface IWfpItemDeletedListener {

    void onItemDeleted(WfpItemDeletedEvent event);
}
