/*
 * Builds one of two forms depending on the settings' GDB backend. For J-Link it shows a device
 * combo and an interface combo. For any other backend it shows a chained CPU, board and debugger
 * trio, where choosing a CPU refills the boards and choosing a board refills the adapters. Each
 * combo is preselected with the value already in the settings when its choices hold it, else with
 * the first choice. okPressed writes the selections back into the same DebugSettings object passed
 * in, so nothing changes there unless OK is pressed.
 */
package com.zalsania.netx.cdt.debug.ui.launching.dialogs;

import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;
import com.zalsania.netx.cdt.debug.ui.DebugUIPlugin;
import com.zalsania.netx.cdt.shared.utils.ui.PojoPropertyLabelProvider;
import com.zalsania.netx.tools.jlink.JLinkDevice;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.openocd.model.DebugAdapter;
import com.zalsania.netx.tools.openocd.model.TargetBoard;
import com.zalsania.netx.tools.openocd.model.TargetCPU;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the debugger settings that a target's launch needs and does not have: the target board
 * and debug adapter for OpenOCD, the target device and interface for J-Link, with the choices of
 * the OpenOCD and J-Link Debugger tabs. OK writes them into the given settings.
 */
public class DebuggerSettingsDialog extends Dialog {

  private final String targetName;
  private final DebugSettings settings;

  /**
   * The three OpenOCD viewers stay null in the J-Link form, and the two J-Link viewers stay null
   * in the other form. okPressed reads only those of the active backend.
   */
  private ComboViewer comboViewerCPUs;
  private ComboViewer comboViewerBoards;
  private ComboViewer comboViewerDebuggers;
  private ComboViewer deviceCombo;
  private ComboViewer targetInterfaceCombo;

  public DebuggerSettingsDialog(Shell parentShell, String targetName, DebugSettings settings) {
    super(parentShell);
    this.targetName = targetName;
    this.settings = settings;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    // For example, a target named app gets the title "<backend display name> Settings of Target
    // 'app'".
    newShell.setText(String.format("%s Settings of Target '%s'", settings.getGdbBackend().getDisplayName(), targetName));
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    container.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 10).create());

    if (settings.getGdbBackend() == DebugSettings.GdbBackend.JLink) {
      JLinkDebuggerSettings jlinkSettings = settings.getJlinkSettings();
      deviceCombo = createCombo(container, "Device name:");
      List<JLinkDevice> devices = DebugUIPlugin.getDefault().getSupportedJLinkDevices();
      deviceCombo.setInput(devices);
      // The device is matched by ID rather than by identity, so a stored device object with the
      // same ID as a listed one is still found. With no stored device, the first device is
      // selected.
      select(deviceCombo, devices.stream().filter(d -> jlinkSettings.getTargetDevice() != null
          && d.getId().equals(jlinkSettings.getTargetDevice().getId())).findFirst().orElse(null), devices);

      targetInterfaceCombo = createCombo(container, "Interface:");
      targetInterfaceCombo.setInput(JLinkTargetInterface.values());
      select(targetInterfaceCombo, jlinkSettings.getTargetInterface(), Arrays.asList(JLinkTargetInterface.values()));
      return container;
    }

    OpenOcdDebuggerSettings openOcdSettings = settings.getOpenOcdSettings();
    comboViewerCPUs = createCombo(container, "Target CPU:");
    comboViewerBoards = createCombo(container, "Target board:");
    comboViewerDebuggers = createCombo(container, "Debugger:");

    // As on the OpenOCD Debugger tab: the CPU gives the boards, the board gives the debuggers.
    comboViewerCPUs.addSelectionChangedListener(e -> {
      // The stored board is reselected if the new CPU's board list holds it; otherwise the first
      // board of that list is taken.
      List<TargetBoard> boards = DebugUIPlugin.getDefault()
          .getSupportedTargetBoardsByTargetCPU((TargetCPU) e.getStructuredSelection().getFirstElement());
      comboViewerBoards.setInput(boards);
      select(comboViewerBoards, openOcdSettings.getTargetBoard(), boards);
    });
    comboViewerBoards.addSelectionChangedListener(e -> {
      List<DebugAdapter> adapters = DebugUIPlugin.getDefault()
          .getSupportedDebugAdaptersByTargetBoard((TargetBoard) e.getStructuredSelection().getFirstElement());
      // A board without its own adapters, whether null or empty, is offered every supported
      // debugger.
      if (adapters == null || adapters.isEmpty()) {
        adapters = DebugUIPlugin.getDefault().getSupportedDebuggers();
      }
      comboViewerDebuggers.setInput(adapters);
      select(comboViewerDebuggers, openOcdSettings.getDebugAdapter(), adapters);
    });

    List<TargetCPU> cpus = DebugUIPlugin.getDefault().getSupportedOpenOCDCPUs();
    // Both listeners are registered before this point, so selecting the initial CPU below fires
    // them in turn and fills the board combo and then the debugger combo.
    comboViewerCPUs.setInput(cpus);
    // The CPU is found through the stored board's target CPU ID. With no stored board, or no CPU
    // with that ID, the first CPU is selected.
    select(comboViewerCPUs, cpus.stream().filter(c -> openOcdSettings.getTargetBoard() != null
        && c.getId().equals(openOcdSettings.getTargetBoard().getTargetCPUId())).findFirst().orElse(null), cpus);
    return container;
  }

  @Override
  protected void okPressed() {
    if (settings.getGdbBackend() == DebugSettings.GdbBackend.JLink) {
      settings.getJlinkSettings().setTargetDevice((JLinkDevice) selected(deviceCombo));
      settings.getJlinkSettings().setTargetInterface((JLinkTargetInterface) selected(targetInterfaceCombo));
    } else {
      // Only the board and the adapter are stored; the chosen CPU is kept only through the board.
      settings.getOpenOcdSettings().setTargetBoard((TargetBoard) selected(comboViewerBoards));
      settings.getOpenOcdSettings().setDebugAdapter((DebugAdapter) selected(comboViewerDebuggers));
    }
    super.okPressed();
  }

  private static ComboViewer createCombo(Composite parent, String label) {
    new Label(parent, SWT.NONE).setText(label);
    ComboViewer combo = new ComboViewer(parent, SWT.READ_ONLY);
    // The width hint of 250 pixels keeps the combos from shrinking to their content.
    combo.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(250, SWT.DEFAULT).create());
    // Entries are labelled by their "name" property.
    combo.setLabelProvider(new PojoPropertyLabelProvider("name")); //$NON-NLS-1$
    combo.setContentProvider(ArrayContentProvider.getInstance());
    return combo;
  }

  /** Selects the current value where the list holds it, else the list's first entry. */
  private static void select(ComboViewer combo, Object current, List<?> choices) {
    // For example, with a stored value c and choices [a, b], a is selected. With no choices
    // nothing is selected, so selected returns null and OK writes null.
    Object choice = choices.contains(current) ? current : choices.isEmpty() ? null : choices.get(0);
    if (choice != null) {
      combo.setSelection(new StructuredSelection(choice));
    }
  }

  private static Object selected(ComboViewer combo) {
    // An empty selection gives null.
    return ((IStructuredSelection) combo.getSelection()).getFirstElement();
  }
}
