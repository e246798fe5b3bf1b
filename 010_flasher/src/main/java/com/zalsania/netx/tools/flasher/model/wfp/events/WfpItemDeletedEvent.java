/*
 * Immutable event that carries the item whose deletion triggered it.
 */
package com.zalsania.netx.tools.flasher.model.wfp.events;

public class WfpItemDeletedEvent {

    private final AbstractDeletableItem deletedItem;

    public WfpItemDeletedEvent(AbstractDeletableItem deletedItem) {
        this.deletedItem = deletedItem;
    }

    public AbstractDeletableItem getDeletedItem() {
        return deletedItem;
    }
}
