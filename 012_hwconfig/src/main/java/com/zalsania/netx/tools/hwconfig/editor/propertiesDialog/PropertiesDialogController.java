/*
 * Backs the properties dialog for one pin-sharing option. It builds a PropertiesDialogData holding
 * the pin table, the parameters, the configurations the user can pick and the unknown XML
 * elements, then attaches property-change listeners so that edits keep the 'ok' and 'canDefault'
 * flags up to date. When the user switches configuration, the current edits are cached under the
 * old configuration's id and are either restored from that cache or reset to defaults. Pin entries
 * and params are copied between lists by index, which relies on each list being built from the
 * same option maps in the same iteration order.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog;

import com.zalsania.netx.cdt.shared.preference.NetXScopedPreferenceStore;
import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;
import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.editor.OptionProperties;
import com.zalsania.netx.tools.hwconfig.editor.PinConfig;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.Param;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig.PinConfigTableEntry;
import com.zalsania.netx.tools.hwconfig.model.pinning.Configuration;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataType;
import com.zalsania.netx.tools.hwconfig.model.pinning.Parameter;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinAssignment;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.w3c.dom.Element;

public class PropertiesDialogController {

  private static final Logger logger = Logger
      .getLogger(PropertiesDialogController.class.getName());
  private final HwConfigEditorController editorController;
  private final PropertiesDialogData data;
  /**
   * Set while setDefaultDataConfiguration overwrites entries field by field, so that each
   * intermediate change does not start a full default comparison. canDefault is then set
   * explicitly once the overwrite is done.
   */
  private boolean pauseCheckDefaultState = false;

  public PropertiesDialogController(HwConfigEditorController editorController,
      PinSharingOption option) {
    this.editorController = editorController;

    // Get option properties
    OptionProperties optionProperties = this.editorController
        .getOptionProperties(option);

    // Get list of configurations
    List<Configuration> configs = null;
    // A preference decides whether unreleased configurations are offered. Otherwise only released
    // ones are listed, plus the currently assigned one, so an existing assignment stays selectable
    // even if it is no longer released.
    if (shouldLoadOutdatedConfigs()) {
      configs = new ArrayList<>(option.getConfigurations().values());
    } else {
      // Get released configurations + the one that the option is
      // currently assigned with
      configs = option.getConfigurations().values().stream()
          .filter(c -> c.isReleased() || c.equals(optionProperties.getConfiguration()))
          .collect(Collectors.toList());
    }

    // Create properties dialog data
    this.data = new PropertiesDialogData(option, configs,
        createPinTableEntries(option, optionProperties),
        createParams(option, optionProperties));
    // These setters run before the configuration and unknown-elements listeners below are
    // registered, so the initial values do not trigger the cache or reset logic.
    this.data.setConfiguration(optionProperties.getConfiguration());
    this.data.setUnknownElements(optionProperties.getUnknownElements());
    // Starts as true and is recomputed only when a pin's 'selected' property changes, through
    // onPinSelectionChanged.
    this.data.setOk(true);

    // Each entry gets two listeners. The 'selected'-only listener drives the conflict check and
    // the ok flag. The catch-all listener reruns the default comparison on any change to the
    // entry.
    for (final PinConfigTableEntry pinTableEntry : data.getPinTableEntries()) {

      // Listen to selection changes of pins
      pinTableEntry.addPropertyChangeListener("selected",
          e -> onPinSelectionChanged(pinTableEntry));

      // Listen to any changes of pin configuration (for 'Default' button)
      pinTableEntry.addPropertyChangeListener(e -> checkDefaultState());
    }

    // Listen to unknown elements changes (for 'Default' button)
    data.addPropertyChangeListener(PropertiesDialogData.UNKNOWN_ELEMENTS_PROPERTY_NAME,
        e -> checkDefaultState());

    // Listen to any changes of parameters (for 'Default' button)
    for (Param param : data.getParams())
      param.addPropertyChangeListener(e -> checkDefaultState());

    // check if 'Default' button should be disabled initially
    checkDefaultState();

    // validate selected hardware component to display warning if it is
    // rejected or obsolete
    validateConfiguration();

    // Listen to configuration changes
    data.addPropertyChangeListener(PropertiesDialogData.CONFIGURATION_PROPERTY_NAME, e -> {
      // setConfiguration has already stored newValue before firing, so data.getConfiguration()
      // equals newValue inside this listener.
      Configuration oldValue = (Configuration) e.getOldValue();
      Configuration newValue = (Configuration) e.getNewValue();

      // Saves the edits made under the configuration being left, keyed by its id, so that
      // switching back to it restores them instead of resetting to defaults.
      data.getConfigurationToCachDataMap().put(oldValue.getId(),
          new PropertiesDialogCachedData(data.getPinTableEntries(), data.getParams(),
              data.getUnknownElements()));

      if (data.getConfigurationToCachDataMap().containsKey(newValue.getId())) {
        setDataConfigurationFromCache(data.getConfigurationToCachDataMap().get(newValue.getId()));
      } else {
        // Nothing is cached for this configuration yet, so the shared entries and params are reset
        // to its defaults.
        setDefaultDataConfiguration(data.getConfiguration());
      }
      validateConfiguration();
    });
  }

  public PropertiesDialogData getData() {
    return this.data;
  }

  /**
   * Turns the dialog state back into an OptionProperties and hands it to the editor controller.
   */
  public void applyProperties() {
    // create new option properties
    OptionProperties newOptionProperties = new OptionProperties();
    newOptionProperties.setConfiguration(data.getConfiguration());
    newOptionProperties.setUnknownElements(data.getUnknownElements());

    // Holds one PinConfig per pin table entry, keyed by the entry's pin. It carries selection,
    // drive strength and internal resistor.
    Map<Pin, PinConfig> pinConfig = new HashMap<>();
    for (PinConfigTableEntry entry : this.data.getPinTableEntries()) {
      PinConfig pinCfg = new PinConfig(entry.isSelected(), entry.getDriveStrength(),
          entry.getInternalResistor());
      pinConfig.put(entry.getPin(), pinCfg);
    }
    newOptionProperties.setPinConfig(pinConfig);

    Map<String, String> parameters = new HashMap<>();
    for (Param param : this.data.getParams())
      parameters.put(param.getId(), param.getValue());
    newOptionProperties.setParameters(parameters);

    // get old properties of option
    PinSharingOption option = this.data.getOption();
    OptionProperties optionProperties = this.editorController
        .getOptionProperties(option);

    // check if properties have been modified
    if (!optionProperties.equals(newOptionProperties))
      this.editorController.updateOptionProperties(option, newOptionProperties);
  }

  private void onPinSelectionChanged(PinConfigTableEntry pinTableEntry) {
    updateConflictedState(pinTableEntry);
    updateDialogOk();
  }

  public void setDataConfigurationToDefault() {
    setDefaultDataConfiguration(data.getConfiguration());
  }

  /**
   * Marks an entry as conflicted by storing the signal that another option already has on this
   * pin. For example, if the pin is selected here but assigned to a different option, that
   * option's signal is stored. If the pin is unselected, unassigned, or assigned to this same
   * option, the signal is cleared to null.
   */
  private void updateConflictedState(PinConfigTableEntry pinTableEntry) {
    Pin pin = pinTableEntry.getPin();
    PinSharingOption option = this.editorController.getAssignedOption(pin);

    // is pin selected for active option?
    boolean selected = pinTableEntry.isSelected();

    // is pin already assigned?
    boolean assigned = option != null;

    if (selected && assigned && !option.equals(this.data.getOption())) {
      // get which signal has already been assigned to the pin
      Signal signal = this.editorController.getAssignedSignal(pin);
      pinTableEntry.setAssignedSignal(signal);
    } else {
      pinTableEntry.setAssignedSignal(null);
    }
  }

  /**
   * ok is true only when no entry holds an assigned signal. An empty pin table gives anyMatch
   * false, so ok is true.
   */
  private void updateDialogOk() {
    // check if any selected pin is already assigned
    List<PinConfigTableEntry> pinTableEntries = this.data.getPinTableEntries();
    boolean hasConflict = pinTableEntries.stream()
        .anyMatch(entry -> entry.getAssignedSignal() != null);

    // allow user to proceed only if there are NO conflicted pins
    this.data.setOk(!hasConflict);
  }

  /**
   * Copies the cached state into the existing entries and params by index rather than replacing
   * them, so the listeners attached in the constructor stay in place. Default-state checks are not
   * paused here, so each setter can rerun checkDefaultState.
   */
  private void setDataConfigurationFromCache(PropertiesDialogCachedData cacheData) {

    this.data.setUnknownElements(cacheData.getUnknownElements());

    List<PinConfigTableEntry> pinTableEntries = cacheData.getPinTableEntries();
    for (int i = 0; i < pinTableEntries.size(); i++) {
      this.data.getPinTableEntries().get(i).setEnabled(pinTableEntries.get(i).isEnabled());
      this.data.getPinTableEntries().get(i).setSelected(pinTableEntries.get(i).isSelected());
      this.data.getPinTableEntries().get(i)
          .setDriveStrength(pinTableEntries.get(i).getDriveStrength());
      this.data.getPinTableEntries().get(i)
          .setInternalResistor(pinTableEntries.get(i).getInternalResistor());
    }

    List<Param> params = cacheData.getParams();
    for (int i = 0; i < params.size(); i++) {
      this.data.getParams().get(i).setReadOnly(params.get(i).isReadOnly());
      this.data.getParams().get(i).setValue(params.get(i).getValue());
    }
  }

  /**
   * Builds throwaway entries and params from the defaults for the given configuration, then copies
   * their values into the live objects by index. The live objects keep their listeners.
   */
  private void setDefaultDataConfiguration(Configuration config) {
    this.pauseCheckDefaultState = true;
    PinSharingOption option = this.data.getOption();

    // initialize properties with default values for the option
    OptionProperties optionProperties = HwConfigEditorController
        .getDefaultOptionProperties(option, config);
    this.data.setUnknownElements(optionProperties.getUnknownElements());

    List<PinConfigTableEntry> pinTableEntries = createPinTableEntries(option, optionProperties);
    for (int i = 0; i < pinTableEntries.size(); i++) {
      this.data.getPinTableEntries().get(i).setEnabled(pinTableEntries.get(i).isEnabled());
      this.data.getPinTableEntries().get(i).setSelected(pinTableEntries.get(i).isSelected());
      this.data.getPinTableEntries().get(i)
          .setDriveStrength(pinTableEntries.get(i).getDriveStrength());
      this.data.getPinTableEntries().get(i)
          .setInternalResistor(pinTableEntries.get(i).getInternalResistor());
    }

    List<Param> params = createParams(option, optionProperties);
    for (int i = 0; i < params.size(); i++) {
      this.data.getParams().get(i).setReadOnly(params.get(i).isReadOnly());
      this.data.getParams().get(i).setValue(params.get(i).getValue());
    }
    this.pauseCheckDefaultState = false;
    // After the copy the state matches the defaults, so canDefault is cleared directly instead of
    // being recomputed.
    this.data.setCanDefault(false);
  }

  private void validateConfiguration() {
    // An unreleased configuration gets a warning status. A null configuration or a released one is
    // reported as OK.
    if (this.data.getConfiguration() != null && !this.data.getConfiguration().isReleased()) {
      this.data.setValidationStatus(PropertiesDialogData.CONFIGURATION_PROPERTY_NAME,
          new Status(IStatus.WARNING, "com.zalsania.netx.tools.hwconfig",
              "The hardware component has been rejected by the Acme verification process"
                  + " or is already obsolete.\nPlease do not use it for new designs."));
    } else {
      this.data.setValidationStatus(PropertiesDialogData.CONFIGURATION_PROPERTY_NAME,
          Status.OK_STATUS);
    }
  }

  /**
   * The result starts as true. The option's own pin assignment overrides it when its required flag
   * is non-null, and the configuration's assignment for the same pin overrides again. Example: the
   * option says false and the configuration says null, giving false. If the configuration says
   * true, the result is true. The pin is expected to be a key of the option's pin assignment map.
   */
  public static boolean isRequiredSignal(PinSharingOption option, Pin pin,
      Configuration config) {
    boolean required = true;
    PinAssignment pinAssignment = option.getPinAssignment().get(pin);
    required = pinAssignment.getRequired() != null ? pinAssignment.getRequired()
        : required;
    if (config != null && config.getPinAssignment().containsKey(pin)) {
      pinAssignment = config.getPinAssignment().get(pin);
      required = pinAssignment.getRequired() != null ? pinAssignment.getRequired()
          : required;
    }
    return required;
  }

  /**
   * An entry is user-editable (enabled) only when its signal is not required. The properties are
   * expected to hold a PinConfig for every pin in the option's pin assignment map.
   */
  private static List<PinConfigTableEntry> createPinTableEntries(
      PinSharingOption option, OptionProperties properties) {
    List<PinConfigTableEntry> entries = new ArrayList<>();
    for (Pin pin : option.getPinAssignment().keySet()) {
      PinAssignment pinAssignment = option.getPinAssignment().get(pin);
      PinConfig pinConfig = properties.getPinConfig().get(pin);
      PinConfigTableEntry pinTableEntry = new PinConfigTableEntry(pin,
          pinAssignment.getSignal());
      pinTableEntry.setEnabled(!isRequiredSignal(option, pin, properties.getConfiguration()));
      pinTableEntry.setSelected(pinConfig.isSelected());
      pinTableEntry.setDriveStrength(pinConfig.getDriveStrength());
      pinTableEntry.setInternalResistor(pinConfig.getInternalResistor());
      entries.add(pinTableEntry);
    }
    return entries;
  }

  /**
   * Builds one Param per option parameter. Read-only state comes from isReadOnly, and the value
   * comes from the properties' parameter map under the same id.
   */
  private static List<Param> createParams(PinSharingOption option,
      OptionProperties properties) {
    List<Param> params = new ArrayList<>();
    for (String paramId : option.getParameters().keySet()) {
      String paramName = option.getParameters().get(paramId).getName();
      DataType dataType = option.getParameters().get(paramId).getDataType();
      Param param = new Param(paramId, paramName, dataType);
      param.setReadOnly(isReadOnly(option, paramId, properties.getConfiguration()));
      param.setValue(properties.getParameters().get(paramId));
      params.add(param);
    }
    return params;
  }

  /**
   * A null read-only flag on the option counts as false. A configuration-specific parameter
   * overrides it only when its own flag is non-null. Example: the option says true and the
   * configuration says null, giving true.
   */
  private static boolean isReadOnly(PinSharingOption option, String parameterId,
      Configuration config) {
    Parameter parameter = option.getParameters().get(parameterId);
    boolean readOnly = Boolean.TRUE.equals(parameter.getReadOnly());
    if (config != null && config.getParameters().containsKey(parameterId)) {
      parameter = config.getParameters().get(parameterId);
      readOnly = parameter.getReadOnly() != null ? parameter.getReadOnly() : readOnly;
    }
    return readOnly;
  }

  /**
   * Compares the current state against the defaults for the current configuration in three stages:
   * unknown elements, then parameters, then pins. It sets canDefault to true at the first
   * difference found and false only if every stage matches.
   */
  private void checkDefaultState() {
    if (pauseCheckDefaultState)
      return;
    OptionProperties optionProperties = HwConfigEditorController
        .getDefaultOptionProperties(data.getOption(), data.getConfiguration());

    // unknown elements
    Element[] defaultUnknownElements = optionProperties.getUnknownElements();
    // A null current array is treated as empty. So if the defaults have two elements and the
    // current value is null, the lengths differ and an exception is thrown rather than a
    // difference being reported.
    if (defaultUnknownElements != null) {
      Element[] unknownElements = data.getUnknownElements();
      if (unknownElements == null)
        unknownElements = new Element[0];

      // have number of nodes changed?
      if (defaultUnknownElements.length != unknownElements.length) {
        RuntimeException exception = new RuntimeException(
            "Mismatch between unknown elements in netX90.xml/overlays "
                + "and hw_config.xml (user) configuration.");
        logger.log(Level.SEVERE, exception.getMessage(), exception);
        throw exception;
      }

      // were nodes updated?
      for (int i = 0; i < defaultUnknownElements.length; i++) {
        // Uses DOM structural equality, so elements with the same name, attributes and children
        // compare equal even if they are different objects.
        if (!defaultUnknownElements[i].isEqualNode(unknownElements[i])) {
          data.setCanDefault(true);
          return;
        }
      }
    }

    // parameters
    List<Param> params = createParams(data.getOption(), optionProperties);
    for (int i = 0; i < params.size(); i++) {
      Param param = data.getParams().get(i);
      Param defaultParam = params.get(i);
      // Parameters are compared by value only. A difference in read-only state alone does not
      // enable the 'Default' button.
      if (!param.getValue().equals(defaultParam.getValue())) {
        data.setCanDefault(true);
        return;
      }
    }

    // pin configuration
    List<PinConfigTableEntry> pinTableEntries = createPinTableEntries(data.getOption(),
        optionProperties);
    for (int i = 0; i < pinTableEntries.size(); i++) {
      PinConfigTableEntry pinTableEntry = data.getPinTableEntries().get(i);
      PinConfigTableEntry defaultPinConfig = pinTableEntries.get(i);
      // A pin differs from its default if any of four things differ: selection, assigned signal
      // (compared null-safely), drive strength, or internal resistor.
      if ((pinTableEntry.isSelected() != defaultPinConfig.isSelected())
          || (!Objects.equals(pinTableEntry.getAssignedSignal(),
              defaultPinConfig.getAssignedSignal()))
          || (!pinTableEntry.getDriveStrength().equals(defaultPinConfig.getDriveStrength()))
          || (!pinTableEntry.getInternalResistor()
              .equals(defaultPinConfig.getInternalResistor()))) {
        data.setCanDefault(true);
        return;
      }
    }

    data.setCanDefault(false);
  }

  /**
   * With an active project, the preference is looked up in project scope first and then in
   * instance scope. Without one, only the instance scope is read.
   */
  private boolean shouldLoadOutdatedConfigs() {
    final IProject project = UIHelper.getActiveProject();
    final ScopedPreferenceStore store;
    if (project == null) {
      store = new ScopedPreferenceStore(InstanceScope.INSTANCE,
          "com.zalsania.netx.tools.hwconfig");
    } else {
      final ProjectScope projectScope = new ProjectScope(project);
      store = new NetXScopedPreferenceStore(projectScope, "com.zalsania.netx.tools.hwconfig");
      store.setSearchContexts(new IScopeContext[] { projectScope, InstanceScope.INSTANCE });
    }
    return store.getBoolean("HWCONFIG_SHOW_OUTDATED_CONFIGS");
  }
}
