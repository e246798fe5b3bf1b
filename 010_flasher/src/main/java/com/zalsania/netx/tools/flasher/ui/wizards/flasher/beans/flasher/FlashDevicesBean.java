/*
 * Keeps the wizard's list of flash devices as one bound property, backed at first by an Eclipse
 * WritableList so list bindings see additions and removals.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.flasher.model.FlashDevice;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.WritableList;

public class FlashDevicesBean extends AbstractBean {

  public static final String PROPERTY_FLASH_DEVICES = "flashDevices";

  private List<FlashDevice> flashDevices = new WritableList<>(new ArrayList<FlashDevice>(), FlashDevice.class);

  /**
   * Instantiates a new flash devices bean.
   */
  public FlashDevicesBean() {
    // Clears the list in place rather than replacing it, so observers of the current list stay
    // attached and no property event fires.
    resetBean();
  }

  public void resetBean() {
    flashDevices.clear();
  }

  /**
   * @return the flashDevices
   */
  public List<FlashDevice> getFlashDevices() {
    return flashDevices;
  }

  /**
   * @param flashDevices the new flashDevices
   */
  public void setFlashDevices(final List<FlashDevice> flashDevices) {
    List<FlashDevice> old = this.flashDevices;
    this.flashDevices = flashDevices;
    firePropertyChange(PROPERTY_FLASH_DEVICES, old, flashDevices);
  }
}
