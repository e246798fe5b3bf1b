/*
 * Container node labelled "Conditions" that owns a WfpRoot's observable list of WfpCondition
 * items. The list is registered with itemRemovedListener so that removed conditions are deleted.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.WritableList;

public class WfpConditions extends BaseWfpItem {

	private final WfpRoot wfpPackage;
	private final List<WfpCondition> wfpCondtions = new WritableList<WfpCondition>(new ArrayList<WfpCondition>(),
			WfpCondition.class);

	public WfpConditions(WfpRoot wfpPackage) {
		super(null, FlashPlugin.getImage("icons/multiple_conditions.gif"));
		this.wfpPackage = wfpPackage;
		this.setDisplayName("Conditions");
		this.itemRemovedListener.addCollection(wfpCondtions);
	}

	@Override
	public void delete() {
		super.delete();
		// Cleared before unregistering, so each removed condition still reaches the listener.
		wfpCondtions.clear();
		itemRemovedListener.removeCollection(wfpCondtions);
	}

	public WfpRoot getWfpPackage() {
		return wfpPackage;
	}

	public List<WfpCondition> getWfpCondtions() {
		return wfpCondtions;
	}

}
