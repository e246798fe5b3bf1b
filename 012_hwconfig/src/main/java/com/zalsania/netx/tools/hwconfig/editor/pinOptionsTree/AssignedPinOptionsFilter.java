/*
 * A tree filter that shows only assigned pin-sharing options plus the categories that contain at
 * least one of them. Categories are tested by descending through the viewer's content provider.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree;

import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class AssignedPinOptionsFilter extends ViewerFilter
{
  private final HwConfigEditorController controller;

  public AssignedPinOptionsFilter(HwConfigEditorController controller)
  {
    this.controller = controller;
  }

  /**
   * Only updates carrying the assigned property make the viewer re-run this filter, as sent by
   * PinOptionsTree.updateAssignedState.
   */
  @Override
  public boolean isFilterProperty(Object element, String property)
  { return property.equals(PinOptionsTree.PROPERTY_ASSIGNED); }

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    if (element instanceof PinSharingOption option)
      return controller.isAssigned(option);
    else
      return hasChildren(viewer, element);
  }

  /**
   * Recurses through select, so a category survives if an assigned option sits at any depth below
   * it. A category with null or no children is hidden. The viewer must be a TreeViewer with an
   * ITreeContentProvider.
   */
  private boolean hasChildren(Viewer viewer, Object element)
  {
    ITreeContentProvider contentProvider = (ITreeContentProvider) ((TreeViewer)viewer).getContentProvider();
    Object[] children = contentProvider.getChildren(element);
    children = children != null ? children : new Object[0];
    for (Object child : children)
    {
      if (select(viewer, element, child))
        return true;
    }
    return false;
  }

}
