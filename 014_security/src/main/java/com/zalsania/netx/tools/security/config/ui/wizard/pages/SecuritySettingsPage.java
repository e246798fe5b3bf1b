/*
 * Builds the wizard page on which the user reviews and edits security settings for the selected
 * CPU, and keeps those settings in step with the wizard's state. The page registers itself as a
 * property listener on both the wizard bean and the security settings bean. Each event is routed
 * by property name to a handler that loads device or imported settings into the settings bean and
 * sets which of its fields are enabled, visible or editable. After every handled or ignored event,
 * validate() sets the page message, the field statuses and page completeness. A paused flag drops
 * events that the handlers' own setter calls send back while one is running.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.pages;

import static com.zalsania.netx.tools.security.config.ui.wizard.SecurityLevel.SECURITY_LEVEL_AUTHENTICATE;
import static com.zalsania.netx.tools.security.config.ui.wizard.SecurityLevel.SECURITY_LEVEL_DEVELOPMENT;
import static com.zalsania.netx.tools.security.config.ui.wizard.SecurityLevel.SECURITY_LEVEL_DISABLED;
import static com.zalsania.netx.tools.security.config.ui.wizard.SecurityLevel.SECURITY_LEVEL_IMMUTABLE;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.config.ui.wizard.CPU;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizard;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizardBean;
import com.zalsania.netx.tools.security.config.ui.wizard.SecurityLevel;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettings;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsApp;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsBean;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsCom;
import com.zalsania.netx.tools.security.config.ui.wizard.WizardMode;
import com.zalsania.netx.tools.security.config.ui.wizard.controls.groups.CPUComposite;
import com.zalsania.netx.tools.security.config.ui.wizard.controls.groups.DeviceDataGroup;
import com.zalsania.netx.tools.security.config.ui.wizard.controls.groups.ProtectionOptionsGroup;
import com.zalsania.netx.tools.security.config.ui.wizard.controls.groups.PublicKeysGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SecuritySettingsPage extends WizardPage implements PropertyChangeListener {

  /**
   * Page name passed to the WizardPage constructor.
   */
  public static final String PAGE_ID = "Settings_Page";

  private final ConfigWizard wizard;
  private final ConfigWizardBean wizardBean;
  private final SecuritySettingsBean settingsBean;

  /**
   * Re-entrance guard: true while propertyChange runs a handler, so events fired by setters inside
   * that handler return at once instead of recursing.
   */
  private boolean paused = false;

  /**
   * Listeners are registered here, before createControl, so events can arrive before any widget
   * exists; the handlers touch only the beans, page title, message and completeness. The page
   * starts complete until the first validation.
   */
  public SecuritySettingsPage(ConfigWizard wizard) {
    super(PAGE_ID, String.format("Security Settings (%s)", CPU.COMMUNICATION_AND_APPLICATION.getName()), SecurityPlugin.WIZARD_NETX90_ICON);
    setPageComplete(true);
    this.wizard = wizard;
    this.wizardBean = wizard.getWizardBean();
    this.settingsBean = wizard.getWizardBean().getSecuritySettingsBean();
    this.wizardBean.addPropertyChangeListener(this);
    this.settingsBean.addPropertyChangeListener(this);
  }

  @Override
  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NULL);
    container.setLayout(GridLayoutFactory.swtDefaults().create());
    // PAGE_WIDTH is a DPI-scaled width hint, so the page keeps about the same physical width on
    // high-resolution screens.
    container.setLayoutData(GridDataFactory.swtDefaults().hint(PAGE_WIDTH, -1).grab(true, false).create());
    setControl(container);

    // The CPU selector starts hidden; the "cpuVisible" and "cpuEnabled" listeners registered at
    // the end of this method show and enable it later.
    CPUComposite cpuComposite = new CPUComposite(container, SWT.NONE, wizardBean);
    cpuComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    cpuComposite.setVisible(false);

    // Only vertical scrolling; horizontally the content is stretched to the viewport by
    // setExpandHorizontal below.
    ScrolledComposite sc = new ScrolledComposite(container, SWT.V_SCROLL);
    sc.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    sc.setLayout(GridLayoutFactory.fillDefaults().create());

    final Composite wrapper = new Composite(sc, SWT.NONE);
    wrapper.setLayout(GridLayoutFactory.fillDefaults().create());
    wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    // Create protection options group.
    ProtectionOptionsGroup protectionOptionsGroup = new ProtectionOptionsGroup(wrapper, SWT.NONE, wizardBean, () -> updateScrollCompositeHeight(sc, new Composite[] {wrapper}));
    protectionOptionsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 5).create());
    // A resize of the group also changes the wrapper's height, so the minimum height is recomputed
    // then as well.
    protectionOptionsGroup.addListener(SWT.Resize, e -> updateScrollCompositeHeight(sc, new Composite[] {wrapper}));

    // Create public keys group.
    PublicKeysGroup keysGroup = new PublicKeysGroup(wrapper, SWT.NONE, settingsBean);
    keysGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 5).create());

    // Create device data group.
    DeviceDataGroup deviceDataGroup = new DeviceDataGroup(wrapper, SWT.NONE, settingsBean);
    deviceDataGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 5).create());

    // Configure scroll composite.
    sc.setContent(wrapper);
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);
    // Initial minimum size is the wrapper's preferred size; later only the minimum height is
    // updated by updateScrollCompositeHeight.
    sc.setMinSize(wrapper.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    // These property-specific listeners run apart from propertyChange and its paused guard, so
    // they react even to events fired from inside a handler. The new value is unboxed, so it must
    // be a non-null Boolean.
    wizardBean.addPropertyChangeListener("cpuEnabled", e -> {
      boolean enabled = (boolean) e.getNewValue();
      cpuComposite.setEnabled(enabled);
    });
    
    wizardBean.addPropertyChangeListener("cpuVisible", e -> {
      boolean visible = (boolean) e.getNewValue();
      cpuComposite.setVisible(visible);
    });
  }

  /**
   * Receives events from both beans. Unknown property names fall through to the default branch but
   * still trigger validation.
   */
  @Override
  public void propertyChange(PropertyChangeEvent e) {
    // Control re-entrance.
    if (paused)
      return;
    // Set before dispatch, so any event that a handler's bean setters fire comes back here while
    // paused is true and is dropped.
    paused = true;

    try {
      switch (e.getPropertyName()) {
        case "chipType":
          updateSettingsFromDevice();
          break;
        case "detectedInterface":
          onDetectedInterfaceChanged();
          break;
        case "importedConfigurationPath":
          onImportedConfigurationPathChanged();
          break;
        case "cpu":
          onCPUChanged();
          break;
        case "securityLevel":
          onSecurityLevelChanged();
          break;
        default:
          break;
      }
    }
    catch (Throwable ex) {
      // Every Throwable is logged and swallowed, so a failing handler still lets validate() run
      // and paused be reset below.
      SecurityPlugin.log(ex.getMessage(), ex);
    }

    validate();
    paused = false;
  }

  /**
   * In CONNECT_IMPORT_APPLY mode the CPU and settings come from the imported configuration
   * handler, so this handler changes nothing.
   */
  private void onDetectedInterfaceChanged() {
    if (wizardBean.getWizardMode() == WizardMode.CONNECT_IMPORT_APPLY)
      return;

    // Configure the CPU selection according to the device settings.
    final CPU cpu = equalGuiFieldsValues() ? CPU.COMMUNICATION_AND_APPLICATION : CPU.COMMUNICATION;
    // Any "cpu" event this setter fires arrives while paused is set and is dropped, which is why
    // the settings refresh is called directly below.
    wizardBean.setCPU(cpu);
    wizardBean.setCpuEnabled(true);
    // The selector is shown only when the settings differ, that is when the CPU chosen above is
    // COMMUNICATION.
    wizardBean.setCpuVisible(cpu != CPU.COMMUNICATION_AND_APPLICATION);

    // Update security settings from device.
    updateSettingsFromDevice();

    // Update page title.
    updatePageTitle();
  }

  private void onCPUChanged() {
    updateSettingsFromDevice();
  }

  /**
   * Copies the device settings of the current CPU into the settings bean and derives each field's
   * enabled, visible and editable flags. Only the combined CPU allows editing, and then by
   * security level; a single CPU is always read-only.
   */
  private void updateSettingsFromDevice() {
    if (wizardBean.getCPU() == CPU.COMMUNICATION_AND_APPLICATION) {
      settingsBean.update(wizardBean.getSecuritySettingsCom(), wizardBean.getSecuritySettingsApp());
      // Example with level DEVELOPMENT: security level, debug, console mode, ECC and master key
      // are enabled; root keys, firmware key and anchor are locked. With IMMUTABLE every
      // level-dependent flag is false.
      settingsBean.setSecurityLevelEnabled(settingsBean.getSecurityLevel() != SECURITY_LEVEL_IMMUTABLE);
      settingsBean.setDisableRootKeysEnabled(settingsBean.getSecurityLevel() == SECURITY_LEVEL_AUTHENTICATE);
      settingsBean.setDisableDebugEnabled(settingsBean.getSecurityLevel() == SECURITY_LEVEL_DEVELOPMENT || settingsBean.getSecurityLevel() == SECURITY_LEVEL_AUTHENTICATE);
      settingsBean.setDisableConsoleModeEnabled(settingsBean.getSecurityLevel() == SECURITY_LEVEL_DEVELOPMENT || settingsBean.getSecurityLevel() == SECURITY_LEVEL_AUTHENTICATE);
      // In this branch the CPU is the combined one, so console mode is always visible here.
      settingsBean.setDisableConsoleModeVisible(wizardBean.getCPU() != CPU.APPLICATION);
      settingsBean.setEnableIntramEccEnabled(settingsBean.getSecurityLevel() != SECURITY_LEVEL_IMMUTABLE);
      // The null check comes first, so an unknown chip type hides the ECC option rather than
      // throwing.
      settingsBean.setEnableIntramEccVisible(wizardBean.getChipType() != null && wizardBean.getChipType().getId() == 18 && wizardBean.getCPU() != CPU.APPLICATION);
      settingsBean.setFirmwareKeyEditable(settingsBean.getSecurityLevel() == SECURITY_LEVEL_DISABLED);
      settingsBean.setMasterKeyEditable(settingsBean.getSecurityLevel() != SECURITY_LEVEL_IMMUTABLE);
      settingsBean.setAnchorEditable(settingsBean.getSecurityLevel() == SECURITY_LEVEL_DISABLED);
    }
    else {
      // Any CPU other than COMMUNICATION, in practice APPLICATION, loads the application settings.
      if (wizardBean.getCPU() == CPU.COMMUNICATION) {
        settingsBean.update(wizardBean.getSecuritySettingsCom());
      }
      else {
        settingsBean.update(wizardBean.getSecuritySettingsApp());
      }

      settingsBean.setSecurityLevelEnabled(false);
      settingsBean.setDisableRootKeysEnabled(false);
      settingsBean.setDisableDebugEnabled(false);
      settingsBean.setDisableConsoleModeEnabled(false);
      settingsBean.setDisableConsoleModeVisible(wizardBean.getCPU() != CPU.APPLICATION);
      settingsBean.setEnableIntramEccEnabled(false);
      settingsBean.setEnableIntramEccVisible(wizardBean.getChipType() != null && wizardBean.getChipType().getId() == 18 && wizardBean.getCPU() != CPU.APPLICATION);
      settingsBean.setFirmwareKeyEditable(false);;
      settingsBean.setMasterKeyEditable(false);
      settingsBean.setAnchorEditable(false);
    }
  }

  /**
   * Applies an imported configuration. An empty chunk list leaves the page untouched. Two chunks
   * set the combined CPU and may be in either order; one chunk picks the CPU from its type. Any
   * other count keeps the CPU and loaded settings but still locks all fields.
   */
  private void onImportedConfigurationPathChanged() {
    List<SecuritySettings> settings = wizardBean.getImportedConfigurationChunks();
    if (settings.isEmpty())
      return;

    updatePageTitle();

    // Update wizard bean properties.
    wizardBean.setCpuEnabled(false);

    if (settings.size() == 2) {
      wizardBean.setCPU(CPU.COMMUNICATION_AND_APPLICATION);
      wizardBean.setCpuVisible(false);

      // The type of the first chunk decides the order; the other chunk is cast to the other type,
      // and a ClassCastException is caught and logged in propertyChange.
      if (settings.get(0) instanceof SecuritySettingsCom) {
        final SecuritySettingsCom settingsCom = (SecuritySettingsCom) settings.get(0);
        final SecuritySettingsApp settingsApp = (SecuritySettingsApp) settings.get(1);

        settingsBean.update(settingsCom, settingsApp);
      }
      else {
        final SecuritySettingsCom settingsCom = (SecuritySettingsCom) settings.get(1);
        final SecuritySettingsApp settingsApp = (SecuritySettingsApp) settings.get(0);

        settingsBean.update(settingsCom, settingsApp);
      }
    }

    if (settings.size() == 1) {
      wizardBean.setCpuVisible(true);

      if (settings.get(0) instanceof SecuritySettingsCom) {
        final SecuritySettingsCom settingsCom = (SecuritySettingsCom) settings.get(0);
        wizardBean.setCPU(CPU.COMMUNICATION);
        settingsBean.update(settingsCom);
      }
      else {
        final SecuritySettingsApp settingsApp = (SecuritySettingsApp) settings.get(0);
        wizardBean.setCPU(CPU.APPLICATION);
        settingsBean.update(settingsApp);
      }
    }

    // Imported settings are always shown read-only, whatever their security level.
    settingsBean.setSecurityLevelEnabled(false);
    settingsBean.setDisableRootKeysEnabled(false);
    settingsBean.setDisableDebugEnabled(false);
    settingsBean.setDisableConsoleModeEnabled(false);
    settingsBean.setDisableConsoleModeVisible(wizardBean.getCPU() != CPU.APPLICATION);
    settingsBean.setEnableIntramEccEnabled(false);
    settingsBean.setEnableIntramEccVisible(wizardBean.getChipType() != null && wizardBean.getChipType().getId() == 18 && wizardBean.getCPU() != CPU.APPLICATION);
    settingsBean.setFirmwareKeyEditable(false);
    settingsBean.setMasterKeyEditable(false);
    settingsBean.setAnchorEditable(false);
  }

  /**
   * Applies the constraints of the newly selected level. DISABLED locks and clears all three
   * disable options. DEVELOPMENT locks and clears only root keys and leaves debug and console
   * values as chosen. Any other level, IMMUTABLE included, enables all three.
   */
  private void onSecurityLevelChanged() {
    SecurityLevel value = settingsBean.getSecurityLevel();

    // Account for constraints defined by the current selected security level.
    if (value == SECURITY_LEVEL_DISABLED) {
      settingsBean.setDisableRootKeysEnabled(false);
      settingsBean.setDisableDebugEnabled(false);
      settingsBean.setDisableConsoleModeEnabled(false);

      settingsBean.setDisableRootKeys(false);
      settingsBean.setDisableDebug(false);
      settingsBean.setDisableConsoleMode(false);
    }
    else if (value == SECURITY_LEVEL_DEVELOPMENT) {
      settingsBean.setDisableRootKeysEnabled(false);
      settingsBean.setDisableDebugEnabled(true);
      settingsBean.setDisableConsoleModeEnabled(true);

      settingsBean.setDisableRootKeys(false);
    }
    else {
      settingsBean.setDisableRootKeysEnabled(true);
      settingsBean.setDisableDebugEnabled(true);
      settingsBean.setDisableConsoleModeEnabled(true);
    }
  }

  /**
   * Only the combined CPU puts the CPU name in the title.
   */
  private void updatePageTitle() {
    final CPU cpu = wizardBean.getCPU();
    final String pageTitle = cpu == CPU.COMMUNICATION_AND_APPLICATION ? String.format("Security Settings (%s)", CPU.COMMUNICATION_AND_APPLICATION.getName()) : "Security Settings";
    setTitle(pageTitle);
  }

  private SecuritySettings getDeviceSettings() {
    // APPLICATION uses the application settings; COMMUNICATION, the combined CPU or any other
    // value uses the communication settings.
    return wizardBean.getCPU() == CPU.APPLICATION ? wizardBean.getSecuritySettingsApp() : wizardBean.getSecuritySettingsCom();
  }

  /**
   * Returns {@code true} if the communication and application settings are equal in all UI fields.
   */
  private boolean equalGuiFieldsValues() {
    if (wizard.areUIFieldsEqual(wizardBean.getSecuritySettingsCom(), wizardBean.getSecuritySettingsApp())) {
      return true;
    }

    return false;
  }

  /**
   * Statuses are cleared first so that field messages from an earlier state don't linger. Page
   * checks run in order and the first match decides the message and completeness.
   */
  private void validate() {
    settingsBean.clearValidationStatuses();
    SecuritySettings deviceSettings = getDeviceSettings();

    // When applying and exporting to a device at AUTHENTICATE or DEVELOPMENT, the firmware key and
    // anchor get informational read-only statuses.
    if (wizardBean.getWizardMode() == WizardMode.CONNECT_APPLY_EXPORT &&
        (deviceSettings.getSecurityLevel() == SECURITY_LEVEL_AUTHENTICATE || deviceSettings.getSecurityLevel() == SECURITY_LEVEL_DEVELOPMENT)) {
      settingsBean.setValidationStatus("firmwareKey", new Status(IStatus.INFO, "com.zalsania.netx.tools.security", "Firmware key cannot be changed (read-only) until security is disabled"));
      settingsBean.setValidationStatus("anchor", new Status(IStatus.INFO, "com.zalsania.netx.tools.security", "Device data cannot be changed (read-only) until security is disabled"));
    }

    // Differing settings take precedence: for example, a device at IMMUTABLE whose settings differ
    // lands here and leaves the page incomplete.
    if (!equalGuiFieldsValues()) {
      setMessage("Security settings cannot be changed (read-only)", IMessageProvider.INFORMATION);
      setPageComplete(false);
    }
    else if (deviceSettings.getSecurityLevel() == SECURITY_LEVEL_IMMUTABLE) {
      setMessage("Security settings cannot be changed (read-only)", IMessageProvider.INFORMATION);
      setPageComplete(true);
    }
    else if (settingsBean.getSecurityLevel() != SECURITY_LEVEL_DISABLED && settingsBean.getFirmwareKey() == null) {
      setMessage("Please import a firmware key required for secure boot", IMessageProvider.INFORMATION);
      setPageComplete(false);
    }
    else if (settingsBean.getSecurityLevel() == SECURITY_LEVEL_AUTHENTICATE && settingsBean.getMasterKey() == null) {
      // With root keys disabled a missing master key is only a prompt; otherwise it is shown as an
      // error. The page stays incomplete either way.
      if (settingsBean.getDisableRootKeys()) {
        setMessage("Please import a master key required for security level authenticate", IMessageProvider.INFORMATION);
      }
      else {
        setMessage("Master key is required for security level authenticate", IMessageProvider.ERROR);
      }

      setPageComplete(false);
    }
    else {
      // All checks passed: the message is cleared and the user may continue.
      setMessage("");
      setPageComplete(true);
    }
  }

  /**
   * Sums each control's height when laid out at its current width, so wrapped content at the
   * present width sets the minimum scroll height. Only the height is set; the horizontal minimum
   * is left as set in createControl.
   */
  private static void updateScrollCompositeHeight(ScrolledComposite sc, Composite[] controls) {
    int minHeight = 0;
    for (Control ctrl : controls) {
      Point computeSize = ctrl.computeSize(ctrl.getSize().x, SWT.DEFAULT);
      minHeight += computeSize.y;
    }
    sc.setMinHeight(minHeight);
  }

  /**
   * Static final, so it is set when the class is initialized, before any instance calls
   * createControl, despite being declared last.
   */
  private static final int PAGE_WIDTH = DPIUtil.scale(450);

}
