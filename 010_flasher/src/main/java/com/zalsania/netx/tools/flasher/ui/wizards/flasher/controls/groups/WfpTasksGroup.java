/*
 * Builds the "Tasks" panel of the flash wizard. It has three toggle buttons that choose the write,
 * verify or read operation in the shared WfpBean, three hyperlinks that open modeless dialogs, and
 * a bottom area with a separator, a check box and a FlasherModeComposite. Button selection follows
 * the bean's operation, whether a click changed it or the "operation" property event reported a
 * change from elsewhere. The links are checked again when the detected device changes, turned off
 * while a "detect_device" task runs, and checked again when it finishes. The group registers as an
 * operation listener on the wizard dialog in its constructor and removes itself in dispose.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups;

import com.zalsania.netx.cdt.shared.controls.NetXButton;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.IFlashWizardOperationListener;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.FlashDevicesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.ExternalFlashDevicesDialog;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.ProtectedFlashAreasDialog;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.fdl.FlashDeviceLabelDialog;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class WfpTasksGroup extends NetXGroup implements IFlashWizardOperationListener {
    /**
     * Sizes go through DPIUtil.scale, so these fixed pixel values grow with display scaling.
     */
    private static final int BUTTON_HEIGHT = DPIUtil.scale(30);
    private static final int LINKS_MARGIN_HEIGHT_TOP = DPIUtil.scale(15);
    private static final int LINKS_MARGIN_HEIGHT_BOTTOM = DPIUtil.scale(4);
    /**
     * Normal link color taken from the system; the mouse track listener in createLink swaps it
     * with the hover color.
     */
    private final Color hyperlinkColor = getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
    private final Color hyperlinkHoverColor = FlashPlugin.getColor(new RGB(0, 76, 153));

    /**
     * Source of the shared beans, of the dialog whose operation events this group follows, of the
     * flash tool used for chip type lookups, and of the controllers handed to the dialogs.
     */
    private final FlashWizard wizard;
    private final WfpBean wizardBean;
    private final DeviceBean deviceBean;
    private final NetX90ParamsBean netX90ParamsBean;
    private final FlashDevicesBean flashDevicesBean;

    /**
     * Operation buttons in creation order; each carries its WfpOperation as widget data, which
     * updateButtonsSelection compares against the bean.
     */
    private final List<NetXButton> buttons;
    private final Hyperlink fdlLink;
    private final Hyperlink protectedFlashAreasLink;
    private final Hyperlink externalFlashDevicesLink;
    private final Button quickCompareButton;

    public WfpTasksGroup(Composite parent, FlashWizard wizard) {
        super(parent, SWT.NONE, "Tasks");

        setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).spacing(0, 5).create());

        this.wizard = wizard;
        this.wizardBean = wizard.getBean().getWfpBean();
        this.deviceBean = wizard.getBean().getDeviceBean();
        this.netX90ParamsBean = wizard.getBean().getNetX90ParamsBean();
        this.flashDevicesBean = wizard.getBean().getFlashDevicesBean();

        // The buttons are children of the group itself, above the links container, so they stack
        // in the order write, verify, read.
        buttons = new ArrayList<>();
        buttons.add(createOperationButton(this, WfpOperation.WRITE));
        buttons.add(createOperationButton(this, WfpOperation.VERIFY));
        buttons.add(createOperationButton(this, WfpOperation.READ));

        // Runs only after all three buttons exist, so the operation already held by the bean shows
        // as selected; the bean's operation must be non-null here because equals is called on it.
        updateButtonsSelection();

        final Composite linksContainer = new Composite(this, SWT.NONE);
        // Grabbing vertical space lets this container take the spare height of the group, which
        // places the separator area beneath it.
        linksContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        linksContainer.setLayout(GridLayoutFactory.fillDefaults()
                                                  .extendedMargins(0, 0, LINKS_MARGIN_HEIGHT_TOP, LINKS_MARGIN_HEIGHT_BOTTOM)
                                                  .create());

        fdlLink = createLink(linksContainer, "+ Flash device label...");
        // Each link starts disabled and is only re-evaluated by the detectedDevice listener below
        // or by onOperationFinished.
        fdlLink.setEnabled(false);
        fdlLink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                openFlashDeviceLabelDialog();
            }
        });

        protectedFlashAreasLink = createLink(linksContainer, "+ Protected flash areas...");
        protectedFlashAreasLink.setEnabled(false);
        protectedFlashAreasLink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                openProtectedFlashAreasDialog();
            }
        });

        externalFlashDevicesLink = createLink(linksContainer, "+ External flash devices...");
        externalFlashDevicesLink.setEnabled(false);
        externalFlashDevicesLink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                openExternalFlashDevicesDialog();
            }
        });

        final Composite flasherModeAndSeparator = new Composite(this, SWT.NONE);
        flasherModeAndSeparator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        flasherModeAndSeparator.setLayout(GridLayoutFactory.fillDefaults().create());

        final Label separator = new Label(flasherModeAndSeparator, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());

        quickCompareButton = new Button(flasherModeAndSeparator, SWT.CHECK);
        quickCompareButton.setEnabled(false);
        quickCompareButton.setText("Quick compare");
        quickCompareButton.setToolTipText("Quick compare using checksums only (verify hash)");

        final FlasherModeComposite flasherModeComposite = new FlasherModeComposite(flasherModeAndSeparator, wizard.getBean());
        flasherModeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        // Any change of the detected device, including to null, re-evaluates every link with
        // enabled true; each update method still turns its link off when there is no device, no
        // matching chip, or no external interface.
        deviceBean.addPropertyChangeListener("detectedDevice", e -> {
            updateProtectedFlashAreasLinkEnabled(true);
            updateFdlLinkEnabled(true);
            updateExternalFlashDevicesLinkEnabled(true);
        });

        // Keeps the toggle buttons in step when something outside this group changes the
        // operation.
        wizardBean.addPropertyChangeListener("operation", e -> updateButtonsSelection());

        // Paired with the removal in dispose; registration here means the group gets start and
        // finish events for every wizard task.
        this.wizard.getDialog().addOperationListener(this);
    }

    @Override
    public void dispose() {
        // Unregisters before super.dispose so the dialog stops sending operation events to widgets
        // that are about to be destroyed.
        wizard.getDialog().removeOperationListener(this);

        super.dispose();
    }

    @Override
    public void onOperationStarted(FlashWizardTask task) {
        // Only device detection affects the links: all three are forced off while it runs,
        // whatever device was detected before.
        if (task.getTaskName().equals("detect_device")) {
            updateProtectedFlashAreasLinkEnabled(false);
            updateFdlLinkEnabled(false);
            updateExternalFlashDevicesLinkEnabled(false);
        }
    }

    @Override
    public void onOperationFinished(FlashWizardTask task) {
        // After detection each link is enabled again only if the newly detected device qualifies;
        // other tasks leave the links as they are.
        if (task.getTaskName().equals("detect_device")) {
            updateProtectedFlashAreasLinkEnabled(true);
            updateFdlLinkEnabled(true);
            updateExternalFlashDevicesLinkEnabled(true);
        }
    }

    private NetXButton createOperationButton(Composite parent, WfpOperation operation) {
        final NetXButton button = new NetXButton(parent, operation.getName());
        button.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, BUTTON_HEIGHT).create());
        button.setData(operation);
        // Every operation button shares this one handler, which reads the chosen operation back
        // from the widget data.
        button.addListener(SWT.Selection, this::onOperationSelected);

        return button;
    }

    private void onOperationSelected(Event e) {
        // The casts hold because only createOperationButton registers this handler, and it does so
        // on NetXButton instances whose data is a WfpOperation.
        final NetXButton button = (NetXButton) e.widget;
        final WfpOperation operation = (WfpOperation) button.getData();

        wizardBean.setOperation(operation);
        // Updates the buttons directly, whether or not setOperation also fires the "operation"
        // event that triggers the same update.
        updateButtonsSelection();
    }

    private void updateButtonsSelection() {
        // If the bean's operation matches one of the three, exactly that button ends up selected;
        // if it matches none, all are cleared.
        for (NetXButton b : buttons) {
            b.setSelection(wizardBean.getOperation().equals(b.getData()));
        }
    }

    private Hyperlink createLink(Composite parent, String text) {
        final Hyperlink link = new Hyperlink(parent, SWT.NONE);
        link.setText(text);
        link.setLayoutData(GridDataFactory.fillDefaults().create());
        link.setForeground(hyperlinkColor);
        // Hover styling: entering the link switches to the darker color and adds an underline, and
        // leaving restores both.
        link.addMouseTrackListener(new MouseTrackListener() {
                                       @Override
                                       public void mouseHover(MouseEvent e) {
                                       }

                                       @Override
                                       public void mouseExit(MouseEvent e) {
                                           link.setForeground(hyperlinkColor);
                                           link.setUnderlined(false);
                                       }

                                       @Override
                                       public void mouseEnter(MouseEvent e) {
                                           link.setForeground(hyperlinkHoverColor);
                                           link.setUnderlined(true);
                                       }
                                   }

        );

        return link;
    }

    private int openProtectedFlashAreasDialog() {
        // With setBlockOnOpen(false) the JFace open call returns immediately, so the wizard stays
        // usable while the dialog is shown.
        final ProtectedFlashAreasDialog dialog = new ProtectedFlashAreasDialog(getShell(), netX90ParamsBean, deviceBean);
        dialog.setBlockOnOpen(false);
        return dialog.open();
    }

    private void openFlashDeviceLabelDialog() {
        final FlashDeviceLabelDialog dialog = new FlashDeviceLabelDialog(getShell(), deviceBean, netX90ParamsBean, wizard.getFdlController(), wizard.getDialog());
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    private void openExternalFlashDevicesDialog() {
        // The interface list is computed each time the dialog opens, so it reflects the device
        // detected at that moment.
        final ExternalFlashDevicesDialog dialog = new ExternalFlashDevicesDialog(getShell(), getExternalFlashInterfaces(), flashDevicesBean, wizard.getFlashDeviceController(), wizard.getDialog());
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    private List<FlashInterface> getExternalFlashInterfaces() {
        // With no detected device the result is an empty list, which keeps the external flash
        // devices link disabled.
        Device detectedDevice = deviceBean.getDetectedDevice();
        if (detectedDevice == null) {
            return Collections.emptyList();
        }

        // The SHOW_HIDDEN_FLASH_INTERFACES preference decides whether the device also reports
        // hidden interfaces before the bus filter below runs.
        final IPreferenceStore prefStore = FlashPlugin.getDefault().getPreferenceStore();

        // only bus types 0 and 1 are offered as external flash interfaces
        return detectedDevice
                .getFlashInterfaces(prefStore.getBoolean("SHOW_HIDDEN_FLASH_INTERFACES"))
                .stream()
                .filter(f -> (f.getBus() == 0) || (f.getBus() == 1))
                .collect(Collectors.toList());
    }

    private void updateProtectedFlashAreasLinkEnabled(boolean enabled) {
        // A null device disables the link whatever value enabled has.
        final Device detectedDevice = deviceBean.getDetectedDevice();
        if (detectedDevice == null) {
            protectedFlashAreasLink.setEnabled(false);
            return;
        }
        final ChipType chipType = detectedDevice.getChipType();
        // The chip type is looked up with 14 on every call rather than cached, and the detected
        // type qualifies when isCompatibleChipType accepts it against that type.
        final ChipType netX90 = wizard.getFlashTool().getChipType(14);

        final boolean isNetX90 = wizard.isCompatibleChipType(chipType, netX90);

        // Example: during detection enabled is false, so the link is off; afterwards a compatible
        // chip gives true and any other chip gives false.
        protectedFlashAreasLink.setEnabled(enabled && isNetX90);
    }

    private void updateFdlLinkEnabled(boolean enabled) {
        final Device detectedDevice = deviceBean.getDetectedDevice();
        if (detectedDevice == null) {
            fdlLink.setEnabled(false);
            return;
        }
        final ChipType chipType = detectedDevice.getChipType();
        final ChipType netX90 = wizard.getFlashTool().getChipType(14);
        final ChipType netX4000 = wizard.getFlashTool().getChipType(11);

        // Accepts a device compatible with either chip type, looked up with 14 or 11; the || skips
        // the second compatibility check once the first passes.
        final boolean isNetX90OrNetX4000 = wizard.isCompatibleChipType(chipType, netX90) || wizard.isCompatibleChipType(chipType, netX4000);

        fdlLink.setEnabled(enabled && isNetX90OrNetX4000);
    }

    private void updateExternalFlashDevicesLinkEnabled(boolean enabled) {
        // Needs no null check of its own, unlike the other two updates, because
        // getExternalFlashInterfaces already returns an empty list when no device is detected.
        List<FlashInterface> externalFlashInterfaces = getExternalFlashInterfaces();
        boolean hasExternalFlashInterfaces = !externalFlashInterfaces.isEmpty();

        // Example: a device reporting interfaces on buses 0, 2 and 3 keeps one external interface,
        // so the link follows enabled; one reporting buses 2 and 3 only keeps none, and the link
        // stays off.
        externalFlashDevicesLink.setEnabled(enabled && hasExternalFlashInterfaces);
    }
}
