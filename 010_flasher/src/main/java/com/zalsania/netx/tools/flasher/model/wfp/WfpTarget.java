/*
 * Model node for one device type under the WfpTargets container, holding an observable list of
 * WfpFlash children. Each child removes itself from this list when deleted, and this node removes
 * itself from the container's list in the same way. moveFlashOperation moves one operation between
 * two of its own flashes while pausing their removal listeners.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.WritableList;

public class WfpTarget extends BaseWfpItem {

    public static final String DEVICE_PROPERTY_NAME = "device";

    public static final String WFP_FLASHES_PROPERTY_NAME = "wfpFlashes";

    private final DeviceType type;

    private final Device device;

    private final WfpTargets wfpTargets;

    /**
     * Observable, so the inherited itemRemovedListener sees WfpFlash entries being removed.
     */
    private final List<WfpFlash> wfpFlashes = new WritableList<>(new ArrayList<WfpFlash>(), WfpFlash.class);

    public WfpTarget(WfpTargets wfpTargets, DeviceType type, Device device) {
        this(null, wfpTargets, type, device);
    }

    public WfpTarget(BaseWfpItem.Location location, WfpTargets wfpTargets, DeviceType type, Device device) {
        super(location, FlashPlugin.getImage("icons/target.png"));
        this.type = type;
        this.device = device;
        // type must be non-null, because its display name becomes this node's label.
        setDisplayName(this.type.getDisplayName());
        this.wfpTargets = wfpTargets;

        itemRemovedListener.addCollection(wfpFlashes);
    }

    @Override
    public void delete() {
        super.delete();
        wfpFlashes.clear();

        itemRemovedListener.removeCollection(wfpFlashes);
        // Detaches this node from the parent container's observable list.
        wfpTargets.getWfpTargets().remove(this);
    }

    /**
     * Both flashes must already be in this target's list, otherwise a RuntimeException is thrown.
     * The operation must be in 'from', and this is checked after the listeners are paused.
     */
    public void moveFlashOperation(WfpBaseFlashOperation flashOperation, WfpFlash from, WfpFlash to) {
        if (!wfpFlashes.contains(from) || !wfpFlashes.contains(to)) {
            throw new RuntimeException("Invalid API call. WfpFlash 'from' and/or 'to' do not belong to this target.");
        }

        // Pausing both flashes' listeners keeps the removal from 'from' from being reported as a
        // deleted operation, because the operation only changes owner.
        from.itemRemovedListener.pauseListener(true);
        to.itemRemovedListener.pauseListener(true);

        if (!from.getFlashOperations().contains(flashOperation)) {
            throw new RuntimeException("Invalid API call. WfpFlash 'from' does not contain the current operation.");
        }

        from.getFlashOperations().remove(flashOperation);
        // The operation is appended at the end of the 'to' list.
        to.getFlashOperations().add(flashOperation);

        // Sets the flag to false rather than restoring any earlier paused state.
        from.itemRemovedListener.pauseListener(false);
        to.itemRemovedListener.pauseListener(false);
    }

    public DeviceType getType() {
        return type;
    }

    public Device getDevice() {
        return device;
    }

    public WfpTargets getWfpTargets() {
        return wfpTargets;
    }

    public List<WfpFlash> getWfpFlashes() {
        return wfpFlashes;
    }
}
