/*
 * Answers the tree's structural questions without building child lists: parents come from
 * WfpHierarchieNavigator, and has-children is fixed for the root and for leaf types.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer;

import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpHierarchieNavigator;

import org.eclipse.jface.databinding.viewers.TreeStructureAdvisor;

/**
 * This class implements the hierarchical structure of WfpItems.
 * 
 */
public class WfpTreeStructureAdvisorImpl extends TreeStructureAdvisor<BaseWfpItem> {

  @Override
  public BaseWfpItem getParent(BaseWfpItem element) {
    // Lets the viewer find an element's ancestors, for example to reveal a selected element.
    return WfpHierarchieNavigator.getWfpItemParent(element);
  }

  @Override
  public Boolean hasChildren(BaseWfpItem element) {
    if (element instanceof WfpRoot) {
      // The root always shows the conditions and targets containers.
      return true;
    }
    if (element instanceof WfpBaseFlashOperation || element instanceof WfpCondition) {
      return false;
    }
    // Null leaves the content provider to decide by creating the child list through
    // WfpTreeFactoryImpl.
    return null; // don't know
  }
}
