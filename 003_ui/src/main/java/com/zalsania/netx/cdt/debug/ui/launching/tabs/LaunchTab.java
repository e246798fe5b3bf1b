/*
 * Provides the "Launching" tab of a launch configuration, which holds a single checkbox in a
 * "Hardware Configuration" group. That checkbox maps to the boolean attribute
 * "com.zalsania.netx.cdt.debug.core.validateHwcEnable". setDefaults and the read fallback both use
 * true, and performApply writes the checkbox state back. createControl must run before
 * initializeFrom or performApply, because those dereference btnValidateHwc, which only
 * createHardwareConfigGroup assigns. Each toggle asks the launch dialog to refresh.
 */
package com.zalsania.netx.cdt.debug.ui.launching.tabs;

import com.zalsania.netx.cdt.debug.ui.DebugUIPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * This class displays and manages the launch tab.<br>
 * The launch tab manages the checks executed before launching a
 * debugging session.
 */
public class LaunchTab extends AbstractLaunchConfigurationTab {

  private static final Logger logger = Logger.getLogger(LaunchTab.class.getName());
  
  /**
   * Null until createControl has built the group.
   */
  private Button btnValidateHwc;

  public LaunchTab() {
  }

  @Override
  public String getName() {
    return "Launching";
  }

  @Override
  public Image getImage() {
    return DebugUIPlugin.getImage("icons/launch.png");
  }

  @Override
  public void createControl(Composite parent) {
    // Vertical scrolling keeps the checkbox reachable when the dialog is shorter than the panel.
    ScrolledComposite scComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
    scComposite
        .setLayout(GridLayoutFactory.fillDefaults().create());
    scComposite.setLayoutData(
        GridDataFactory.fillDefaults().grab(true, true).create());

    Composite panel = new Composite(scComposite, SWT.NONE);
    panel.setLayout(GridLayoutFactory.swtDefaults().equalWidth(true).create());
    panel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    // The expand flags make the panel fill the viewport; the minimum size set after the group is
    // built decides when the scrollbar appears.
    scComposite.setContent(panel);
    scComposite.setExpandVertical(true);
    scComposite.setExpandHorizontal(true);
    // The scrolled composite, not the inner panel, becomes the tab's control.
    setControl(scComposite);

    // Create the group
    createHardwareConfigGroup(panel);

    // Set the minimum size
    scComposite.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }

  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    // Matches the fallback in initializeFrom, so a configuration lacking the attribute shows the
    // box ticked either way.
    configuration.setAttribute("com.zalsania.netx.cdt.debug.core.validateHwcEnable", true);
  }

  @Override
  public void initializeFrom(ILaunchConfiguration configuration) {
    try {
      // If reading fails, the error is logged and the checkbox keeps whatever state it had.
      this.btnValidateHwc
          .setSelection(configuration.getAttribute("com.zalsania.netx.cdt.debug.core.validateHwcEnable", true));
    } catch (CoreException e) {
      logger.log(Level.SEVERE, "Error reading configuration", e);
    }
  }

  @Override
  public void performApply(ILaunchConfigurationWorkingCopy configuration) {
    // Writes the current checkbox state, whether or not the user changed it.
    configuration.setAttribute("com.zalsania.netx.cdt.debug.core.validateHwcEnable", this.btnValidateHwc.getSelection());
  }

  /**
   * Create all the GUI elements that apply to this tab.
   * @param parent the parent component.
   */
  private void createHardwareConfigGroup(Composite parent) {
    Group grpHwc = new Group(parent, SWT.NONE);
    grpHwc
        .setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(3).create());
    grpHwc.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, false).create());
    grpHwc.setText("Hardware Configuration");

    this.btnValidateHwc = new Button(grpHwc, SWT.CHECK);
    this.btnValidateHwc.setText("Validate hardware configuration before starting a debug session (netX 90)");
    this.btnValidateHwc.setLayoutData(GridDataFactory.fillDefaults().create());
    // Lets the launch configuration dialog refresh its buttons and messages after each toggle.
    this.btnValidateHwc.addListener(SWT.Selection, (e) -> updateLaunchConfigurationDialog());
  }
}
