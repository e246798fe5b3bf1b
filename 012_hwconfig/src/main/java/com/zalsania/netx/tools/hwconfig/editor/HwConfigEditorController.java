/*
 * Mediates between the pinning model, the shared editor state, the ball grid view and the
 * pin-options tree of a hardware-configuration editor. The constructor builds lookup maps from
 * option ids and balls to model objects. setBGAGrid and setPinOptionsTree must be called before
 * setEditorState or any assign call, because those methods push changes into both views. The
 * editor state holds the assigned options, the properties stored for each option and the MMIO
 * choice for each pin, and every assign or unassign call updates it together with the grid, the
 * tree and the set of disabled options. Properties dialogs are also opened from here, with their
 * input controls disabled in read-only mode.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;
import com.zalsania.netx.tools.hwconfig.editor.pinAssignment.BGAGrid;
import com.zalsania.netx.tools.hwconfig.editor.pinAssignment.PinAssignmentPreview;
import com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree.PinOptionsTree;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.PropertiesDialog;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.PropertiesDialogController;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.PropertiesDialogData;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.ParamsComposite;
import com.zalsania.netx.tools.hwconfig.model.pinning.Ball;
import com.zalsania.netx.tools.hwconfig.model.pinning.Configuration;
import com.zalsania.netx.tools.hwconfig.model.pinning.DriveStrength;
import com.zalsania.netx.tools.hwconfig.model.pinning.InternalResistor;
import com.zalsania.netx.tools.hwconfig.model.pinning.MmioOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Parameter;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinAssignment;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;
import com.zalsania.netx.tools.hwconfig.model.pinning.Signal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class HwConfigEditorController {


    private final Pinning pinning;
    /**
     * Maps each option id to its option; if two options share an id, the later one from
     * getPinOptions wins.
     */
    private final Map<String, PinSharingOption> options;
    /**
     * Reverse index from ball to pin, so grid cells can be resolved to model pins; a repeated ball
     * keeps the last pin listed.
     */
    private final Map<Ball, Pin> ballToPin;

    /**
     * Stays null until setEditorState is called, and every method that reads assigned options,
     * properties or MMIO choices needs it set.
     */
    private HwConfigEditorState editorState;
    /**
     * Holds the options currently shown as disabled. updateDisabledOptions replaces it as a whole
     * so the old set can be compared with the new one, and until that first runs it is empty, so
     * every option counts as enabled.
     */
    private Set<PinSharingOption> disabledOptions = new HashSet<>();

    private BGAGrid bgaGrid;
    private PinOptionsTree optionsTree;


    public HwConfigEditorController(Pinning pinning) {
        this.pinning = pinning;

        options = new HashMap<>();
        for (PinSharingOption option : pinning.getPinOptions()) {
            options.put(option.getId(), option);
        }

        ballToPin = new HashMap<>();
        for (Pin pin : pinning.getPins()) {
            ballToPin.put(pin.getBall(), pin);
        }
    }

    public PinSharingOption getOptionById(String id) {
        return options.get(id);
    }


    public Pinning getPinning() {
        return pinning;
    }


    /**
     * The order of steps matters: fixed options are added first so they have stored properties
     * before getPinAssignment reads them, and the grid selection is cleared before its assignment
     * map is replaced. If two assigned options select the same pin, putAll keeps whichever option
     * comes later in the set's iteration order.
     */
    public void setEditorState(HwConfigEditorState editorState) {
        this.editorState = editorState;

        addFixedOptions();

        Map<Pin, Signal> pinAssignment = new HashMap<>();
        for (PinSharingOption option : getAssignedOptions()) {
            pinAssignment.putAll(getPinAssignment(option));
        }

        bgaGrid.setSelection(StructuredSelection.EMPTY);
        bgaGrid.setPinAssignment(pinAssignment);
        // Only pins that carry a signal are visited; a pin without an MMIO choice gets null, which
        // clears any MMIO label left in its cell.
        for (Pin pin : pinAssignment.keySet()) {
            MmioOption mmioOption = getAssignedMmioOption(pin);
            bgaGrid.getCell(pin).setMmioSignal(mmioOption != null ? mmioOption.getSignal().getId() : null);
        }

        // Runs after the assigned set is final, because the disabled set is derived from it; the
        // tree refresh then redraws every item with the new state.
        updateDisabledOptions();
        optionsTree.getTreeViewer().refresh();

    }

    public void setBGAGrid(BGAGrid bgaGrid) {
        this.bgaGrid = bgaGrid;
    }

    public void setPinOptionsTree(PinOptionsTree optionsTree) {
        this.optionsTree = optionsTree;
    }

    public Pin getPin(Ball ball) {
        return ballToPin.get(ball);
    }

    public boolean isEnabled(PinSharingOption option) {
        return !disabledOptions.contains(option);
    }

    public boolean isAssigned(PinSharingOption option) {
        return editorState.assignedPinOptions().contains(option);
    }

    public Set<PinSharingOption> getAssignedOptions() {
        return editorState.assignedPinOptions();
    }

    /**
     * Scans the selected pins of every assigned option and returns the first option that claims
     * the pin, in set iteration order, or null if none does; the cost grows with options times
     * pins.
     */
    public PinSharingOption getAssignedOption(Pin pin) {
        for (PinSharingOption option : getAssignedOptions()) {
            Map<Pin, Signal> pinAssignment = getPinAssignment(option);
            for (Pin assignedPin : pinAssignment.keySet()) {
                if (pin.equals(assignedPin)) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no assigned option selects the pin; otherwise the signal comes from that
     * option's own pin-to-signal entry.
     */
    public Signal getAssignedSignal(Pin pin) {
        PinSharingOption option = getAssignedOption(pin);
        if (option == null) {
            return null;
        }
        Map<Pin, Signal> pinAssignment = getPinAssignment(option);
        return pinAssignment.get(pin);
    }

    /**
     * Fails if any option in the batch is already assigned or disabled, or if the batch holds two
     * or more members of one mutually exclusive group. For example, with group {A, B}, the batch
     * [A, C] passes and [A, B] fails. Conflicts with options that are already assigned are caught
     * by the disabled check, because updateDisabledOptions disables every group that holds an
     * assigned option. An empty batch returns true.
     */
    public boolean canAssign(Collection<PinSharingOption> options) {
        for (PinSharingOption option : options) {
            if (isAssigned(option) || !isEnabled(option)) {
                return false;
            }
        }
        for (Set<PinSharingOption> mutuallyExclusive : pinning.getMutuallyExclusiveOptions()) {
            if (mutuallyExclusive.stream().filter(options::contains).count() > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only fixed options block removal; an empty collection returns true.
     */
    public boolean canRemove(Collection<PinSharingOption> options) {
        for (PinSharingOption option : options) {
            if (pinning.getFixedOptions().contains(option)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the default configuration rather than stored properties, since options that are not yet
     * assigned have no properties in the editor state.
     */
    public PinAssignmentPreview previewPinAssignment(Collection<PinSharingOption> options) {
        PinAssignmentPreview preview = new PinAssignmentPreview(bgaGrid);
        for (PinSharingOption option : options) {
            Map<Pin, Signal> pinAssignment = getDefaultPinAssignment(option);
            preview.addPinAssignment(pinAssignment);
        }
        return preview;
    }


    /**
     * Handles each option on its own: a protected option whose keyword dialog returns false is
     * skipped, and the loop goes on with the rest. It does not call canAssign itself.
     */
    public List<PinSharingOption> assignOptions(Collection<PinSharingOption> options) {

        List<PinSharingOption> acceptedOptions = new ArrayList<>();

        for (PinSharingOption option : options) {

            if (option.isProtected()
                    && !KeywordDialog.open(bgaGrid.getShell(),
                            option.getProtectionKeyword(),
                            option.getProtectionMessage(),
                            "Please enter the keyword provided by Acme:")) {
                continue;
            }

            editorState.assignedPinOptions().add(option);
            // Properties must be stored before the next call, because getPinAssignment takes pin
            // selection from them.
            editorState.optionProperties().put(option, getDefaultOptionProperties(option));

            Map<Pin, Signal> pinAssignment = getPinAssignment(option);
            bgaGrid.addPinAssignment(pinAssignment);

            acceptedOptions.add(option);
        }

        // select only the options that were actually accepted
        bgaGrid.setSelectedOptions(new HashSet<>(acceptedOptions));

        // The tree and the disabled set are updated once after the loop, covering only the options
        // that were accepted.
        optionsTree.updateAssignedState(acceptedOptions);
        updateDisabledOptions();

        return acceptedOptions;
    }

    /**
     * Clears the grid selection, then drops each option's MMIO choices, state entries and grid
     * cells. It does not check for fixed options; canRemove does that.
     */
    public void unassignOptions(Collection<PinSharingOption> options) {

        bgaGrid.setSelectedOptions(Collections.emptySet());

        for (PinSharingOption option : options) {
            // Must be computed before the option's properties are removed below, since it reads
            // pin selection from them.
            Map<Pin, Signal> pinAssignment = getPinAssignment(option);
            for (Pin pin : pinAssignment.keySet()) {
                editorState.assignedMmioOptions().remove(pin);
            }
            editorState.assignedPinOptions().remove(option);
            editorState.optionProperties().remove(option);
            bgaGrid.removePinAssignment(pinAssignment);
        }

        optionsTree.updateAssignedState(options);
        updateDisabledOptions();
    }

    /**
     * Adds only fixed options that are missing, so a fixed option already in the state keeps the
     * properties stored for it.
     */
    private void addFixedOptions() {
        // make sure fixed options are always assigned
        for (PinSharingOption fixedOption : pinning.getFixedOptions()) {
            if (!isAssigned(fixedOption)) {
                editorState.assignedPinOptions().add(fixedOption);
                editorState.optionProperties().put(fixedOption, getDefaultOptionProperties(fixedOption));
            }
        }
    }

    /**
     * Rebuilds the disabled set from scratch: the options the pinning always disables, plus every
     * member of each mutually exclusive group that contains an assigned option. The assigned
     * option itself is part of its group, so it is disabled too. For example, with group {A, B, C}
     * and A assigned, all three are disabled.
     */
    private void updateDisabledOptions() {

        Set<PinSharingOption> optionsToDisable = new HashSet<>();

        // disable options that are always disabled
        optionsToDisable.addAll(pinning.getDisabledOptions());

        // disable options that are mutually exclusive with currently assigned options
        for (PinSharingOption option : getAssignedOptions()) {
            for (Set<PinSharingOption> pinSharingOptions : pinning.getMutuallyExclusiveOptions()) {
                if (pinSharingOptions.contains(option)) {
                    optionsToDisable.addAll(pinSharingOptions);
                }
            }
        }

        // disabled state to be reset for these (no longer disabled) options
        Set<PinSharingOption> optionsToEnable = new HashSet<>(disabledOptions);
        // Options that were disabled before but are not now. For example, previously {A, B} and
        // now {B, C} gives {A}. The field is replaced before both tree updates, so isEnabled
        // already answers true for these options when the tree redraws them.
        optionsToEnable.removeAll(optionsToDisable);

        // disable all options that should be disabled now
        disabledOptions = optionsToDisable;

        // reset disabled state for options that are now enabled
        optionsTree.updateDisabledState(optionsToEnable);

        // mark disabled options as disabled
        optionsTree.updateDisabledState(optionsToDisable);
    }


    /**
     * Returns null for an option that is not assigned, since only assign calls and addFixedOptions
     * store properties.
     */
    public OptionProperties getOptionProperties(PinSharingOption option) {
        return editorState.optionProperties().get(option);
    }

    /**
     * Uses the first configuration of the option, or none when it has no configurations.
     */
    public static OptionProperties getDefaultOptionProperties(PinSharingOption option) {
        Configuration config = getDefaultConfig(option);
        return getDefaultOptionProperties(option, config);
    }

    /**
     * Builds each pin's settings in layers. Selection defaults to true and drive strength and
     * resistor come from the pin, unless the option's own pin entry sets them; then any non-null
     * field of the configuration's entry for that pin overrides. For example, if the option leaves
     * drive strength null, the pin has X and the configuration sets Y, the result is Y. With a
     * null configuration only the option and pin values are used.
     */
    public static OptionProperties getDefaultOptionProperties(PinSharingOption option, Configuration config) {
        OptionProperties properties = new OptionProperties();
        properties.setConfiguration(config);
        if (config != null) {
            properties.setUnknownElements(config.getUnknownElements());
        }

        // pin config

        Map<Pin, PinConfig> pinConfig = new HashMap<>();

        for (Pin pin : option.getPinAssignment().keySet()) {

            PinAssignment pinAssignment = option.getPinAssignment().get(pin);
            boolean selected = true;
            // A null selection in the option's pin entry means the pin is selected.
            selected = pinAssignment.getSelected() != null ? pinAssignment.getSelected() : selected;
            DriveStrength driveStrength = pinAssignment.getDriveStrength() != null ? pinAssignment.getDriveStrength() : pinAssignment.getPin().getDriveStrength();
            InternalResistor internalResistor = pinAssignment.getInternalResistor() != null ? pinAssignment.getInternalResistor() : pinAssignment.getPin().getInternalResistor();

            PinConfig pinCfg = new PinConfig();
            pinCfg.setSelected(selected);
            pinCfg.setDriveStrength(driveStrength);
            pinCfg.setInternalResistor(internalResistor);

            // The configuration overrides field by field, so a null field there keeps the value
            // chosen above.
            if (config != null && config.getPinAssignment().containsKey(pin)) {
                pinAssignment = config.getPinAssignment().get(pin);
                if (pinAssignment.getSelected() != null) {
                    pinCfg.setSelected(pinAssignment.getSelected());
                }
                if (pinAssignment.getDriveStrength() != null) {
                    pinCfg.setDriveStrength(pinAssignment.getDriveStrength());
                }
                if (pinAssignment.getInternalResistor() != null) {
                    pinCfg.setInternalResistor(pinAssignment.getInternalResistor());
                }
            }

            pinConfig.put(pin, pinCfg);
        }
        properties.setPinConfig(pinConfig);

        // parameters
        Map<String, String> params = new HashMap<>();
        // Each parameter takes the option's value, falls back to its data type's default when that
        // is null, and is then overridden by a non-null configuration value with the same id. For
        // example, a null option value with default "0" and a configuration value "5" gives "5".
        for (Parameter param : option.getParameters().values()) {
            String paramId = param.getId();
            String paramValue = param.getValue();
            if (paramValue == null) {
                paramValue = param.getDataType().getDefaultValue();
            }
            if (config != null && config.getParameters().containsKey(paramId)) {
                Parameter configParam = config.getParameters().get(paramId);
                if (configParam.getValue() != null) {
                    paramValue = configParam.getValue();
                }
            }
            params.put(paramId, paramValue);
        }
        properties.setParameters(params);

        return properties;
    }

    /**
     * Computes the pin assignment before and after storing the new properties and sends only the
     * difference to the grid. Before {P1, P2} and after {P2, P3} removes P1 and adds P3, while P2
     * is left alone. A pin's signal is fixed by the option, so only changes in selection show up
     * in the difference.
     */
    public void updateOptionProperties(PinSharingOption option, OptionProperties properties) {
        Map<Pin, Signal> currentPinAssignment = getPinAssignment(option);

        editorState.optionProperties().put(option, properties);

        Map<Pin, Signal> newPinAssignment = getPinAssignment(option);

        Map<Pin, Signal> removed = new HashMap<>(currentPinAssignment);
        removed.keySet().removeAll(newPinAssignment.keySet());

        Map<Pin, Signal> added = new HashMap<>(newPinAssignment);
        added.keySet().removeAll(currentPinAssignment.keySet());

        bgaGrid.removePinAssignment(removed);
        bgaGrid.addPinAssignment(added);

        // Refreshes the selection so it matches the grid cells that were added or removed.
        bgaGrid.refreshSelection();
    }


    /**
     * Searches the map's values, so the cost is linear in the number of MMIO choices.
     */
    public boolean isMmioOptionAssigned(MmioOption mmio) {
        return editorState.assignedMmioOptions().containsValue(mmio);
    }

    public MmioOption getAssignedMmioOption(Pin pin) {
        return editorState.assignedMmioOptions().get(pin);
    }

    /**
     * The signal assigned to the pin must be an MMIO signal, otherwise an IllegalStateException is
     * thrown; a previous choice for the pin is replaced, and the grid cell shows the signal id of
     * the new choice.
     */
    public void assignMmioOption(Pin pin, MmioOption mmio) {
        if (!getAssignedSignal(pin).isMmio()) {
            throw new IllegalStateException(String.format("%s has no MMIO signal assigned", pin));
        }
        editorState.assignedMmioOptions().put(pin, mmio);
        bgaGrid.getCell(pin).setMmioSignal(mmio.getSignal().getId());
    }

    /**
     * Same MMIO precondition as assignMmioOption; removes the choice and clears the cell's label.
     */
    public void unassignMmioOption(Pin pin) {
        if (!getAssignedSignal(pin).isMmio()) {
            throw new IllegalStateException(String.format("%s has no MMIO signal assigned", pin));
        }
        editorState.assignedMmioOptions().remove(pin);
        bgaGrid.getCell(pin).setMmioSignal(null);
    }


    /**
     * create() builds the widgets before open(), so the read-only pass has controls to disable
     * before the dialog is shown.
     */
    public void openPropertiesDialog(PinSharingOption option) {
        PropertiesDialog dialog = new PropertiesDialog(UIHelper.getShell(), this, option);

        dialog.create();
        if (editorState.isReadonlyMode()) {
            // disable bunch of controls in dialog
            disableControlsInDialog(dialog);
        }

        dialog.open();
    }

    public void openGeneralConfigurationDialog(PinSharingOption option) {
        GeneralConfigurationDialog dialog = new GeneralConfigurationDialog(UIHelper.getShell(), this, option);

        dialog.create();
        if (editorState.isReadonlyMode()) {
            // disable bunch of controls in dialog
            disableControlsInDialog(dialog);
        }

        dialog.open();
    }

    private void disableControlsInDialog(Dialog dialog) {
        // Starts at the first child of the shell, the dialog content. The OK and Cancel buttons are
        // not disabled, so the dialog can still be closed.
        disableConstrolsRecursive(dialog.getShell().getChildren()[0]);
    }

    /**
     * Disables only Combo, Table, Text and Button controls; composites stay enabled but are walked
     * so nested controls are reached. A button whose data is the OK or Cancel id is left enabled.
     */
    private void disableConstrolsRecursive(Control control) {

        if (control instanceof Combo) {
            control.setEnabled(false);
        }
        if (control instanceof Table) {
            control.setEnabled(false);
        }
        if (control instanceof Text) {
            control.setEnabled(false);
        }
        if (control instanceof Button) {
            Object id = control.getData();
            // Comparing from the boxed constant matches the Integer id that dialog buttons carry
            // as data, and it returns false instead of failing when the data is null.
            if (!Integer.valueOf(IDialogConstants.OK_ID).equals(id)
                    && !Integer.valueOf(IDialogConstants.CANCEL_ID).equals(id)) {
                control.setEnabled(false);
            }
        }

        if (control instanceof Composite) {
            Composite composite = (Composite) control;
            for (Control child : composite.getChildren()) {
                disableConstrolsRecursive(child);
            }
        }
    }

    /**
     * Reads selection from the option and its default configuration, not from stored properties,
     * so it also works for options that are not assigned.
     */
    public Map<Pin, Signal> getDefaultPinAssignment(PinSharingOption option) {
        Configuration defaultConfig = getDefaultConfig(option);
        return getDefaultPinAssignment(option, defaultConfig);
    }

    /**
     * Requires stored properties for the option. Pins whose stored selection is false are left
     * out, and each included pin keeps the signal from the option's pin entry.
     */
    public Map<Pin, Signal> getPinAssignment(PinSharingOption option) {
        OptionProperties optionProperties = getOptionProperties(option);
        Map<Pin, Signal> optionPinAssignment = new HashMap<>();
        for (PinAssignment pinAssignment : option.getPinAssignment().values()) {
            Pin pin = pinAssignment.getPin();
            Signal signal = pinAssignment.getSignal();
            // The pin config has an entry for each pin in the option's pin assignment when it is
            // built by getDefaultOptionProperties.
            if (optionProperties.getPinConfig().get(pin).isSelected()) {
                optionPinAssignment.put(pin, signal);
            }
        }
        return optionPinAssignment;
    }

    /**
     * Uses the same selection precedence as getDefaultOptionProperties: true, then the option's
     * value, then the configuration's. For example, an option entry with false and a configuration
     * entry with true includes the pin.
     */
    public static Map<Pin, Signal> getDefaultPinAssignment(PinSharingOption option, Configuration config) {
        Map<Pin, Signal> optionPinAssignment = new HashMap<>();
        for (PinAssignment pinAssignment : option.getPinAssignment().values()) {
            Pin pin = pinAssignment.getPin();
            Signal signal = pinAssignment.getSignal();
            boolean selected = true;
            selected = pinAssignment.getSelected() != null ? pinAssignment.getSelected() : selected;
            if (config != null && config.getPinAssignment().containsKey(pin)) {
                PinAssignment configPinAssignment = config.getPinAssignment().get(pin);
                selected = configPinAssignment.getSelected() != null ? configPinAssignment.getSelected() : selected;
            }
            if (selected) {
                optionPinAssignment.put(pin, signal);
            }
        }
        return optionPinAssignment;
    }

    /**
     * Takes the first value in the configurations map's iteration order.
     */
    private static Configuration getDefaultConfig(PinSharingOption option) {
        if (option.getConfigurations().isEmpty()) {
            return null;
        }
        return option.getConfigurations().values().iterator().next();
    }

    /**
     * Dialog that edits only the option's parameters, working on data held by a
     * PropertiesDialogController.
     */
    private class GeneralConfigurationDialog extends Dialog {

        /**
         * Offsetting from CLIENT_ID keeps this id apart from the standard dialog button ids.
         */
        private static final int DEFAULT_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;

        private final PropertiesDialogController dialogController;
        private final PinSharingOption option;

        private final PropertiesDialogData data;

        public GeneralConfigurationDialog(Shell shell, HwConfigEditorController editorController, PinSharingOption option) {
            super(shell);
            setShellStyle(getShellStyle() | SWT.RESIZE);
            this.option = option;
            // The controller builds the data from the editor controller and the option; the dialog
            // binds its buttons to that data.
            this.dialogController = new PropertiesDialogController(editorController, option);
            this.data = dialogController.getData();
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite content = (Composite) super.createDialogArea(parent);

            if (!option.getParameters().isEmpty()) {
                // Builds no parameter controls when the option has no parameters.
                new ParamsComposite(content, dialogController.getData().getParams());
            }

            return parent;
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(option.getName());
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // Restore Defaults is created before the standard buttons, so it is placed ahead of OK
            // and Cancel in the button bar.
            Button defaultBtn = createButton(parent, DEFAULT_BUTTON_ID, "Restore Defaults", false);
            super.createButtonsForButtonBar(parent);
            Button okButton = getButton(IDialogConstants.OK_ID);

            // Binds the enabled state of OK to the data's "ok" property and Restore Defaults to
            // "canDefault", so both buttons follow changes in the data.
            DataBindingContext dbc = new DataBindingContext();
            dbc.bindValue(
                    WidgetProperties.enabled().observe(okButton),
                    BeanProperties.value("ok").observe(data));
            dbc.bindValue(
                    WidgetProperties.enabled().observe(defaultBtn),
                    BeanProperties.value("canDefault").observe(data));
        }

        @Override
        protected void okPressed() {
            // Properties are applied before the superclass closes the dialog; Cancel skips this,
            // so edits are dropped.
            dialogController.applyProperties();
            super.okPressed();
        }

        @Override
        protected void buttonPressed(int buttonId) {
            // Only the custom id is handled here; every other id goes to the superclass, so OK and
            // Cancel keep their standard behaviour.
            if (buttonId == DEFAULT_BUTTON_ID) {
                dialogController.setDataConfigurationToDefault();
            } else {
                super.buttonPressed(buttonId);
            }
        }
    }
}
