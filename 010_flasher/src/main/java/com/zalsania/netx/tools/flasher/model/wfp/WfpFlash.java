/*
 * Model node for one flash interface of a WfpTarget, holding an observable list of flash
 * operations. The constructor takes the display name from the FlashInterface and registers that
 * list with the inherited itemRemovedListener. delete() undoes the registration and detaches this
 * node from its target's flash list. WfpTarget.moveFlashOperation moves entries between two such
 * lists.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.FlashInterface;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.WritableList;

public class WfpFlash extends BaseWfpItem {

    private final FlashInterface flashInterface;

    private final WfpTarget wfpTarget;

    /**
     * WritableList is an observable list, so removals from it produce list change events that
     * itemRemovedListener can receive.
     */
    private final List<WfpBaseFlashOperation> flashOperations = new WritableList<>(new ArrayList<WfpBaseFlashOperation>(), WfpBaseFlashOperation.class);

    public WfpFlash(WfpTarget target, FlashInterface flashInterface) {
        this(null, target, flashInterface);
    }

    public WfpFlash(BaseWfpItem.Location location, WfpTarget target, FlashInterface flashInterface) {
        super(location, FlashPlugin.getImage("icons/flash_chip.gif"));
        this.wfpTarget = target;
        this.flashInterface = flashInterface;
        // flashInterface must be non-null, because its display name is read here.
        setDisplayName(this.flashInterface.getDisplayName());

        itemRemovedListener.addCollection(this.flashOperations);
    }

    @Override
    public void delete() {
        super.delete();

        // Cleared while the list is still registered, so the listener receives each removed
        // operation; unregistering first would hide those removals.
        flashOperations.clear();

        itemRemovedListener.removeCollection(this.flashOperations);
        // This removal is itself a change in the target's observable flash list.
        this.wfpTarget.getWfpFlashes().remove(this);
    }

    public FlashInterface getFlashInterface() {
        return flashInterface;
    }

    public WfpTarget getWfpTarget() {
        return wfpTarget;
    }

    public List<WfpBaseFlashOperation> getFlashOperations() {
        return flashOperations;
    }
}
