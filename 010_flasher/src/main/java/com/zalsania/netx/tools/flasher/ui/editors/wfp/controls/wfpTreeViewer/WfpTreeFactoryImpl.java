/*
 * Supplies the observable child list for each node of the WFP content tree. Flash operations and
 * conditions are leaves and get null. An array input becomes the top level, a WfpRoot always gets
 * its conditions and targets containers, and any other item asks WfpHierarchieNavigator.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer;

import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpHierarchieNavigator;

import java.util.Arrays;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.masterdetail.IObservableFactory;

/**
 * A data binding factory implementation to diff the "model hierarchy"
 * into a hierarchical proper presentation.
 * 
 */
public class WfpTreeFactoryImpl implements IObservableFactory<Object, IObservableList<BaseWfpItem>> {

  @Override
  public IObservableList<BaseWfpItem> createObservable(Object target) {
    if (target instanceof WfpBaseFlashOperation || target instanceof WfpCondition) {
      // Null tells the content provider that the node has no children.
      return null;
    } else if (target instanceof BaseWfpItem[]) {
      // Handles the array input that WfpContentViewer binds, so for input [R] the top level is
      // just R.
      return new WritableList<>(Arrays.asList((BaseWfpItem[]) target), BaseWfpItem.class);
    } else if (target instanceof WfpRoot) {
      WfpRoot wfpPackage = (WfpRoot) target;
      // The root always shows two children in this order, conditions before targets.
      return new WritableList<>(Arrays.asList(wfpPackage.getConditions(), wfpPackage.getTargets()), BaseWfpItem.class);
    } else if (target instanceof BaseWfpItem) {
      return (IObservableList<BaseWfpItem>) WfpHierarchieNavigator.getWfpItemChildren((BaseWfpItem) target);
    }
    // Objects that are not WFP items get no children.
    return null;
  }
}
