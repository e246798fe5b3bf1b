package com.zalsania.netx.tools.flasher.model.wfp.listeners;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;

/**
 * ListChangeEvent listener for IObservableList<T> derivatives that reports removed elements.
 *
 * @param <T> Element type of the observed lists.
 */
public class WritableListItemRemovedListener<T> implements IListChangeListener<T> {

    /**
     * Receives each removed element; when null, removals are ignored.
     */
    private final Consumer<Object> onItemRemoved;

    /**
     * True if the listener should be paused.
     */
    private boolean pause = false;

    /**
     * Constructor.
     *
     * @param onItemRemoved Action to trigger upon the removed element.
     */
    public WritableListItemRemovedListener(Consumer<Object> onItemRemoved) {
        this.onItemRemoved = onItemRemoved;
    }

    /**
     * Pauses the listener.
     *
     * @param pause True if listener should be paused.
     */
    public void pauseListener(boolean pause) {
        // While paused, list changes are dropped, not queued.
        this.pause = pause;
    }

    /**
     * Registers this listener on the observable list.
     *
     * @param collection Observable list object.
     */
    public void addCollection(List<? extends T> collection) {
        // Lists that are not observable are ignored without an error.
        if (collection instanceof IObservableList) {
            IObservableList<? extends T> observableCollection = (IObservableList<? extends T>) collection;
            observableCollection.addListChangeListener(this);
        }
    }

    /**
     * Unregisters this listener from the observable list.
     *
     * @param collection Observable list object.
     */
    public void removeCollection(List<? extends T> collection) {
        if (collection instanceof IObservableList) {
            IObservableList<? extends T> observableCollection = (IObservableList<? extends T>) collection;
            observableCollection.removeListChangeListener(this);
        }
    }

    @Override
    public void handleListChange(ListChangeEvent<? extends T> event) {
        // Events during a pause are lost; a resumed listener does not see earlier removals.
        if (pause) {
            return;
        }

        // Get all list diff entries
        ListDiffEntry<? extends T>[] diffEntries = event.diff.getDifferences();

        // Iterate through diff entries
        for (ListDiffEntry<? extends T> diff : diffEntries) {
            // Check for element removal
            if (!diff.isAddition() && onItemRemoved != null) {
                // Also fires for the removal half of a replace, since that appears as a separate
                // non-addition entry.
                onItemRemoved.accept(diff.getElement());
            }
        }
    }
}
