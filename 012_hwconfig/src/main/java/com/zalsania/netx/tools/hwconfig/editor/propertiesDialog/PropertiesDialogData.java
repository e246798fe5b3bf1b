/*
 * Holds the state of the properties dialog as a bean. Its setters for configuration, unknown
 * elements, ok and canDefault fire property-change events through the inherited
 * firePropertyChange, and the controller and dialog listen to these. The pin entry and param lists
 * are final and shared, and the controller changes their contents in place instead of replacing
 * them. It also keeps a per-configuration cache of edits, which the controller fills when the
 * selected configuration changes.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.Param;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig.PinConfigTableEntry;
import com.zalsania.netx.tools.hwconfig.model.pinning.Configuration;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class PropertiesDialogData extends ValidationBean {

  public final static String OK_PROPERTY_NAME = "ok";
  public final static String CONFIGURATION_PROPERTY_NAME = "configuration";
  public static final String CAN_DEFAULT_PROPERTY_NAME = "canDefault";
  public static final String UNKNOWN_ELEMENTS_PROPERTY_NAME = "unknownElements";
  private final PinSharingOption option;
  private final List<Configuration> configurations;
  private Configuration configuration;
  private final List<PinConfigTableEntry> pinTableEntries;
  private final List<Param> params;
  /**
   * Maps a configuration id to the edits saved when the user left that configuration. It is
   * written and read only by the controller's configuration listener.
   */
  private final Map<String, PropertiesDialogCachedData> configurationToCachDataMap = new HashMap<>();
  private Element[] unknownElements;
  private boolean ok;
  private boolean canDefault;

  public PropertiesDialogData(PinSharingOption option, List<Configuration> configurations,
      List<PinConfigTableEntry> pinTableEntries, List<Param> params) {
    this.option = option;
    this.configurations = configurations;
    this.pinTableEntries = pinTableEntries;
    this.params = params;
  }

  public PinSharingOption getOption() {
    return this.option;
  }

  public List<Configuration> getConfigurations() {
    return this.configurations;
  }

  public Configuration getConfiguration() {
    return this.configuration;
  }

  /**
   * The field is assigned before the event fires, so listeners calling getConfiguration see the
   * new value.
   */
  public void setConfiguration(Configuration configuration) {
    Configuration oldConfiguration = this.configuration;
    this.configuration = configuration;
    firePropertyChange(CONFIGURATION_PROPERTY_NAME, oldConfiguration, configuration);
  }

  public Element[] getUnknownElements() {
    return this.unknownElements;
  }

  /**
   * Fires even when the old and new arrays hold equal elements. Equality here is decided by
   * firePropertyChange on the array references.
   */
  public void setUnknownElements(Element[] unknownElements) {
    Element[] oldUnknownElements = this.unknownElements;
    this.unknownElements = unknownElements;
    firePropertyChange(UNKNOWN_ELEMENTS_PROPERTY_NAME, oldUnknownElements, unknownElements);
  }

  public List<PinConfigTableEntry> getPinTableEntries() {
    return pinTableEntries;
  }

  public List<Param> getParams() {
    return params;
  }

  public Map<String, PropertiesDialogCachedData> getConfigurationToCachDataMap() {
    return this.configurationToCachDataMap;
  }

  public boolean isOk() {
    return this.ok;
  }

  public void setOk(boolean ok) {
    // The old primitive value is boxed so it can be passed as the event's old value.
    Boolean oldOk = this.ok;
    this.ok = ok;
    firePropertyChange(OK_PROPERTY_NAME, oldOk, ok);
  }

  public boolean getCanDefault() {
    return this.canDefault;
  }

  public void setCanDefault(boolean canDefault) {
    // canDefault drives whether the dialog's 'Default' button is enabled. The controller sets it
    // from checkDefaultState and after a reset to defaults.
    Boolean oldCanDefault = this.canDefault;
    this.canDefault = canDefault;
    firePropertyChange(CAN_DEFAULT_PROPERTY_NAME, oldCanDefault, canDefault);
  }

}
