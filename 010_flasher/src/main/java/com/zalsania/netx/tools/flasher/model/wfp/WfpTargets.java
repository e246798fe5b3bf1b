/*
 * Container node labelled "Targets" under WfpRoot, holding the observable list of WfpTarget nodes.
 * It registers that list with the inherited itemRemovedListener, and WfpTarget.delete removes
 * entries from it.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.WritableList;

public class WfpTargets extends BaseWfpItem {

    private final WfpRoot wfpPackage;

    private final List<WfpTarget> wfpTargets = new WritableList<>(new ArrayList<WfpTarget>(), WfpTarget.class);

    public WfpTargets(WfpRoot wfpPackage) {
        super(null, FlashPlugin.getImage("icons/multiple_targets.gif"));
        this.wfpPackage = wfpPackage;
        this.setDisplayName("Targets");

        itemRemovedListener.addCollection(wfpTargets);
    }

    @Override
    public void delete() {
        super.delete();

        // Cleared before unregistering so the listener still receives these removals.
        wfpTargets.clear();

        itemRemovedListener.removeCollection(wfpTargets);
    }

    public WfpRoot getWfpPackage() {
        return wfpPackage;
    }

    public List<WfpTarget> getWfpTargets() {
        return wfpTargets;
    }
}
