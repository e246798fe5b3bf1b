/*
 * Holds the state that the wizard's pages share. This covers the flasher version, the detected and
 * selected device interfaces, chip type, helper binaries, wizard mode, imported settings, and the
 * flags that select or enable options. Most setters capture the old value, store the new one, and
 * then call firePropertyChange from ValidationBean under the matching PROPERTY_ constant, so
 * listeners can follow each change by name. Secure boot mode, the Com and App settings and the
 * unique ID are plain fields that fire no event. The settings bean and the signature bean are
 * created once, exposed only through getters, and changed in place.
 */
package com.zalsania.netx.tools.security.config.ui.wizard;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.helperbinaries.SignatureGroupBean;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("javadoc")
public class ConfigWizardBean extends ValidationBean {

    /**
     * These are the property names passed to firePropertyChange. A listener must use the same
     * string to observe a field, so renaming a field changes nothing for listeners unless the
     * constant changes too.
     */
    public static final String PROPERTY_FLASHER_VERSION = "flasherVersion";
    public static final String PROPERTY_WIZARD_MODE = "wizardMode";
    public static final String PROPERTY_DETECTED_INTERFACES = "detectedInterfaces";
    public static final String PROPERTY_SELECTED_INTERFACE = "selectedInterface";
    public static final String PROPERTY_DETECTED_INTERFACE = "detectedInterface";
    public static final String PROPERTY_IMPORTED_CONFIGURATION_PATH = "importedConfigurationPath";
    public static final String PROPERTY_IMPORTED_CONFIGURATION_SETTINGS = "importedConfigurationSettings";
    public static final String PROPERTY_CHIP_TYPE = "chipType";
    public static final String PROPERTY_HELPER_BINARIES = "helperBinaries";
    public static final String PROPERTY_CPU = "cpu";
    public static final String PROPERTY_CPU_ENABLED = "cpuEnabled";
    public static final String PROPERTY_CPU_VISIBLE = "cpuVisible";
    public static final String PROPERTY_APPLY = "apply";
    public static final String PROPERTY_APPLY_ENABLED = "applyEnabled";
    public static final String PROPERTY_EXPORT_ENABLED = "exportEnabled";
    public static final String PROPERTY_SET_KEK_SELECTED = "setKEKSelected";
    public static final String PROPERTY_SET_KEK_ENABLED = "setKEKEnabled";

    private String flasherVersion;

    /**
     * The defaults describe a fresh wizard before any device is found: no interface, chip or
     * helper binaries, secure boot off, the CPU choice enabled but hidden, and both apply and
     * export enabled.
     */
    private WizardMode wizardMode = WizardMode.CONNECT_APPLY_EXPORT;
    /**
     * Collections.emptyList() is immutable, so code must replace this list through
     * setDetectedInterfaces rather than add to it. The imported settings list below works the same
     * way.
     */
    private List<DeviceInterface> detectedInterfaces = Collections.emptyList();
    private DeviceInterface selectedInterface = null;
    private DeviceInterface detectedInterface = null;
    private ChipType chipType = null;
    private HelperBinaries helperBinaries = null;
    /**
     * This field has no PROPERTY_ constant, and its setter fires no event.
     */
    private IFlasher.SecureBootMode secureBootMode = IFlasher.SecureBootMode.SECURE_BOOT_DISABLED;
    private String importedConfigurationPath = null;
    private List<SecuritySettings> importedConfigurationSettings = Collections.emptyList();
    private CPU cpu = CPU.COMMUNICATION_AND_APPLICATION;
    private boolean cpuEnabled = true;
    private boolean cpuVisible = false;
    /**
     * This bean is created once and has no setter. Callers get it through the getter and change it
     * in place, so every holder sees the same instance. The signature bean below works the same
     * way.
     */
    private SecuritySettingsBean securitySettingsBean = new SecuritySettingsBean();
    private boolean apply = true;
    private boolean applyEnabled = true;
    private boolean exportEnabled = true;
    /**
     * Both KEK flags are left at the Java default of false, so the option starts neither selected
     * nor enabled until some code sets them.
     */
    private boolean setKEKSelected;
    private boolean setKEKEnabled;
    private SignatureGroupBean signatureBean = new SignatureGroupBean();

    /**
     * The reset helper binaries are tracked apart from helperBinaries with their own events. They
     * start unset, while their enabling flag starts true.
     */
    public static final String PROPERTY_RESET_HELPER_BINARIES = "resetHelperBinaries";
    public static final String PROPERTY_RESET_HELPER_BINARIES_ENABLED = "resetHelperBinariesEnabled";
    private HelperBinaries resetHelperBinaries = null;
    private boolean resetHelperBinariesEnabled = true;
    public static final String PROPERTY_SIGN_CONFIGURATION_SELECTED = "signConfigurationSelected";
    public static final String PROPERTY_SIGN_CONFIGURATION_ENABLED = "signConfigurationEnabled";
    /**
     * Signing the configuration starts unselected but enabled, unlike the KEK flags above, which
     * both start false.
     */
    private boolean signConfigurationSelected = false;
    private boolean signConfigurationEnabled = true;

    /**
     * The Com and App settings start as defaults from their own constructors. Their setters
     * replace the whole object without an event.
     */
    private SecuritySettingsCom securitySettingsCom = new SecuritySettingsCom();
    private SecuritySettingsApp securitySettingsApp = new SecuritySettingsApp();
    /**
     * This holds twelve bytes, all zero until setUniqueID stores another array. The getter hands
     * out this array itself, so a caller writing into it changes the bean's state directly.
     */
    private byte[] uniqueID = new byte[12];

    /**
     * @return the flasherVersion
     */
    public String getFlasherVersion() {
        return flasherVersion;
    }

    /**
     * @param flasherVersion
     *            the flasherVersion to set
     */
    public void setFlasherVersion(String flasherVersion) {
        String oldFlasherVersion = this.flasherVersion;
        this.flasherVersion = flasherVersion;
        // The old value is read before the field is overwritten so that the event carries both
        // values. Reversing these steps would report the new value as the old one.
        firePropertyChange(PROPERTY_FLASHER_VERSION, oldFlasherVersion, flasherVersion);
    }

    public WizardMode getWizardMode() {
        return wizardMode;
    }

    public void setWizardMode(WizardMode wizardMode) {
        WizardMode oldWizardMode = this.wizardMode;
        this.wizardMode = wizardMode;
        firePropertyChange(PROPERTY_WIZARD_MODE, oldWizardMode, wizardMode);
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

    /**
     * The selected and detected interfaces are separate fields with separate events, and setting
     * one leaves the other unchanged.
     */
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

    public ChipType getChipType() {
        return chipType;
    }

    public void setChipType(ChipType chipType) {
        ChipType oldChipType = this.chipType;
        this.chipType = chipType;
        firePropertyChange(PROPERTY_CHIP_TYPE, oldChipType, chipType);
    }

    public IFlasher.SecureBootMode getSecureBootMode() {
        return secureBootMode;
    }

    /**
     * Unlike most setters here, this one fires no property change, so a listener learns of a new
     * mode only when it reads the getter again.
     */
    public void setSecureBootMode(IFlasher.SecureBootMode mode) {
        this.secureBootMode = mode;
    }

    public HelperBinaries getHelperBinaries() {
        return helperBinaries;
    }

    public void setHelperBinaries(HelperBinaries helperBinaries) {
        HelperBinaries oldHelperBinaries = this.helperBinaries;
        this.helperBinaries = helperBinaries;
        firePropertyChange(PROPERTY_HELPER_BINARIES, oldHelperBinaries, helperBinaries);
    }

    public String getImportedConfigurationPath() {
        return importedConfigurationPath;
    }

    public void setImportedConfigurationPath(String configurationPath) {
        String oldImportedConfigurationPath = this.importedConfigurationPath;
        this.importedConfigurationPath = configurationPath;
        firePropertyChange(PROPERTY_IMPORTED_CONFIGURATION_PATH, oldImportedConfigurationPath, configurationPath);
    }

    /**
     * The accessor is named for chunks, but the event uses
     * PROPERTY_IMPORTED_CONFIGURATION_SETTINGS. Listeners must therefore filter on
     * importedConfigurationSettings to see changes to this list.
     */
    public List<SecuritySettings> getImportedConfigurationChunks() {
        return importedConfigurationSettings;
    }

    public void setImportedConfigurationChunks(List<SecuritySettings> chunks) {
        List<SecuritySettings> oldImportedConfigurationSettings = importedConfigurationSettings;
        this.importedConfigurationSettings = chunks;
        firePropertyChange(PROPERTY_IMPORTED_CONFIGURATION_SETTINGS, oldImportedConfigurationSettings, chunks);
    }

    public CPU getCPU() {
        return cpu;
    }

    public void setCPU(CPU cpu) {
        CPU oldCpu = this.cpu;
        this.cpu = cpu;
        firePropertyChange(PROPERTY_CPU, oldCpu, cpu);
    }

    public boolean isCpuEnabled() {
        return cpuEnabled;
    }

    public void setCpuEnabled(boolean cpuEnabled) {
        // The primitive old value is boxed to Boolean before the field changes. Every boolean
        // setter below repeats this capture-then-assign order.
        Boolean oldCpuEnabled = this.cpuEnabled;
        this.cpuEnabled = cpuEnabled;
        firePropertyChange(PROPERTY_CPU_ENABLED, oldCpuEnabled, cpuEnabled);
    }

    public boolean isCpuVisible() {
        return cpuVisible;
    }

    public void setCpuVisible(boolean cpuVisible) {
        Boolean oldCpuVisible = this.cpuVisible;
        this.cpuVisible = cpuVisible;
        firePropertyChange(PROPERTY_CPU_VISIBLE, oldCpuVisible, cpuVisible);
    }

    public SecuritySettingsBean getSecuritySettingsBean() {
        return securitySettingsBean;
    }

    public boolean isApply() {
        return apply;
    }

    /**
     * apply and applyEnabled are independent: one records the choice and the other its enabled
     * state. Setting one never touches the other.
     */
    public void setApply(boolean apply) {
        Boolean oldApply = this.apply;
        this.apply = apply;
        firePropertyChange(PROPERTY_APPLY, oldApply, apply);
    }

    public boolean isApplyEnabled() {
        return applyEnabled;
    }

    public void setApplyEnabled(boolean applyEnabled) {
        Boolean oldApplyEnabled = this.applyEnabled;
        this.applyEnabled = applyEnabled;
        firePropertyChange(PROPERTY_APPLY_ENABLED, oldApplyEnabled, applyEnabled);
    }

    public boolean isExportEnabled() {
        return exportEnabled;
    }

    public void setExportEnabled(boolean exportEnabled) {
        Boolean oldExportEnabled = this.exportEnabled;
        this.exportEnabled = exportEnabled;
        firePropertyChange(PROPERTY_EXPORT_ENABLED, oldExportEnabled, exportEnabled);
    }

    /**
     * @return the setKEKSelected
     */
    public boolean getSetKEKSelected() {
        return setKEKSelected;
    }

    /**
     * @param setKEKSelected
     *            the setKEKSelected to set
     */
    public void setSetKEKSelected(boolean setKEKSelected) {
        Boolean oldSetKEKSelected = this.setKEKSelected;
        this.setKEKSelected = setKEKSelected;
        firePropertyChange(PROPERTY_SET_KEK_SELECTED, oldSetKEKSelected, setKEKSelected);
    }

    /**
     * @return the setKEKEnabled
     */
    public boolean getSetKEKEnabled() {
        return setKEKEnabled;
    }

    /**
     * @param setKEKEnabled
     *            the setKEKEnabled to set
     */
    public void setSetKEKEnabled(boolean setKEKEnabled) {
        Boolean oldSetKEKEnabled = this.setKEKEnabled;
        this.setKEKEnabled = setKEKEnabled;
        firePropertyChange(PROPERTY_SET_KEK_ENABLED, oldSetKEKEnabled, setKEKEnabled);
    }

    public HelperBinaries getResetHelperBinaries() {
        return resetHelperBinaries;
    }

    /**
     * This fires under PROPERTY_RESET_HELPER_BINARIES, so listeners of helperBinaries see nothing
     * when only the reset binaries change.
     */
    public void setResetHelperBinaries(HelperBinaries helperBinaries) {
        HelperBinaries oldHelperBinaries = this.resetHelperBinaries;
        this.resetHelperBinaries = helperBinaries;
        firePropertyChange(PROPERTY_RESET_HELPER_BINARIES, oldHelperBinaries, helperBinaries);
    }

    public boolean getResetHelperBinariesEnabled() {
        return resetHelperBinariesEnabled;
    }

    public void setResetHelperBinariesEnabled(boolean resetHelperBinariesEnabled) {
        Boolean oldHelperBinaries = this.resetHelperBinariesEnabled;
        this.resetHelperBinariesEnabled = resetHelperBinariesEnabled;
        firePropertyChange(PROPERTY_RESET_HELPER_BINARIES_ENABLED, oldHelperBinaries, resetHelperBinariesEnabled);
    }

    public boolean getSignConfigurationSelected() {
        return signConfigurationSelected;
    }

    public void setSignConfigurationSelected(boolean selected) {
        Boolean oldSelected = this.signConfigurationSelected;
        this.signConfigurationSelected = selected;
        firePropertyChange(PROPERTY_SIGN_CONFIGURATION_SELECTED, oldSelected, selected);
    }

    public boolean getSignConfigurationEnabled() {
        return signConfigurationEnabled;
    }

    public void setSignConfigurationEnabled(boolean enabled) {
        Boolean oldEnabled = this.signConfigurationEnabled;
        this.signConfigurationEnabled = enabled;
        firePropertyChange(PROPERTY_SIGN_CONFIGURATION_ENABLED, oldEnabled, enabled);
    }

    public SignatureGroupBean getSignatureBean() {
        return signatureBean;
    }

    /**
     * @return the securitySettingsCom
     */
    public SecuritySettingsCom getSecuritySettingsCom() {
        return securitySettingsCom;
    }

    /**
     * @param securitySettingsCom
     *            the securitySettingsCom to set
     */
    public void setSecuritySettingsCom(SecuritySettingsCom securitySettingsCom) {
        // This replaces the whole Com settings object by reference and fires no event, so anyone
        // still holding the previous instance keeps editing the old one.
        this.securitySettingsCom = securitySettingsCom;
    }

    /**
     * @return the securitySettingsApp
     */
    public SecuritySettingsApp getSecuritySettingsApp() {
        return securitySettingsApp;
    }

    /**
     * @param securitySettingsApp
     *            the securitySettingsApp to set
     */
    public void setSecuritySettingsApp(SecuritySettingsApp securitySettingsApp) {
        this.securitySettingsApp = securitySettingsApp;
    }

    /**
     * @return the uniqueID
     */
    public byte[] getUniqueID() {
        return uniqueID;
    }

    /**
     * @param uniqueID
     *            the uniqueID to set
     */
    public void setUniqueID(byte[] uniqueID) {
        // The given array is stored by reference with no length check, so after this call the
        // array may no longer be twelve bytes.
        this.uniqueID = uniqueID;
    }
}
