/*
 * Adds a CDT build property tab for netX binary projects with two read-only combos, one for the
 * chip type and one for the warning level. Picking a chip type copies a fixed set of option values
 * onto matching toolchain and tool options. Picking a warning level turns a group of warning
 * options on or off. Both combos are also stored as build properties of the configuration, and
 * updateData reads those properties back into the combos. updateData must run before the listeners
 * or the perform methods, since they all work on the resource info it sets.
 */
package com.zalsania.netx.cdt.ui.propertyTabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.IBuildObjectProperties;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.cdt.ui.newui.ICPropertyTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class NetXDevelopmentSettingsPage extends AbstractCBuildPropertyTab implements ICPropertyTab {
    /**
     * Option id prefixes for the warning level combo; an option counts as a warning option when
     * its id starts with any entry, so longer ids under one of these prefixes match too.
     */
    private static final List<String> WARNING_SETTINGS_IDS = new ArrayList<>();

    static {
        WARNING_SETTINGS_IDS.add("com.zalsania.netx.cdt.core.common.c.cpp.compiler.category.warnings.systemHeaders");
        WARNING_SETTINGS_IDS.add("com.zalsania.netx.cdt.core.common.c.cpp.compiler.category.warnings.badFunctionCast");
        WARNING_SETTINGS_IDS.add("com.zalsania.netx.cdt.core.common.c.cpp.compiler.category.warnings.signCompare");
        WARNING_SETTINGS_IDS.add("com.zalsania.netx.cdt.core.common.c.cpp.compiler.category.warnings.switchDefault");
        WARNING_SETTINGS_IDS.add("com.zalsania.netx.cdt.core.common.c.cpp.compiler.category.warnings.strictPrototypes");
        WARNING_SETTINGS_IDS.add("com.zalsania.netx.cdt.core.common.c.cpp.compiler.category.warnings.pointerArith");
    }

    private static final List<String> NETX_DEVELOPMENT_SETTINGS = new ArrayList<>();

    static {
        NETX_DEVELOPMENT_SETTINGS.add("com.zalsania.netx.cdt.core.architecture");
        NETX_DEVELOPMENT_SETTINGS.add("com.zalsania.netx.cdt.core.floatingPoint");
    }

    /**
     * Values for the netX90 COM chip type, keyed by option id prefix; the chip listener gives each
     * option whose id starts with a key that key's value.
     */
    private static final Map<String, String> NETX_DEVELOPMENT_SETTINGS_NETX90_COM = new HashMap<>();

    static {
        NETX_DEVELOPMENT_SETTINGS_NETX90_COM.put("com.zalsania.netx.cdt.core.architecture",
                "com.zalsania.netx.cdt.core.architecture.armv7em");
        NETX_DEVELOPMENT_SETTINGS_NETX90_COM.put("com.zalsania.netx.cdt.core.floatingPoint",
                "com.zalsania.netx.cdt.core.floatingPoint.software");
        NETX_DEVELOPMENT_SETTINGS_NETX90_COM.put("com.zalsania.netx.cdt.core.instructionSet",
                "com.zalsania.netx.cdt.core.instructionSet.thumb");
        NETX_DEVELOPMENT_SETTINGS_NETX90_COM.put("com.zalsania.netx.cdt.core.hbootImage.base.general.netXType",
                "com.zalsania.netx.cdt.core.hbootImage.base.general.netXType.netx90b");
    }

    /**
     * Values for the netX90 APP chip type, used in the same prefix way as the COM map.
     */
    private static final Map<String, String> NETX_DEVELOPMENT_SETTINGS_NETX90_APP = new HashMap<>();

    static {
        NETX_DEVELOPMENT_SETTINGS_NETX90_APP.put("com.zalsania.netx.cdt.core.architecture",
                "com.zalsania.netx.cdt.core.architecture.armv7em");
        NETX_DEVELOPMENT_SETTINGS_NETX90_APP.put("com.zalsania.netx.cdt.core.floatingPoint",
                "com.zalsania.netx.cdt.core.floatingPoint.software");
        NETX_DEVELOPMENT_SETTINGS_NETX90_APP.put("com.zalsania.netx.cdt.core.instructionSet",
                "com.zalsania.netx.cdt.core.instructionSet.thumb");
        NETX_DEVELOPMENT_SETTINGS_NETX90_APP.put("com.zalsania.netx.cdt.core.hbootImage.base.general.netXType",
                "com.zalsania.netx.cdt.core.hbootImage.base.general.netXType.netx90b");
    }

    /**
     * Values for the netX10/51/52 chip type. It has no instruction set entry, so that option keeps
     * its current value when this chip is picked.
     */
    private static final Map<String, String> NETX_DEVELOPMENT_SETTINGS_NETX10_51_52 = new HashMap<>();

    static {
        NETX_DEVELOPMENT_SETTINGS_NETX10_51_52.put("com.zalsania.netx.cdt.core.architecture",
                "com.zalsania.netx.cdt.core.architecture.armv7em");
        NETX_DEVELOPMENT_SETTINGS_NETX10_51_52.put("com.zalsania.netx.cdt.core.floatingPoint",
                "com.zalsania.netx.cdt.core.floatingPoint.software");
        NETX_DEVELOPMENT_SETTINGS_NETX10_51_52.put("com.zalsania.netx.cdt.core.hbootImage.base.general.netXType",
                "com.zalsania.netx.cdt.core.hbootImage.base.general.netXType.netx56");
    }

    /**
     * Item order here (0 Undefined, 1 netX90 COM, 2 netX90 APP, 3 netX10/51/52) must match the
     * switches in getNetXDevStringBuildProp, getNetXDevSettingsMap and updateData.
     */
    private Combo chipTypeCombo;
    private Combo warningLevelCombo;

    /**
     * Resource info of the configuration being edited; it is set by updateData and is null before
     * the first call, which is why the perform methods return early on null.
     */
    private IResourceInfo fInfo;

    /**
     * Shows the tab only for a folder description whose configuration, project, build info and
     * project type all exist and whose build artefact type id is the netX binary one; any other
     * description hides it.
     */
    @Override
    public boolean canBeVisible() {
        ICResourceDescription resDesc = getResDesc();

        if (resDesc instanceof ICFolderDescription) {
            ICFolderDescription folderDesc = (ICFolderDescription) resDesc;
            ICConfigurationDescription configuration = folderDesc.getConfiguration();
            if (configuration == null) {
                return false;
            }

            IProject project = configuration.getProjectDescription().getProject();
            if (project == null) {
                return false;
            }

            IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
            if (buildInfo == null) {
                return false;
            }

            IManagedProject managedProject = buildInfo.getManagedProject();
            if (managedProject.getProjectType() == null) {
                return false;
            }
            IBuildPropertyValue buildArtefactType = managedProject.getProjectType().getBuildArtefactType();

            return buildArtefactType.getId().equals("com.zalsania.netx.cdt.core.buildArtefactType.binary");
        } else {
            return false;
        }
    }

    /**
     * Builds a two-column grid of label and combo pairs. Each combo's listener changes build
     * options at once and then stores both combo states as build properties on fInfo's
     * configuration.
     */
    @Override
    protected void createControls(Composite parent) {
        super.createControls(parent);

        //Layout
        usercomp.setLayout(new GridLayout(2, false));

        //netX Chip Type Selection
        Label chipTypeLabel = new Label(usercomp, SWT.NONE);
        chipTypeLabel.setText("netX Chip type");
        chipTypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        chipTypeCombo = new Combo(usercomp, SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
        chipTypeCombo.add("Undefined");
        chipTypeCombo.add("netX90 COM");
        chipTypeCombo.add("netX90 APP");
        chipTypeCombo.add("netX10/51/52");
        chipTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        chipTypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Gathers every option of the toolchain and of each tool in fInfo, keyed by the
                // object that holds it, since ManagedBuildManager.setOption needs that holder.
                IConfiguration configuration = (IConfiguration) fInfo.getParent();

                Map<IHoldsOptions, List<IOption>> allOptions = new HashMap<>();

                // ToolChain
                IToolChain toolChain = configuration.getToolChain();
                IOption[] options = toolChain.getOptions();
                allOptions.put(toolChain, Arrays.asList(options));

                // Tools
                ITool[] tools = fInfo.getTools();
                for (ITool tool : tools) {
                    options = tool.getOptions();
                    allOptions.put(tool, Arrays.asList(options));
                }

                // With "Undefined" or no selection this is null, so no option changes, but the
                // chip type property is still written below.
                Map<String, String> value = getNetXDevSettingsMap();

                if (value != null) {
                    for (Map.Entry<IHoldsOptions, List<IOption>> entry : allOptions.entrySet()) {
                        for (IOption option : entry.getValue()) {
                            // Takes the first map key that is a prefix of the option id. For
                            // example, an option whose id starts with the architecture key
                            // receives the armv7em value. Options that match no key are left
                            // alone.
                            String key = value.keySet().stream().filter(s -> option.getId().startsWith(s))
                                    .findFirst().orElse(null);
                            if (key == null) {
                                continue;
                            }
                            ManagedBuildManager.setOption(fInfo, entry.getKey(), option, value.get(key));
                        }
                    }
                }

                // A null store makes applyBuildProps write to fInfo's own configuration.
                applyBuildProps(null);
            }
        });

        //Warning Level Selection
        Label warningLevelLabel = new Label(usercomp, SWT.NONE);
        warningLevelLabel.setText("Warning level");
        warningLevelLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        warningLevelCombo = new Combo(usercomp, SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
        warningLevelCombo.add("Default");
        warningLevelCombo.add("Level 1");
        warningLevelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        warningLevelCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IConfiguration configuration = (IConfiguration) fInfo.getParent();

                Map<IHoldsOptions, List<IOption>> allOptions = new HashMap<>();

                // ToolChain
                IToolChain toolChain = configuration.getToolChain();
                IOption[] options = toolChain.getOptions();
                allOptions.put(toolChain, Arrays.asList(options));

                // Tools
                ITool[] tools = fInfo.getTools();
                for (ITool tool : tools) {
                    options = tool.getOptions();
                    allOptions.put(tool, Arrays.asList(options));
                }

                // Index 0 ("Default") turns the warning options off, and any other index turns
                // them on.
                boolean value = warningLevelCombo.getSelectionIndex() != 0;
                for (Map.Entry<IHoldsOptions, List<IOption>> entry : allOptions.entrySet()) {
                    for (IOption option : entry.getValue()) {
                        // Only options whose id starts with one of the warning prefixes are
                        // changed.
                        if (!WARNING_SETTINGS_IDS.stream().anyMatch(s -> option.getId().startsWith(s))) {
                            continue;
                        }

                        ManagedBuildManager.setOption(fInfo, entry.getKey(), option, value);
                    }
                }

                applyBuildProps(null);
            }
        });
    }

    /**
     * Writes the combo states to fInfo's configuration before the superclass finishes the OK
     * handling.
     */
    @Override
    protected void performOK() {
        if (fInfo == null) {
            return;
        }

        System.out.println("performOK");
        applyBuildProps(null);
        super.performOK();
    }

    /**
     * Reports that changes on this tab affect the indexer.
     */
    @Override
    protected boolean isIndexerAffected() {
        return true;
    }

    /**
     * Stores the combo states in the configuration behind dst rather than in fInfo's own
     * configuration.
     */
    @Override
    protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
        if (fInfo == null) {
            return;
        }

        System.out.println("performApply");
        applyBuildProps(dst);
    }

    /**
     * Writes the debug level and chip type build properties from the current combo selections. A
     * null store means fInfo is used, and otherwise the resource info comes from getResCfg(store).
     * A CoreException from setProperty is printed and the remaining steps are skipped.
     */
    private void applyBuildProps(ICResourceDescription store) {
        IResourceInfo storeResource;

        if (store == null) {
            storeResource = fInfo;
        } else {
            storeResource = getResCfg(store);
        }

        IConfiguration config = (IConfiguration) storeResource.getParent();
        IBuildObjectProperties buildProperties = config.getBuildProperties();

        try {
            // Warning index 0 maps to the default debug level value and any other index maps to
            // the first level value.
            buildProperties.setProperty("com.zalsania.netx.cdt.core.buildProperty.debugLevel",
                    warningLevelCombo.getSelectionIndex() == 0
                    ? "com.zalsania.netx.cdt.core.buildProperty.debugLevel.default" :
                    "com.zalsania.netx.cdt.core.buildProperty.debugLevel.first"
            );
            buildProperties.setProperty("com.zalsania.netx.cdt.core.buildProperty.chipType", getNetXDevStringBuildProp());
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until updateData has set fInfo.
     */
    @Override
    protected void performDefaults() {
        if (fInfo == null) {
            return;
        }

        System.out.println("performDefaults");
        // The combos are reset, and the warning level listener then clears the warning options and
        // stores the build properties. Chip options stay as they are, as when "Undefined" is picked.
        chipTypeCombo.select(0);
        // Selecting through code does not fire the selection listener, so the event is sent by
        // hand.
        warningLevelCombo.select(0);
        warningLevelCombo.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Points the tab at the resource info of cfg and reloads both combos from its configuration's
     * build properties. When the info is the same object as before, the combos keep what the user
     * has picked.
     */
    @Override
    public void updateData(ICResourceDescription cfg) {
        System.out.println("updateData");
        IResourceInfo oldInfo = fInfo;
        fInfo = getResCfg(cfg);

        System.out.println(String.format("=== Page cfg hash = %d, Arg cfg hash = %d ===", getResDesc().hashCode(), cfg.hashCode()));

        // Returning here keeps pending combo choices from being overwritten by the stored
        // properties.
        if (oldInfo == fInfo) {
            return;
        }

        System.out.println("NETXDEV RESOURCE HASH = " + fInfo.hashCode());

        IConfiguration configuration = (IConfiguration) fInfo.getParent();
        IBuildObjectProperties buildProperties = configuration.getBuildProperties();

        IBuildProperty debugLevel = buildProperties.getProperty("com.zalsania.netx.cdt.core.buildProperty.debugLevel");
        String debugLevelValue = debugLevel.getValue().toString();

        // A debug level that matches neither known value falls back to index 0.
        int selection = 0;
        if (debugLevelValue.equals("com.zalsania.netx.cdt.core.buildProperty.debugLevel.default")) {
            selection = 0;
        } else if (debugLevelValue.equals("com.zalsania.netx.cdt.core.buildProperty.debugLevel.first")) {
            selection = 1;
        }
        warningLevelCombo.select(selection);

        IBuildProperty chipType = buildProperties.getProperty("com.zalsania.netx.cdt.core.buildProperty.chipType");
        String chipTypeVal = chipType.getValue().toString();

        // Maps stored chip type values to combo indexes; any other value, including the undefined
        // one, selects "Undefined".
        if (chipTypeVal.equals("com.zalsania.netx.cdt.core.buildProperty.chipType.netX90.com")) {
            chipTypeCombo.select(1);
        } else if (chipTypeVal.equals("com.zalsania.netx.cdt.core.buildProperty.chipType.netX90.app")) {
            chipTypeCombo.select(2);
        } else if (chipTypeVal.equals("com.zalsania.netx.cdt.core.buildProperty.chipType.netX")) {
            chipTypeCombo.select(3);
        } else {
            chipTypeCombo.select(0);
        }
    }

    /**
     * Only prints a trace line and touches no widget.
     */
    @Override
    protected void updateButtons() {
        System.out.println("updateButtons");
    }

    /**
     * Turns the chip combo index into the value stored in the chip type property. For example,
     * index 2 gives the netX90 APP value. An index of -1 (no selection) or any unknown index
     * returns null.
     */
    private String getNetXDevStringBuildProp() {
        switch (chipTypeCombo.getSelectionIndex()) {
            case 0:
                return "com.zalsania.netx.cdt.core.buildProperty.chipType.undefined";
            case 1:
                return "com.zalsania.netx.cdt.core.buildProperty.chipType.netX90.com";
            case 2:
                return "com.zalsania.netx.cdt.core.buildProperty.chipType.netX90.app";
            case 3:
                return "com.zalsania.netx.cdt.core.buildProperty.chipType.netX";
            default:
                return null;
        }
    }

    /**
     * Returns the option map for the chip combo index. Index 0 ("Undefined") and -1 return null,
     * which the chip listener reads as "change no options".
     */
    private Map<String, String> getNetXDevSettingsMap() {
        switch (chipTypeCombo.getSelectionIndex()) {
            case 1:
                return NETX_DEVELOPMENT_SETTINGS_NETX90_COM;
            case 2:
                return NETX_DEVELOPMENT_SETTINGS_NETX90_APP;
            case 3:
                return NETX_DEVELOPMENT_SETTINGS_NETX10_51_52;
            default:
                return null;
        }
    }
}
