/*
 * Builds the "Tasks" group of the flash wizard. It has four operation buttons that set the
 * operation in MultiFilesBean, a column of hyperlinks that add or clear operation parameters or
 * open device dialogs, and a quick-compare checkbox beside the flasher mode composite. The
 * constructor reads the wizard's beans once and then keeps the widgets in step through property
 * listeners on MultiFilesBean ("operation") and DeviceBean ("detectedDevice"). It also registers
 * itself as an operation listener on the wizard dialog, and dispose removes that listener again.
 * While a "detect_device" task runs, the three device links are disabled; afterwards each link's
 * enablement is recomputed from the detected device.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups;

import com.zalsania.netx.cdt.shared.controls.NetXButton;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.fdl.model.FlashArea;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher.FlasherVendor;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.IFlashWizardOperationListener;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.FlashDevicesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.OperationParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.ExternalFlashDevicesDialog;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.ProtectedFlashAreasDialog;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.fdl.FlashDeviceLabelDialog;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class MultiFilesTasksGroup extends NetXGroup implements IFlashWizardOperationListener {

	/**
	 * Sizes are passed through DPIUtil.scale, so the button height and link margins grow with the
	 * display scaling.
	 */
	private static final int BUTTON_HEIGHT = DPIUtil.scale(30);
	private static final int LINKS_MARGIN_HEIGHT_TOP = DPIUtil.scale(15);
	private static final int LINKS_MARGIN_HEIGHT_BOTTOM = DPIUtil.scale(4);

	/**
	 * The normal link colour comes from the system; the hover colour is a fixed RGB fetched
	 * through FlashPlugin. createLink swaps between the two on mouse enter and exit.
	 */
	private final Color hyperlinkColor = getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
	private final Color hyperlinkHoverColor = FlashPlugin.getColor(new RGB(0, 76, 153));
	private final FlashWizard flashWizard;
	/**
	 * These two beans are package-visible, not private like the others, and are the ones the
	 * context-menu handlers read.
	 */
	final MultiFilesBean multiFilesBean;
	final DeviceBean deviceBean;
	private final NetX90ParamsBean netX90ParamsBean;
	private final FlashDevicesBean flashDevicesBean;
	/**
	 * Holds the four operation buttons in creation order. updateButtonsSelection walks this list
	 * to show which operation is current.
	 */
	private final List<NetXButton> buttons;
	private final Hyperlink addParamsLink;
	private final Hyperlink clearParamsLink;
	private final Hyperlink fdlLink;
	private final Hyperlink protectedFlashAreasLink;
	private final Hyperlink externalFlashDevicesLink;
	private final Button quickCompareButton;

	public MultiFilesTasksGroup(Composite parent, FlashWizard flashWizard) {
		super(parent, SWT.NONE, "Tasks");
		setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).spacing(0, 5).create());
		this.flashWizard = flashWizard;
		this.multiFilesBean = flashWizard.getBean().getMultiFilesBean();
		this.deviceBean = flashWizard.getBean().getDeviceBean();
		this.netX90ParamsBean = flashWizard.getBean().getNetX90ParamsBean();
		this.flashDevicesBean = flashWizard.getBean().getFlashDevicesBean();

		this.buttons = new ArrayList<NetXButton>();
		buttons.add(createOperationButton(this, MultiFilesOperation.WRITE));
		buttons.add(createOperationButton(this, MultiFilesOperation.VERIFY));
		buttons.add(createOperationButton(this, MultiFilesOperation.READ));
		buttons.add(createOperationButton(this, MultiFilesOperation.ERASE));
		// Runs before any listener exists, so the button for the operation already stored in the
		// bean shows as selected from the start.
		updateButtonsSelection();

		Composite linksContainer = new Composite(this, SWT.NONE);
		linksContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		linksContainer.setLayout(GridLayoutFactory.fillDefaults()
				.extendedMargins(0, 0, LINKS_MARGIN_HEIGHT_TOP, LINKS_MARGIN_HEIGHT_BOTTOM).create());

		// The empty text is a placeholder. updateAddParamsLinkText fills it from the current
		// operation, and it can only do so after addParamsLink has been assigned.
		this.addParamsLink = createLink(linksContainer, "");
		addParamsLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				addParameters();
			}
		});
		updateAddParamsLinkText();

		this.clearParamsLink = createLink(linksContainer, "+ Clear parameters");
		clearParamsLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				clearParameters();
			}
		});

		this.fdlLink = createLink(linksContainer, "+ Flash device label...");
		// Starts disabled. It becomes enabled only through updateFdlLinkEnabled, which runs when
		// "detectedDevice" changes or a detect_device task finishes.
		fdlLink.setEnabled(false);
		fdlLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				openFlashDeviceLabelDialog();
			}
		});

		this.protectedFlashAreasLink = createLink(linksContainer, "+ Protected flash areas...");
		protectedFlashAreasLink.setEnabled(false);
		protectedFlashAreasLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				openProtectedFlashAreasDialog();
			}
		});

		this.externalFlashDevicesLink = createLink(linksContainer, "+ External flash devices...");
		externalFlashDevicesLink.setEnabled(false);
		externalFlashDevicesLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				openExternalFlashDevicesDialog();
			}
		});

		Composite flasherModeAndSeparator = new Composite(this, SWT.NONE);
		flasherModeAndSeparator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		flasherModeAndSeparator.setLayout(GridLayoutFactory.fillDefaults().create());
		Label separator = new Label(flasherModeAndSeparator, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		// This checkbox has no listener of its own. Its selection, enabled state and visibility
		// all come from the bindings made in initDataBindings.
		this.quickCompareButton = new Button(flasherModeAndSeparator, SWT.CHECK);
		quickCompareButton.setText("Quick compare");
		quickCompareButton.setToolTipText("Quick compare using checksums only (verify hash)");
		FlasherModeComposite flasherModeComposite = new FlasherModeComposite(flasherModeAndSeparator, flashWizard.getBean());
		flasherModeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Each operation change reselects the matching button, renames the add link, and sets
		// verifyHashOnlyEnabled. Until the first change, the checkbox's enabled state is whatever
		// that bean property already holds.
		multiFilesBean.addPropertyChangeListener("operation", e -> {
			updateButtonsSelection();
			updateAddParamsLinkText();
			updateQuickCompareButtonEnabled();
		});

		// Passing true does not force the links on: each update method still requires a detected
		// device with a fitting chip type or external interfaces.
		deviceBean.addPropertyChangeListener("detectedDevice", e -> {
			updateProtectedFlashAreasLinkEnabled(true);
			updateFdlLinkEnabled(true);
			updateExternalFlashDevicesLinkEnabled(true);
		});

		// Registers for task start and finish callbacks; dispose removes the registration before
		// the widgets go away.
		this.flashWizard.getDialog().addOperationListener(this);

		initDataBindings();
	}

	@Override
	public void dispose() {
		// Unregisters first, so the dialog sends no further task callbacks that would touch
		// disposed links.
		flashWizard.getDialog().removeOperationListener(this);
		super.dispose();
	}

	@Override
	public void onOperationStarted(FlashWizardTask task) {
		// Tasks are told apart only by the name string. Every other task leaves the links
		// untouched.
		if (task.getTaskName().equals("detect_device")) {
			updateProtectedFlashAreasLinkEnabled(false);
			updateFdlLinkEnabled(false);
			updateExternalFlashDevicesLinkEnabled(false);
		}
	}

	@Override
	public void onOperationFinished(FlashWizardTask task) {
		if (task.getTaskName().equals("detect_device")) {
			updateProtectedFlashAreasLinkEnabled(true);
			updateFdlLinkEnabled(true);
			updateExternalFlashDevicesLinkEnabled(true);
		}
	}

	/**
	 * The operation is stored as the widget's data, and onOperationSelected reads it back to learn
	 * which button was pressed.
	 */
	private NetXButton createOperationButton(Composite parent, MultiFilesOperation operation) {
		NetXButton button = new NetXButton(parent, operation.getName());
		button.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, BUTTON_HEIGHT).create());
		button.setData(operation);
		button.addListener(SWT.Selection, this::onOperationSelected);
		return button;
	}

	/**
	 * Besides storing the new operation, it refreshes the button selection directly rather than
	 * waiting for the bean's listener.
	 */
	private void onOperationSelected(Event e) {
		NetXButton button = (NetXButton) e.widget;
		MultiFilesOperation operation = (MultiFilesOperation) button.getData();
		multiFilesBean.setOperation(operation);
		updateButtonsSelection();
	}

	private void updateButtonsSelection() {
		for (NetXButton b : buttons) {
			// Exactly the button whose stored operation equals the current one is selected, so the
			// four buttons act like a radio group. The current operation must not be null here.
			b.setSelection(multiFilesBean.getOperation().equals(b.getData()));
		}
	}

	private Hyperlink createLink(Composite parent, String text) {
		Hyperlink link = new Hyperlink(parent, SWT.NONE);
		link.setText(text);
		link.setLayoutData(GridDataFactory.fillDefaults().create());
		link.setForeground(hyperlinkColor);
		// Hover styling: mouseEnter switches to the hover colour and underline, and mouseExit
		// restores the plain link colour without underline. mouseHover does nothing.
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
		});
		return link;
	}

	private void updateAddParamsLinkText() {
		MultiFilesOperation operation = multiFilesBean.getOperation();
		// The operation name is lower-cased into the text; for example, a name "Verify" gives "+
		// Add verify parameters". Relaying out the parent lets the link take the width of its new
		// text.
		String text = String.format("+ Add %s parameters", operation.getName().toLowerCase());
		addParamsLink.setText(text);
		addParamsLink.getParent().layout();
	}

	/**
	 * The enabled argument is the caller's gate: false while detection runs, true otherwise. With
	 * no detected device the link is always off. Otherwise it is on only if the device chip type
	 * is compatible with the chip type the flash tool returns for id 14.
	 */
	private void updateProtectedFlashAreasLinkEnabled(boolean enabled) {
		Device detectedDevice = deviceBean.getDetectedDevice();
		if (detectedDevice == null) {
			protectedFlashAreasLink.setEnabled(false);
			return;
		}
		ChipType chipType = detectedDevice.getChipType();
		ChipType netX90 = flashWizard.getFlashTool().getChipType(14);
		boolean isNetX90 = flashWizard.isCompatibleChipType(chipType, netX90);
		protectedFlashAreasLink.setEnabled(enabled && isNetX90);
	}

	/**
	 * Same gating as the protected-areas link, but either of two chip types, looked up by ids 14
	 * and 11, allows the link.
	 */
	private void updateFdlLinkEnabled(boolean enabled) {
		Device detectedDevice = deviceBean.getDetectedDevice();
		if (detectedDevice == null) {
			fdlLink.setEnabled(false);
			return;
		}
		ChipType chipType = detectedDevice.getChipType();
		ChipType netX90 = flashWizard.getFlashTool().getChipType(14);
		ChipType netX4000 = flashWizard.getFlashTool().getChipType(11);
		boolean isNetX90OrNetX4000 = flashWizard.isCompatibleChipType(chipType, netX90) || flashWizard.isCompatibleChipType(chipType, netX4000);
		fdlLink.setEnabled(enabled && isNetX90OrNetX4000);
	}

	/**
	 * Needs no chip check of its own: the link is on only when enabled is true and
	 * getExternalFlashInterfaces returns at least one interface.
	 */
	private void updateExternalFlashDevicesLinkEnabled(boolean enabled) {
		List<FlashInterface> externalFlashInterfaces = getExternalFlashInterfaces();
		boolean hasExternalFlashInterfaces = !externalFlashInterfaces.isEmpty();
		externalFlashDevicesLink.setEnabled(enabled && hasExternalFlashInterfaces);
	}

	private void updateQuickCompareButtonEnabled() {
		// Makes verifyHashOnlyEnabled true only for VERIFY. That property is bound to the
		// checkbox's enabled state.
		flashWizard.getBean().setVerifyHashOnlyEnabled(multiFilesBean.getOperation() == MultiFilesOperation.VERIFY);
	}

	private void addParameters() {
		multiFilesBean.addOperationParams();
	}

	/**
	 * After clearing, one fresh parameter entry is added right away, so the list holds exactly one
	 * entry afterwards.
	 */
	private void clearParameters() {
		multiFilesBean.clearOperationParams();
		multiFilesBean.addOperationParams();
	}

	private int openProtectedFlashAreasDialog() {
		ProtectedFlashAreasDialog dialog = new ProtectedFlashAreasDialog(getShell(), netX90ParamsBean, deviceBean);
		// Non-blocking: open returns at once and the wizard stays usable while the dialog is
		// shown.
		dialog.setBlockOnOpen(false);
		return dialog.open();
	}

	private void openFlashDeviceLabelDialog() {
		FlashDeviceLabelDialog dialog = new FlashDeviceLabelDialog(getShell(), deviceBean, netX90ParamsBean, flashWizard.getFdlController(), flashWizard.getDialog());
		// Supplies the context menu for the label dialog's table. Each of the four items adds the
		// selected flash areas to multiFilesBean as operation parameters.
		dialog.setCreateTableMenu(tableVeiwer -> {
			Menu menu = new Menu(tableVeiwer.getTable());

			MenuItem writeMenuItem = new MenuItem(menu, SWT.PUSH);
			writeMenuItem.setText("Add write parameters");
			writeMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addSelectedOperations(tableVeiwer, deviceBean, multiFilesBean);
				}
			});

			MenuItem verifyMenuItem = new MenuItem(menu, SWT.PUSH);
			verifyMenuItem.setText("Add verity parameters");
			verifyMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addSelectedOperations(tableVeiwer, deviceBean, multiFilesBean);
				}
			});

			MenuItem readMenuItem = new MenuItem(menu, SWT.PUSH);
			readMenuItem.setText("Add read parameters");
			readMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addSelectedOperations(tableVeiwer, deviceBean, multiFilesBean);
				}
			});

			MenuItem eraseMenuItem = new MenuItem(menu, SWT.PUSH);
			eraseMenuItem.setText("Add erase parameters");
			eraseMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addSelectedOperations(tableVeiwer, deviceBean, multiFilesBean);
				}
			});

			// Enablement is recomputed each time the menu pops up, because both the table
			// selection and the current operation can change between showings. At most one item
			// can be on: the one matching the current operation, and only when canAddOperation
			// allows it.
			menu.addMenuListener(new MenuAdapter() {
				@Override
				public void menuShown(MenuEvent e) {
					writeMenuItem.setEnabled(canAddOperation(tableVeiwer) && multiFilesBean.getOperation() == MultiFilesOperation.WRITE);
					verifyMenuItem.setEnabled(canAddOperation(tableVeiwer) && multiFilesBean.getOperation() == MultiFilesOperation.VERIFY);
					readMenuItem.setEnabled(canAddOperation(tableVeiwer) && multiFilesBean.getOperation() == MultiFilesOperation.READ);
					eraseMenuItem.setEnabled(canAddOperation(tableVeiwer) && multiFilesBean.getOperation() == MultiFilesOperation.ERASE);
				}
			});
			return menu;
		});
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	private void openExternalFlashDevicesDialog() {
		// The interface list is computed once, when the dialog opens, from the device detected at
		// that moment.
		ExternalFlashDevicesDialog dialog = new ExternalFlashDevicesDialog(getShell(), getExternalFlashInterfaces(),
				flashDevicesBean,
				flashWizard.getFlashDeviceController(), flashWizard.getDialog());
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	/**
	 * Returns an empty list when the flasher vendor is SEGGER or no device is detected. Otherwise
	 * it returns the device's flash interfaces on bus 0 or 1. Hidden interfaces are included when
	 * the preference SHOW_HIDDEN_FLASH_INTERFACES is true.
	 */
	private List<FlashInterface> getExternalFlashInterfaces() {
		if (flashWizard.getFlasher().getFlasherVendor() == FlasherVendor.SEGGER) {
			return Collections.emptyList();
		}
		Device detectedDevice = deviceBean.getDetectedDevice();
		if (detectedDevice == null) {
			return Collections.emptyList();
		}
		IPreferenceStore prefStore = FlashPlugin.getDefault().getPreferenceStore();
		return detectedDevice.getFlashInterfaces(prefStore.getBoolean("SHOW_HIDDEN_FLASH_INTERFACES")).stream()
				.filter(f -> f.getBus() == 0 || f.getBus() == 1)
				.collect(Collectors.toList());
	}

	/**
	 * For each selected FlashArea, it finds the flash interface that covers the area's start
	 * address. It turns the absolute address into an offset within that interface, for example
	 * start 0x64010000 with interface address 0x64000000 gives offset 0x10000. It then adds a
	 * parameter entry limited to the area's size, with entire memory off. Items that are not
	 * FlashAreas are skipped, and a detected device is required.
	 */
	final void addSelectedOperations(TableViewer viewer, DeviceBean deviceBean, MultiFilesBean wizardBean) {
		ISelection selection = viewer.getSelection();
		if (!(selection instanceof StructuredSelection)) {
			return;
		}
		StructuredSelection structuredSelection = (StructuredSelection) selection;
		for (Object item : structuredSelection.toList()) {
			if (item instanceof FlashArea) {
				FlashArea area = (FlashArea) item;
				FlashInterface flashInterface = deviceBean.getDetectedDevice().getFlashInterface(area.getStartAddress());
				long startOffset = area.getStartAddress() - flashInterface.getMemoryAddress();
				OperationParamsBean operation = wizardBean.addOperationParams();
				operation.setFlashInterface(flashInterface);
				operation.setStartOffset(startOffset);
				operation.setSize(area.getSize());
				operation.setEntireMemory(false);
			}
		}
	}

	/**
	 * Returns true only if the selection contains at least one FlashArea and none of the selected
	 * FlashAreas is undefined; other item types are ignored. For example, an empty selection gives
	 * false, and a defined area plus an undefined area also gives false.
	 */
	final boolean canAddOperation(TableViewer viewer) {
		ISelection selection = viewer.getSelection();
		if (!(selection instanceof StructuredSelection)) {
			return false;
		}
		boolean canAddOperation = false;
		StructuredSelection structuredSelection = (StructuredSelection) selection;
		for (Object item : structuredSelection.toList()) {
			if (item instanceof FlashArea) {
				FlashArea area = (FlashArea) item;
				canAddOperation = !area.isUndefined();
				if (!canAddOperation) {
					return false;
				}
			}
		}
		return canAddOperation;
	}

	/**
	 * Binds three checkbox properties to the wizard bean: selection to "verifyHashOnly", enabled
	 * to "verifyHashOnlyEnabled", and visibility to "flasherBackend" through a converter.
	 */
	private DataBindingContext initDataBindings() {
		DataBindingContext ctx = new DataBindingContext();

		ctx.bindValue(WidgetProperties.buttonSelection().observe(quickCompareButton),
				BeanProperties.value("verifyHashOnly").observe(flashWizard.getBean()));
		ctx.bindValue(WidgetProperties.enabled().observe(quickCompareButton),
				BeanProperties.value("verifyHashOnlyEnabled").observe(flashWizard.getBean()));

		// The quick compare option is only visible for the Zalsania flasher backend
		UpdateValueStrategy<FlasherVendor, Boolean> modelToTargetStrategy = new UpdateValueStrategy<>();
		// The converter turns the backend vendor into true for ZALSANIA and false for any other
		// value.
		modelToTargetStrategy.setConverter(new FlasherBackendToBooleanConverter(FlasherVendor.ZALSANIA));
		ctx.bindValue(WidgetProperties.visible().observe(quickCompareButton),
				BeanProperties.<Object, FlasherVendor>value("flasherBackend").observe(flashWizard.getBean()),
				null, modelToTargetStrategy);

		return ctx;
	}

	/**
	 * Maps one configured vendor to true and every other value, null included, to false.
	 */
	private class FlasherBackendToBooleanConverter extends Converter<FlasherVendor, Boolean> {

		private final FlasherVendor trueForValue;

		public FlasherBackendToBooleanConverter(FlasherVendor trueForValue) {
			super(FlasherVendor.class, Boolean.class);
			this.trueForValue = trueForValue;
		}

		@Override
		public Boolean convert(FlasherVendor fromObject) {
			if (fromObject == trueForValue) {
				return true;
			}
			return false;
		}

	}

}
