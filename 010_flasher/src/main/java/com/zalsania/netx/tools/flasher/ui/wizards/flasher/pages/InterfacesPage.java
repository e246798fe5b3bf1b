/*
 * Builds a wizard page with two interface tables, one for the CLI flasher and one for J-Link, and
 * a combo that picks the flasher backend. The combo is bound both ways to the bean's
 * "flasherBackend" property. Each change of that property clears the device state, shows only the
 * matching table, takes page completion from that table's view model and refreshes the error
 * message. Both view models fire "isPageComplete" events, but the page forwards them only while
 * their own backend is selected, so the hidden table cannot enable Next. createControl must run
 * before either update method, because they use the container and views it creates.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher.FlasherVendor;
import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.JLinkTargetSettingsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tools.FlashWizardTool;

import java.util.Collections;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page that shows either the Zalsania or the J-Link interface table, depending on the
 * flasher backend chosen in the combo, and forwards the completion state of whichever table is
 * visible.
 */
public class InterfacesPage extends WizardPage {

  private static final String PAGE_ID = "Interfaces_Page";

  private final FlashWizard wizard;
  private final FlashWizardTool flashTool;
  private final FlashWizardBean flashWizardBean;
  private final DeviceBean deviceBean;
  private final JLinkTargetSettingsBean jlinkTargetSettingsBean;

  /**
   * These widget and view-model fields stay null until createControl runs.
   */
  private Composite container;
  private ZalsaniaInterfacesView zalsaniaInterfaces;
  private ZalsaniaInterfacesViewModel zalsaniaInterfacesVm;
  private JLinkInterfacesView jlinkInterfaces;
  private JLinkInterfacesViewModel jlinkInterfacesVm;



  /**
   * Create the wizard page.
   */
  public InterfacesPage(final FlashWizard wizard) {
    super(PAGE_ID, "Detect Device", FlashPlugin.FLASHER_ICON_LARGE);
    // The page starts incomplete, so Next stays disabled until the visible view model reports
    // completion.
    setPageComplete(false);
    this.wizard = wizard;
    // The tool and beans are read from the wizard once, at construction, so the wizard must
    // already have them set up.
    this.flashTool = this.wizard.getFlashTool();
    this.flashWizardBean = this.wizard.getBean();
    this.deviceBean = flashWizardBean.getDeviceBean();
    this.jlinkTargetSettingsBean = flashWizardBean.getJLinkTargetSettingsBean();
  }



  @Override
  public void createControl(final Composite parent) {
    container = new Composite(parent, SWT.NONE);
    container.setLayout(GridLayoutFactory.swtDefaults().create());
    setControl(container);

    // Add Zalsania device interface table
    zalsaniaInterfacesVm = new ZalsaniaInterfacesViewModel(deviceBean, flashTool, getContainer());
    zalsaniaInterfaces = new ZalsaniaInterfacesView(container, zalsaniaInterfacesVm);
    zalsaniaInterfaces.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    // A double-click in the CLI table advances only when canFlipToNextPage allows it, which by
    // default means the page is complete and a next page exists.
    zalsaniaInterfaces.setTableDoubleClickHandler(() -> {
      if (canFlipToNextPage()) {
        getContainer().showPage(getNextPage());
      }
    });


    // Add J-Link device interface table
    jlinkInterfacesVm = new JLinkInterfacesViewModel(deviceBean, jlinkTargetSettingsBean, flashTool, getContainer());
    jlinkInterfaces = new JLinkInterfacesView(wizard, container, jlinkInterfacesVm);
    jlinkInterfaces.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    // Bottom row with two columns: the label on the left and the backend combo on the right.
    Composite selectorContainer = new Composite(container, SWT.NONE);
    selectorContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    selectorContainer.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

    Label lblFlasherBackendSelection = new Label(selectorContainer, SWT.NONE);
    lblFlasherBackendSelection.setText("Flash tool:");
    lblFlasherBackendSelection.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());

    ComboViewer flasherBackendViewer = new ComboViewer(selectorContainer);
    flasherBackendViewer.getCombo().setLayoutData(GridDataFactory.fillDefaults().create());

    flasherBackendViewer.setContentProvider(ArrayContentProvider.getInstance());
    flasherBackendViewer.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(final Object element) {
        FlasherVendor vendor = (FlasherVendor) element;
        if (vendor == FlasherVendor.ZALSANIA) {
          return "CLI Flasher (Default)";
        } else if (vendor == FlasherVendor.SEGGER) {
          return "J-Link Commander";
        }
        // Any vendor other than these two falls back to the default LabelProvider text, which is
        // the element's toString.
        return super.getText(element);
      }
    });
    // The combo lists every FlasherVendor constant. For any vendor other than ZALSANIA and SEGGER,
    // both tables are hidden and the default switch branch keeps the page incomplete.
    flasherBackendViewer.setInput(FlasherVendor.values());

    // Applies the bean's current backend once, before the listener and the binding exist. The
    // binding below copies the model value into the combo when it is created, so the initial
    // selection comes from the bean.
    updateFlasherBackendComposite();
    updatePageMessage();

    flashWizardBean.addPropertyChangeListener("flasherBackend", e -> {
      updateFlasherBackendComposite();
      updatePageMessage();
    });

    DataBindingContext dbc = new DataBindingContext();
    dbc.bindValue(ViewerProperties.singleSelection().observe(flasherBackendViewer),
        BeanProperties.value("flasherBackend").observe(flashWizardBean));

    // The literal matches JLinkInterfacesViewModel's constant. A completion event from the CLI
    // view model is ignored while J-Link is the selected backend.
    zalsaniaInterfacesVm.addPropertyChangeListener("isPageComplete", e -> {
      if(flashWizardBean.getFlasherBackend() != FlasherVendor.ZALSANIA) {
        return;
      }
      // The event's new value is unboxed, so it must be a non-null Boolean.
      setPageComplete((boolean) e.getNewValue());
    });

    jlinkInterfacesVm.addPropertyChangeListener(JLinkInterfacesViewModel.IS_PAGE_COMPLETE_PROPRETY_NAME, e -> {
      if(flashWizardBean.getFlasherBackend() != FlasherVendor.SEGGER) {
        return;
      }
      setPageComplete((boolean) e.getNewValue());
    });
  }



  /**
   * Resets device state so nothing detected under the previous backend carries over. Nulling the
   * flasher version makes the J-Link view detect it again the next time it is shown.
   */
  private void updateFlasherBackendComposite() {
    deviceBean.setFlasherVersion(null);
    // The chip type is reset to whatever the wizard maps chip id 0 to.
    deviceBean.setSelectedChipType(wizard.getDeviceTypeFromChipId(0));
    // If this fires a change with a null new value, the J-Link view model's listener also clears
    // the target device and target interface.
    deviceBean.setSelectedInterface(null);
    deviceBean.setDetectedInterface(null);
    deviceBean.setDetectedInterfaces(Collections.emptyList());

    FlasherVendor flasherBackend = flashWizardBean.getFlasherBackend();

    // Feature modes exist only for the Zalsania flasher, so any other backend resets the mode to
    // NONE.
    if (flasherBackend != FlasherVendor.ZALSANIA) {
      flashWizardBean.setMode(FlasherFeature.NONE);
    }

    ((GridData) zalsaniaInterfaces.getLayoutData()).exclude = flasherBackend != FlasherVendor.ZALSANIA;
    ((GridData) jlinkInterfaces.getLayoutData()).exclude = flasherBackend != FlasherVendor.SEGGER;
    // The exclude flags set just above take the hidden table out of the grid, so the visible one
    // gets the full area; setVisible alone would leave an empty gap. layout() is then needed to
    // apply both changes.
    zalsaniaInterfaces.setVisible(flasherBackend == FlasherVendor.ZALSANIA);
    jlinkInterfaces.setVisible(flasherBackend == FlasherVendor.SEGGER);
    container.layout();

    // Completion is taken from the visible table's view model. For example, switching to SEGGER
    // while the J-Link view model last reported true enables Next at once.
    switch (flashWizardBean.getFlasherBackend()) {
      case ZALSANIA:
        setPageComplete(zalsaniaInterfacesVm.isPageComplete());
        break;
      case SEGGER:
        setPageComplete(jlinkInterfacesVm.isPageComplete());
        break;
      default:
        setPageComplete(false);
        break;
    }
  }



  /**
   * The message is cleared when the selected backend's tool is installed. Otherwise an error names
   * the missing tool. For any other vendor, neither branch runs and the previous message stays.
   */
  private void updatePageMessage() {
    FlasherVendor flasherBackend = this.flashWizardBean.getFlasherBackend();
    boolean isZalsaniaFlasherInstalled = FlashPlugin.getDefault().isFlasherInstalled();
    boolean isJLinkFlasherInstalled = FlashPlugin.getDefault().isJLinkFlasherInstalled();

    if ((flasherBackend == FlasherVendor.ZALSANIA && isZalsaniaFlasherInstalled) ||
        (flasherBackend == FlasherVendor.SEGGER && isJLinkFlasherInstalled)) {
      setMessage("");
      return;
    }

    if (flasherBackend == FlasherVendor.ZALSANIA) {
      setMessage("Flash tool 'CLI Flasher' is not installed", WizardPage.ERROR);
    } else if (flasherBackend == FlasherVendor.SEGGER) {
      setMessage("Flash tool 'J-Link Commander' is not installed", WizardPage.ERROR);
    }
  }

}
