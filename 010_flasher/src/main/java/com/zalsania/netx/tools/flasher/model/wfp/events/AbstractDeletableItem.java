/*
 * Base bean that notifies registered listeners once when it is deleted.
 */
package com.zalsania.netx.tools.flasher.model.wfp.events;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;

import java.util.ArrayList;
import java.util.List;

public class AbstractDeletableItem extends ValidationBean {

    private final List<IWfpItemDeletedListener> itemDeletedListeners = new ArrayList<>();

    /**
     * Once set, later delete() calls return at once, so listeners fire at most one time per item.
     */
    private volatile boolean isDeleted = false;

    public void addDeletedEvent(IWfpItemDeletedListener listener) {
        itemDeletedListeners.add(listener);
    }

    public void removeDeletedEvent(IWfpItemDeletedListener listener) {
        itemDeletedListeners.remove(listener);
    }

    public void delete() {
        if (isDeleted) {
            return;
        }
        isDeleted = true;

        // Iterates over a copy so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        List<IWfpItemDeletedListener> listeners = new ArrayList<>(itemDeletedListeners);

        for (IWfpItemDeletedListener listener : listeners) {
            // Each listener receives its own event object, and each event names this item.
            listener.onItemDeleted(new WfpItemDeletedEvent(this));
        }
    }
}
