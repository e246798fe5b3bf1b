/*
 * A status with a given severity whose tooltip is filled by ProtectedAreasTooltipContent from the
 * device bean and the operation parameters.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls;

import com.zalsania.netx.cdt.shared.databinding.validation.AbstractRichStatus;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.OperationParamsBean;

import org.eclipse.swt.widgets.Composite;

public class ProtectedAreasRichStatus extends AbstractRichStatus {
  private final ProtectedAreasTooltipContent content;

  public ProtectedAreasRichStatus(int severity, DeviceBean deviceBean, MultiFilesBean multiFilesBean,
      OperationParamsBean paramsBean, Runnable onConfigureProtectedFlashAreas) {
    // Plugin identifier with an empty message.
    super(severity, "com.zalsania.netx.tools.flasher", ""); //$NON-NLS-1$ //$NON-NLS-2$
    // The getters are passed as method references, so the tooltip reads the offsets, size and
    // interface current when it calls them; the erase flag is instead fixed when the status is
    // created.
    content = new ProtectedAreasTooltipContent(deviceBean, paramsBean::getStartOffset, paramsBean::getEndOffset,
        paramsBean::getSize, paramsBean::getFlashInterface,
        multiFilesBean.getOperation() == MultiFilesOperation.ERASE, onConfigureProtectedFlashAreas);
  }

  @Override
  public void createTooltipContent(Composite parent) {
    content.createContent(parent);
  }
}
