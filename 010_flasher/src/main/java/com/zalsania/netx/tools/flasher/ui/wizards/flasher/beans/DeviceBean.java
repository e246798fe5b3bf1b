/*
 * Holds the device-related state of the flasher wizard as bound properties: the detected interface
 * and device, the flasher version, and three pairs of candidate list plus selection (chip types,
 * helper-binaries collections, interfaces). Every setter follows the same pattern: remember the
 * old value, store the new one, then call firePropertyChange with the matching PROPERTY_ constant,
 * so listeners receive both values. No setter checks that a selection belongs to its candidate
 * list, and no property depends on another, so they can be set in any order.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.DeviceType;

import java.util.Collections;
import java.util.List;

public class DeviceBean extends ValidationBean {
  /**
   * Each constant is the name its setter passes to firePropertyChange; listeners and bindings must
   * use the same string, so renaming a field or a constant on its own breaks that link.
   */
  public static final String PROPERTY_DETECTED_INTERFACE = "detectedInterface";
  public static final String PROPERTY_DETECTED_DEVICE = "detectedDevice";
  public static final String PROPERTY_FLASHER_VERSION = "flasherVersion";
  public static final String PROPERTY_CHIP_TYPES = "chipTypes";
  public static final String PROPERTY_SELECTED_CHIP_TYPE = "selectedChipType";
  public static final String PROPERTY_HELPER_BINARIES_COLLECTIONS = "helperBinariesCollections";
  public static final String PROPERTY_SELECTED_HELPER_BINARIES = "selectedHelperBinaries";
  public static final String PROPERTY_DETECTED_INTERFACES = "detectedInterfaces";
  public static final String PROPERTY_SELECTED_INTERFACE = "selectedInterface";

  private String flasherVersion;
  /**
   * The list properties keep the reference the caller passes in, and the getters hand out that
   * same list, so changing its contents in place fires no event here; only replacing it through
   * the setter does.
   */
  private List<DeviceType> chipTypes;
  private DeviceType selectedChipType;
  private List<DeviceInterface> detectedInterfaces;
  private DeviceInterface selectedInterface;
  private DeviceInterface detectedInterface;
  private Device detectedDevice;
  private List<HelperBinaries> helperBinariesCollections;
  private HelperBinaries selectedHelperBinaries;

  /**
   * Instantiates a new device bean.
   */
  public DeviceBean() {
    // Goes through the setter rather than assigning the field, so an event fires with null as the
    // old value and detectedInterfaces is not null afterwards. The list from Collections.emptyList
    // cannot be modified, so real interfaces must be supplied by calling the setter with a new
    // list.
    setDetectedInterfaces(Collections.emptyList());
  }

  public String getFlasherVersion() {
    return flasherVersion;
  }

  public void setFlasherVersion(String flasherVersion) {
    String oldFlasherVersion = this.flasherVersion;
    this.flasherVersion = flasherVersion;
    // The old value is read before the field is overwritten; reading it afterwards would report
    // the new value as both old and new.
    firePropertyChange(PROPERTY_FLASHER_VERSION, oldFlasherVersion, flasherVersion);
  }

  public List<DeviceType> getChipTypes() {
    return chipTypes;
  }

  public void setChipTypes(List<DeviceType> chipTypes) {
    List<DeviceType> oldChipTypes = this.chipTypes;
    this.chipTypes = chipTypes;
    firePropertyChange(PROPERTY_CHIP_TYPES, oldChipTypes, chipTypes);
  }

  public DeviceType getSelectedChipType() {
    return selectedChipType;
  }

  public void setSelectedChipType(DeviceType selectedChipType) {
    DeviceType oldSelectedChipType = this.selectedChipType;
    this.selectedChipType = selectedChipType;
    firePropertyChange(PROPERTY_SELECTED_CHIP_TYPE, oldSelectedChipType, selectedChipType);
  }

  public List<HelperBinaries> getHelperBinariesCollections() {
    return helperBinariesCollections;
  }

  public void setHelperBinariesCollections(List<HelperBinaries> helperBinariesCollections) {
    List<HelperBinaries> oldHelperBinariesCollections = this.helperBinariesCollections;
    this.helperBinariesCollections = helperBinariesCollections;
    firePropertyChange(PROPERTY_HELPER_BINARIES_COLLECTIONS, oldHelperBinariesCollections, helperBinariesCollections);
  }

  public HelperBinaries getSelectedHelperBinaries() {
    return selectedHelperBinaries;
  }

  public void setSelectedHelperBinaries(HelperBinaries selectedHelperBinaries) {
    HelperBinaries oldSelectedHelperBinaries = this.selectedHelperBinaries;
    this.selectedHelperBinaries = selectedHelperBinaries;
    firePropertyChange(PROPERTY_SELECTED_HELPER_BINARIES, oldSelectedHelperBinaries, selectedHelperBinaries);
  }

  public List<DeviceInterface> getDetectedInterfaces() {
    return detectedInterfaces;
  }

  public void setDetectedInterfaces(List<DeviceInterface> detectedInterfaces) {
    List<DeviceInterface> oldDetectedInterfaces = this.detectedInterfaces;
    this.detectedInterfaces = detectedInterfaces;
    firePropertyChange(PROPERTY_DETECTED_INTERFACES, oldDetectedInterfaces, detectedInterfaces);
  }

  public DeviceInterface getSelectedInterface() {
    return selectedInterface;
  }

  public void setSelectedInterface(DeviceInterface selectedInterface) {
    DeviceInterface oldSelectedInterface = this.selectedInterface;
    this.selectedInterface = selectedInterface;
    firePropertyChange(PROPERTY_SELECTED_INTERFACE, oldSelectedInterface, selectedInterface);
  }

  public DeviceInterface getDetectedInterface() {
    return detectedInterface;
  }

  public void setDetectedInterface(DeviceInterface detectedInterface) {
    DeviceInterface oldDetectedInterface = this.detectedInterface;
    this.detectedInterface = detectedInterface;
    firePropertyChange(PROPERTY_DETECTED_INTERFACE, oldDetectedInterface, detectedInterface);
  }

  public Device getDetectedDevice() {
    return detectedDevice;
  }

  public void setDetectedDevice(Device detectedDevice) {
    Device oldDetectedDevice = this.detectedDevice;
    this.detectedDevice = detectedDevice;
    firePropertyChange(PROPERTY_DETECTED_DEVICE, oldDetectedDevice, detectedDevice);
  }
}
