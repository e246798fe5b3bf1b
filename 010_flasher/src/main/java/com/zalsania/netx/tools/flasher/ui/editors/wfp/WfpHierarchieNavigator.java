/*
 * Gives the parent and the children of a WFP model item by checking its runtime type, and walks
 * the model tree in either direction. getWfpItemParent follows back-references: flash operation to
 * flash, to target, to targets, to package, and condition to conditions, to package.
 * getWfpItemChildren goes the other way, from a root down to its leaf operations and conditions.
 * iterateParents calls a consumer on an item and then on each of its ancestors. iterateChildren
 * calls it on an item and on all of its descendants.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp;

import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpConditions;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTargets;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

public class WfpHierarchieNavigator {

	public static BaseWfpItem getWfpItemParent(BaseWfpItem item) {


		if(item instanceof WfpBaseFlashOperation) {
			return ((WfpBaseFlashOperation) item).getWfpFlash();
		} else if(item instanceof WfpFlash) {
			return ((WfpFlash) item).getWfpTarget();
		} else if(item instanceof WfpTarget)  {
			return((WfpTarget) item).getWfpTargets();
		} else if(item instanceof WfpTargets) {
			return ((WfpTargets) item).getWfpPackage();
		} else if(item instanceof WfpCondition) {
			return ((WfpCondition) item).getWfpConditions();
		} else if(item instanceof WfpConditions) {
			return  ((WfpConditions) item).getWfpPackage();
		}

		// Any type not listed above, WfpRoot included, has no parent here, so a null return ends
		// iterateParents.
		return null;
	}

	public static List<? extends BaseWfpItem> getWfpItemChildren(BaseWfpItem item) {
		if(item instanceof WfpRoot root) {
			// A root has exactly two children, its conditions holder and then its targets holder.
			return Arrays.asList(root.getConditions(),root.getTargets());
		} else if(item instanceof WfpConditions){
			return  ((WfpConditions) item).getWfpCondtions();
		} else if(item instanceof WfpTargets){
			return  ((WfpTargets) item).getWfpTargets();
		} else if(item instanceof WfpTarget){
			return  ((WfpTarget) item).getWfpFlashes();
		} else if(item instanceof WfpFlash){
			return  ((WfpFlash) item).getFlashOperations();
		} else if(item instanceof WfpBaseFlashOperation || item instanceof WfpCondition) {
			// Leaves return an empty list, so iterateChildren queues nothing more below them.
			return Arrays.asList();
		}
		// iterateChildren passes this result to addAll, so every item it reaches must be one of
		// the types handled above.
		return null;
	}

	public static void iterateParents(BaseWfpItem startItem ,Consumer<BaseWfpItem> operationOnItem) {
		// The start item is visited first, then each parent in turn until getWfpItemParent returns
		// null; a null start item visits nothing.
		for(BaseWfpItem currItem = startItem; currItem != null; currItem = getWfpItemParent(currItem) ) {
			operationOnItem.accept(currItem);
		}
	}

	public static void iterateChildren(BaseWfpItem startItem ,Consumer<BaseWfpItem> operationOnItem) {
		Queue<BaseWfpItem> queue = new LinkedList<>();
		queue.add(startItem);

		// The walk is breadth-first: a root is visited, then its conditions and targets holders,
		// then every condition, then every target, and so on down one level at a time.
		while(!queue.isEmpty()) {
			BaseWfpItem curr = queue.poll();
			operationOnItem.accept(curr);
			queue.addAll(getWfpItemChildren(curr));
		}
	}


}
