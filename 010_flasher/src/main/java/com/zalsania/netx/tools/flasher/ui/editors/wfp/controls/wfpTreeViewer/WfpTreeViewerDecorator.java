/*
 * Adds overlay icons to WFP tree items. An error marker puts the error icon at the bottom right;
 * if there is no error, a warning marker puts the warning icon there instead. Signed data items
 * also get the signed icon at the bottom left.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

/**
 * Lightweight decorator that adds icons only and leaves label text unchanged.
 */
public class WfpTreeViewerDecorator implements ILightweightLabelDecorator {

  public static final String    DECORATOR_ID = "com.zalsania.netx.tools.flasher.wfptree.decorator"; //$NON-NLS-1$
  /**
   * The three descriptors are resolved once per decorator instance and reused for every element.
   */
  private final ImageDescriptor error        = FlashPlugin.getImageDescriptor("icons/error.gif");    //$NON-NLS-1$
  private final ImageDescriptor warning      = FlashPlugin.getImageDescriptor("icons/warning.gif");  //$NON-NLS-1$
  private final ImageDescriptor signed       = FlashPlugin.getImageDescriptor("icons/signed.gif");   //$NON-NLS-1$

  @Override
  public void addListener(ILabelProviderListener listener) {
    // May have to implement to get dynamic updates
  }

  @Override
  public void dispose() {
  }

  @Override
  public boolean isLabelProperty(Object element, String property) {
    // No property change triggers re-decoration, so overlays update only when the viewer refreshes
    // the label.
    return false;
  }

  @Override
  public void removeListener(ILabelProviderListener listener) {
    // May have to implement to get dynamic updates
  }

  @Override
  public void decorate(Object element, IDecoration decoration) {
    if (element instanceof BaseWfpItem) {
      BaseWfpItem item = (BaseWfpItem) element;
      // severity 2 = error, 1 = warning
      if (item.getMarkers().stream().anyMatch(m -> m.getSeverity() == 2)) {
        decoration.addOverlay(this.error, IDecoration.BOTTOM_RIGHT);
      } else if (item.getMarkers().stream().anyMatch(m -> m.getSeverity() == 1)) {
        decoration.addOverlay(this.warning, IDecoration.BOTTOM_RIGHT);
      }
      // The signed overlay sits in a different corner, so it can appear alongside an error or
      // warning overlay.
      if (element instanceof WfpData) {
        WfpData data = (WfpData) element;
        if (data.isSigned()) {
          decoration.addOverlay(this.signed, IDecoration.BOTTOM_LEFT);
        }
      }
    }
  }
}
