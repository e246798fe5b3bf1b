/*
 * Lets the user pick a helper binaries collection and a detected debug interface, then reads the
 * device's anchor and/or unique ID into a SignatureGroupBean. The constructor loads the
 * collections and registers a preference listener, and create() builds the controls before the
 * first interface scan. Changing the combo selection validates the collection, and the OK button
 * is enabled only while isComplete() holds. On OK, buttonPressed checks the interface type,
 * detects the device, maps its chip ID to a netX type, reads the security info pages and/or UID,
 * and writes the results to the bean. Background runnables store their results in fields that the
 * UI thread reads after each progress dialog returns, and close() unregisters the listener and key
 * filter.
 */
package com.zalsania.netx.tools.flasher.helperbinaries;

import static com.zalsania.netx.cdt.shared.swt.DPIUtil.scale;

import com.zalsania.netx.cdt.shared.controls.decoration.ZalsaniaControlDecoration;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.dialogs.ErrorDialogWithDetails;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPrefs;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.HelperBinariesPropertyChangeListener;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields.HelperBinariesDialog;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Modal dialog used to select the device whose anchor and unique ID are read to fill the netX 90 signature settings.
 *
 */
@SuppressWarnings("restriction")
public class DeviceSelectionDialog extends Dialog {
	/** Minimum dialog size */
	private static final Point MIN_DIALOG_SIZE = new Point(scale(540), scale(320));
	/** Helper binaries combo width hint */
	private static final int HELPER_BINARIES_COMBO_WIDTH_HINT = scale(530);
	/** Number of lines of the table */
	private static final int TABLE_NUM_LINES = 8;
	/** Offset of the anchor in the info page.*/
	private static final int INFO_PAGE_ANCHOR_OFFSET = 0x218;
	/** Length of the anchor */
	private static final int INFO_PAGE_ANCHOR_SIZE = 16;

	/**
	 * Receives the netX type, anchor, unique ID and their masks on OK; values are set one step at
	 * a time, so an abort after a later step can leave earlier values (such as the netX type)
	 * already written.
	 */
	private final SignatureGroupBean bean;

	/** List of available helper binaries */
	private final List<HelperBinaries> helperBinariesList = new WritableList<HelperBinaries>(new ArrayList<HelperBinaries>(), HelperBinaries.class);
	/** Preference change listener, updating the list when helper binaries settings change. */
	private final HelperBinariesPropertyChangeListener helperBinariesListener;
	/** Preference store */
	private final HelperBinariesPrefs helperBinariesPrefs;

	/** List of interfaces detected in the current system */
	private List<DeviceInterface> interfaces = Collections.emptyList();
	/** Device detected on the selected interface. */
	private Device device = null;

	/** Byte array holding the info page of the communication side */
	private byte[] infoPageCom;
	/** Byte array holding the info page of the application side */
	private byte[] infoPageApp;
	/** Byte array holding the UID of the device */
	private byte[] uniqueID;

	/** Status of the helper validation */
	private IStatus status;

	/**
	 * Validator of the current helper.
	 */
	private HelperBinariesValidator validator;

	/** Table viewer of the detected interfaces */
	private TableViewer interfacesTableViewer;
	/** Selected interface */
	private DeviceInterface deviceInterface;

	/** Selected collection of helper binaries */
	private HelperBinaries helperBinaries;
	/** Observable holding the validation status */
	private IObservableValue<IStatus> helperBinariesValidationStatus = new WritableValue<IStatus>(Status.OK_STATUS,
			IStatus.class);

	/** Key filter used to get the F5 push before the dialog receives the keystroke. */
	private Listener rescanKeyListener;

	/** Flag indicating if the unique id check box is selected. */
	private boolean uniqueIDSelected = true;
	/** Flag indicating if the anchor check box is selected. */
	private boolean anchorSelected = true;

	/** IFlasher implementation */
	private IFlasher flasher;

	/**
	 * Labels for the two option check boxes, supplied by the caller.
	 */
	private String anchorButtonText;
	private String uniqueIDButtonText;

	public DeviceSelectionDialog(final Shell parentShell, final IFlasher flasher, final String anchorButtonText, final String uniqueIDButtonText, SignatureGroupBean bean) {
		super(parentShell);
		this.bean = bean;
		this.flasher = flasher;
		this.anchorButtonText = anchorButtonText;
		this.uniqueIDButtonText = uniqueIDButtonText;
		// Uses the same flasher as device access, so helper checks run through the same
		// implementation.
		validator = new HelperBinariesValidator(this.flasher);
		helperBinariesList.addAll(FlashPlugin.getDefault().getHelperBinariesCollections());
		// Precondition: the plugin must provide at least one collection, since get(0) throws
		// IndexOutOfBoundsException on an empty list; the first entry is the initial selection.
		helperBinaries = helperBinariesList.get(0);
		// The listener keeps helperBinariesList in step with preference changes; because it is a
		// WritableList shown through an ObservableListContentProvider, the combo follows those
		// changes; it stays registered until close().
		helperBinariesListener = new HelperBinariesPropertyChangeListener(helperBinariesList);
		helperBinariesPrefs = new HelperBinariesPrefs();
		helperBinariesPrefs.getPreferenceStore().addPropertyChangeListener(helperBinariesListener);
		// Adds resizing to the default dialog shell style; getInitialSize still enforces a
		// minimum.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	public boolean close() {
		// The key filter is registered on the display, not the shell, so it outlives the dialog
		// and must be removed here or it would keep firing afterwards.
		this.getShell().getDisplay().removeFilter(SWT.KeyDown, rescanKeyListener);
		helperBinariesPrefs.getPreferenceStore().removePropertyChangeListener(helperBinariesListener);
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select Device");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.swtDefaults().margins(10, 10).create());
		container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// --- Row 1 ---
		// create the label of the helper binaries combo
		Composite helperBinariesLabelComposite = new Composite(container, SWT.NONE);
		// The 5-pixel right margin leaves space next to the label for the info decoration attached
		// on its right.
		helperBinariesLabelComposite.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 5, 0, 0).create());
		helperBinariesLabelComposite.setLayoutData(GridDataFactory.fillDefaults().indent(0, scale(5)).align(SWT.LEFT, SWT.CENTER).create());
		Label helperBinariesLabel = new Label(helperBinariesLabelComposite, SWT.NONE);
		helperBinariesLabel.setText("Helper Binaries");

		// Info icon with a hover description; the arrow is fixed on the left rather than
		// positioned automatically.
		final ZalsaniaControlDecoration helperBinariesDecoration = new ZalsaniaControlDecoration(helperBinariesLabelComposite, SWT.RIGHT | SWT.CENTER, container);
		helperBinariesDecoration.setImage(FlashPlugin.getImage("icons/info.gif"));
		helperBinariesDecoration.setDescriptionText("Helper binaries necessary for reading the anchors and unique ID of the device.\n"
				+ "\n"
				+ "When the device is in secure boot mode, choose a collection of helper binaries\n"
				+ "signed with the firmware key. Otherwise, choose the collection with unsigned ones.\n"
				+ "\n"
				+ "You can create a new collection by navigating to 'Tools > netX 90 Security > Manage Helper Binaries'\n"
				+ "or simply clicking the gear button next to the drop-down list.");
		helperBinariesDecoration.setAutoArrowPosition(false);
		helperBinariesDecoration.setArrowOnLeft(true);

		// --- Row 2 ---
		// create the helper binaries combo and button composite
		Composite helperBinariesComposite = new Composite(container, SWT.NONE);
		helperBinariesComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(3, 0).create());
		helperBinariesComposite.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).span(2, 1).grab(true, false).align(SWT.FILL, SWT.CENTER).create());

		// create the helper binaries combo viewer
		final ComboViewer helperBinariesComboViewer = new ComboViewer(helperBinariesComposite, SWT.READ_ONLY | SWT.H_SCROLL);
		// Width hint keeps the combo wide enough for long collection names even before the shell
		// is resized.
		helperBinariesComboViewer.getCombo().setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(HELPER_BINARIES_COMBO_WIDTH_HINT, -1).grab(true, false).create());
		helperBinariesComboViewer.setContentProvider(new ObservableListContentProvider());
		helperBinariesComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof HelperBinaries ? ((HelperBinaries) element).getName() : super.getText(element);
			}
		});
		{
			helperBinariesComboViewer.addSelectionChangedListener(e -> {
				// Before createDialogArea returns, getDialogArea() is null, so the initial
				// setSelection below passes this check; later, selection changes made while the
				// area is disabled are ignored.
				if(null != getDialogArea() && !getDialogArea().isEnabled()) {
					return;
				}
				// Can be null when the selection is empty; isComplete() then keeps OK disabled.
				helperBinaries = (HelperBinaries) ((IStructuredSelection) e.getSelection()).getFirstElement();

				// The tooltip shows the collection's location, or is cleared when nothing is
				// selected.
				String tooltipText = helperBinaries == null ? null : helperBinaries.getLocation();
				helperBinariesComboViewer.getCombo().setToolTipText(tooltipText);

				final Button okButton = getButton(IDialogConstants.OK_ID);
				// skip the validation if the selected entry holds the internal plugin helper binaries (that are
				// assumed to be ok)
				if (null != helperBinaries && !FlashPlugin.getDefault().getFlasherHelperBinariesDir().equals(new File(helperBinaries.getLocation()))) {
					// Runs modally and leaves its result in the status field; a null status means
					// failure or cancellation.
					runCheckHelperVersionRunnable(helperBinaries);

					// A null status means the check threw or was cancelled, so an error status is
					// set. The OK button is not null-checked here because the button bar exists once
					// the user can change the selection.
					if (status != null) {
						// Status != null means no exception was thrown
						helperBinariesValidationStatus.setValue(status);
						okButton.setEnabled(isComplete());
					} else {
						helperBinariesValidationStatus.setValue(new Status(IStatus.ERROR, FlashPlugin.PLUGIN_ID, "The version of the selected helper binaries could not be checked"));
						okButton.setEnabled(isComplete());
					}
				} else {
					// Built-in or empty selections are treated as valid, so the decoration is
					// cleared.
					helperBinariesValidationStatus.setValue(Status.OK_STATUS);

					if(null != okButton) { // The button bar may not be created yet.
						okButton.setEnabled(isComplete());
					}
				}
			});
		}

		// The combo observes the writable list, so entries added or removed by the preference
		// listener show up without a new input.
		helperBinariesComboViewer.setInput(helperBinariesList);
		// Fires the selection listener once for the initial entry so the tooltip and validation
		// status match it.
		helperBinariesComboViewer.setSelection(new StructuredSelection(helperBinaries));

		Button manageHelperBinariesButton = new Button(helperBinariesComposite, SWT.NONE);
		manageHelperBinariesButton.setImage(FlashPlugin.getImage("icons/settings.png"));
		manageHelperBinariesButton.setToolTipText("Manage helper binaries...");
		manageHelperBinariesButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
		// Opens the helper binaries manager modally; the code after open() runs only once it is
		// closed.
		manageHelperBinariesButton.addListener(SWT.Selection, e -> {

			HelperBinariesDialog dialog = new HelperBinariesDialog(getShell());
			dialog.setBlockOnOpen(true);
			dialog.open();

			// Refresh picks up renamed or changed entries in the shared list.
			helperBinariesComboViewer.refresh();
			// Button has to be enabled, if the helper binaries are already validated
			if (dialog.getUpdatedHelperBinaries().contains(helperBinaries)) {
				helperBinariesValidationStatus.setValue(Status.OK_STATUS);
				getButton(IDialogConstants.OK_ID).setEnabled(isComplete());
			}
		});

		// --- Row 3 ---
		Label lblDetectedInterfaces = new Label(container, SWT.NONE);
		lblDetectedInterfaces.setText("Detected Interfaces");

		interfacesTableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		Table interfacesTable = interfacesTableViewer.getTable();
		interfacesTable.setHeaderVisible(true);
		interfacesTable.setLinesVisible(true);

		// Height for a header plus eight rows, e.g. a 25-pixel header and 20-pixel items give 25 +
		// 20 * 8 = 185 pixels.
		int heightHint = interfacesTable.getHeaderHeight() + interfacesTable.getItemHeight() * TABLE_NUM_LINES;
		interfacesTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(-1, heightHint).create());

		interfacesTableViewer.setContentProvider(ArrayContentProvider.getInstance());

		createTableColumns(interfacesTableViewer);

		// Tracks the selected interface; an empty selection sets it to null, which disables OK.
		interfacesTableViewer.addSelectionChangedListener(e -> {
			deviceInterface = (DeviceInterface) ((IStructuredSelection) e.getSelection()).getFirstElement();
			getButton(OK).setEnabled(isComplete());
		});

		// A double-click selects the row and behaves like OK, but only when all other conditions
		// in isComplete() already hold.
		interfacesTableViewer.addDoubleClickListener(e -> {
			deviceInterface = (DeviceInterface) ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (isComplete()) {
				buttonPressed(OK);
			}
		});

		// --- Row 4 ---
		Group optionsGroup = new Group(container, SWT.NONE);
		optionsGroup.setText("Options");
		optionsGroup.setLayout(GridLayoutFactory.swtDefaults().create());
		optionsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Button anchorButton = new Button(optionsGroup, SWT.CHECK);
		anchorButton.setText(anchorButtonText);
		anchorButton.setSelection(anchorSelected);
		// Each option box updates its flag and re-evaluates OK, since unchecking both makes the
		// dialog incomplete.
		anchorButton.addListener(SWT.Selection, e -> {
			anchorSelected = anchorButton.getSelection();
			getButton(OK).setEnabled(isComplete());
		});

		Button uniqueIDButton = new Button(optionsGroup, SWT.CHECK);
		uniqueIDButton.setText(uniqueIDButtonText);
		uniqueIDButton.setSelection(uniqueIDSelected);
		uniqueIDButton.addListener(SWT.Selection, e -> {
			uniqueIDSelected = uniqueIDButton.getSelection();
			getButton(OK).setEnabled(isComplete());
		});

		// create the control decoration for the validation status
		ValidationStatusDecoration.create(helperBinariesValidationStatus, helperBinariesComboViewer.getCombo(), SWT.LEFT | SWT.CENTER, 1);

		// Rescan listener:
		// Registered as a display filter to get the key pressed event before the dialog receives it.
		rescanKeyListener = e -> {
			// F5 is ignored while the dialog area is disabled or hidden, as the filter sees key
			// presses from every shell on the display.
			if (SWT.F5 == e.keyCode && getDialogArea().isEnabled() && getDialogArea().isVisible()) {
				detectInterfaces();
			}
		};

		// Removed again in close().
		getShell().getDisplay().addFilter(SWT.KeyDown, rescanKeyListener);

		return container;
	}

	/**
	 * Detect interfaces after the dialog was created.
	 */
	@Override
	public void create() {
		// The scan needs the table and shell that super.create() builds, so it must follow that
		// call; the first scan runs before the dialog is shown.
		super.create();
		detectInterfaces();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button okButton = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		// OK starts disabled; the selection and option listeners enable it once isComplete()
		// holds.
		okButton.setEnabled(false);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);

	    // Custom button ID 8: buttonPressed handles only OK and CANCEL, so this button acts
	    // through its own listener alone.
	    Button btnRescan = createButton(parent, 8, "Rescan", false);
	    btnRescan.setToolTipText("Rescan (F5)");
	    btnRescan.addListener(SWT.Selection, e -> detectInterfaces());
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// OK runs a chain of steps in order: interface type check, device detection, chip mapping,
		// anchor read, UID read; any failure or cancel returns with the dialog still open.
		if (OK == buttonId) {
			if(!isInterfaceSupported()) {
				showUnsupportedInterfaceDialog();
				return;
			}
			// Reset so that a failed or cancelled detection leaves null and stops here instead of
			// reusing an earlier device.
			device = null;
			runDetectDeviceRunnable();
			if (null == device) {
				return;
			}
			// Chip IDs 14 and 17 map to NETX90_REV1 and 18 to NETX90_REV2; any other ID shows the
			// unsupported message and keeps the dialog open.
			switch (device.getChipType().getId()) {
			case 14:
				bean.setNetXType(NetXTypeSign.NETX90_REV1);
				break;
			case 17:
				bean.setNetXType(NetXTypeSign.NETX90_REV1);
				break;
			case 18:
				bean.setNetXType(NetXTypeSign.NETX90_REV2);
				break;
			default:
				showUnsupportedInterfaceDialog();
				return;
			}
			if (anchorSelected) {
				boolean ok = runReadSIPRunnable();
				if (!ok) {
					return;
				}
				// Copies bytes 0x218 to 0x227 (536 to 551) of each page; Arrays.copyOfRange pads
				// with zeros if a page is shorter than 552 bytes and throws if it is shorter than
				// 536.
				byte[] comAnchor = Arrays.copyOfRange(infoPageCom, INFO_PAGE_ANCHOR_OFFSET, INFO_PAGE_ANCHOR_OFFSET + INFO_PAGE_ANCHOR_SIZE);
				byte[] appAnchor = Arrays.copyOfRange(infoPageApp, INFO_PAGE_ANCHOR_OFFSET, INFO_PAGE_ANCHOR_OFFSET + INFO_PAGE_ANCHOR_SIZE);
				byte[] anchor = comAnchor;
				// If both sides carry the same anchor it is used directly; otherwise the user
				// picks a side, and cancelling that choice aborts the whole OK action.
				if(!Arrays.equals(comAnchor, appAnchor)) {
					AnchorSelectionDialog dialog = new AnchorSelectionDialog(getShell());
					if(dialog.open() != OK) {
						return;
					}
					anchor = dialog.isCommunicationSideSelected() ? comAnchor : appAnchor;
				}
				bean.setBindToAnchor(true);
				bean.setAnchor(anchor);
				// Sixteen bytes of 0xFF, one per anchor byte.
				bean.setAnchorMask(newArray(INFO_PAGE_ANCHOR_SIZE, 0xFF));
			}

			if (uniqueIDSelected) {
				boolean ok = runReadUIDRunnable();
				if (!ok) {
					return;
				}
				bean.setBindToUniqueID(true);
				bean.setUniqueID(uniqueID);
				// The unique ID mask is always 12 bytes of 0xFF, whatever length readUID returned.
				bean.setUniqueIDMask(newArray(12, 0xFF));
			}
			// Closes through cancelPressed, so the dialog's return code is CANCEL even after
			// success; results are delivered only through the bean.
			cancelPressed();
		} else if (CANCEL == buttonId) {
			cancelPressed();
		}
	}

	@Override
	protected Point getInitialSize() {
		// Enlarges each dimension separately, e.g. a computed size of 480 x 400 becomes 540 x 400
		// at 100 % scaling.
		Point initialSize = super.getInitialSize();
		if (initialSize.x < MIN_DIALOG_SIZE.x) {
			initialSize.x = MIN_DIALOG_SIZE.x;
		}

		if (initialSize.y < MIN_DIALOG_SIZE.y) {
			initialSize.y = MIN_DIALOG_SIZE.y;
		}

		return initialSize;
	}

	/**
	 * Checks if all requirements to be fulfilled for reading the signature settings.
	 *
	 * @return <code>true</code> if the minimum requirements are fulfilled, otherwise <code>false</code>
	 */
	private boolean isComplete() {
		// OK requires at least one option, a selected interface, a selected collection and an OK
		// validation status, checked in that order.
		if(!uniqueIDSelected && !anchorSelected) {
			return false;
		}
		if (null == deviceInterface) {
			return false;
		}
		if (null == helperBinaries || !helperBinariesValidationStatus.getValue().isOK()) {
			return false;
		} else {
			return true;
		}
	}

	private void detectInterfaces() {
		try {
			// Clears the table first, so stale entries can't be chosen while the scan runs.
			interfacesTableViewer.setInput(Collections.emptyList());
			// fork=true runs the scan off the UI thread with a cancel button; interfaces is
			// written there and read only after run() returns.
			new ProgressMonitorDialog(getShell()).run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Detecting available interfaces...", IProgressMonitor.UNKNOWN);
						interfaces = flasher.listInterfaces(SubMonitor.convert(monitor, 1));
					} catch (FlasherException | IOException e) {
						// Checked flasher and I/O errors are wrapped because run() may throw only
						// these two types; the cause is unwrapped for the error dialog.
						throw new InvocationTargetException(e);
					}
				}
			});
			// The dialog may have been closed while the scan ran.
			if(!interfacesTableViewer.getTable().isDisposed()) {
				interfacesTableViewer.setInput(interfaces);
			}
		} catch (InvocationTargetException ex) {
			// A cancelled scan lands in the next catch and leaves the table empty.
			ErrorDialogWithDetails.openError(getShell(), "Error", "Detecting interfaces failed.", ex.getCause());
		} catch (InterruptedException e1) {
			// no action required
		}
	}

	private void runDetectDeviceRunnable() {
		try {
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
			progressDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask(String.format("Identifying device for interface %s...", deviceInterface), IProgressMonitor.UNKNOWN);
						// Identification uses the selected helper collection; device stays null if
						// this throws or is cancelled.
						device = flasher.detectDevice(deviceInterface, new File(helperBinaries.getLocation()), SubMonitor.convert(monitor, 1));
					} catch (FlasherException | IOException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException ex) {
			FlashPlugin.showErrorDialogWithDetails(getShell(), "An error occurred while identifying device.", ex);
		} catch (InterruptedException e) {
			// no action required
		}
	}

	/**
	 * Reads the security info pages of the communication and application side.
	 */
	private boolean runReadSIPRunnable() {
		try {
			new ProgressMonitorDialog(getShell()).run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Scratch directory under the plugin state location; createDirectory creates
					// only its last level and fails if the parent is missing.
					File tempDir = FlashPlugin.getDefault().getStateLocation().append(".tmp").toFile();
					try {
						if(!tempDir.exists()) {
							Files.createDirectory(tempDir.toPath());
						}

						monitor.beginTask(String.format("Reading security settings...", deviceInterface), IProgressMonitor.UNKNOWN);
						// The returned files are read as the communication-side page at index 0
						// and the application-side page at index 1.
						File[] sip = flasher.read(deviceInterface, tempDir, false, new File(helperBinaries.getLocation()), SubMonitor.convert(monitor, 1));

						infoPageCom = FileUtils.readFileToByteArray(sip[0]);
						infoPageApp = FileUtils.readFileToByteArray(sip[1]);
					} catch (FlasherException | IOException e) {
						throw new InvocationTargetException(e);
					}
				}
			});

			// Reached only if the runnable finished without error or cancellation.
			return true;
		} catch (InvocationTargetException ex) {
			ErrorDialogWithDetails.openError(getShell(), "Error", "An error occurred while reading security settings.", ex.getCause());
		} catch (InterruptedException e1) {
			// no action required
		}

		return false;
	}

	/**
	 * Runs the read unique ID runnable
	 */
	private boolean runReadUIDRunnable() {
		try {
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
			progressDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask(String.format("Reading device unique ID...", deviceInterface), IProgressMonitor.UNKNOWN);
						// uniqueID is written on the worker thread and read by buttonPressed once
						// this returns true.
						uniqueID = flasher.readUID(deviceInterface, new File(helperBinaries.getLocation()), SubMonitor.convert(monitor, 1));
					} catch (FlasherException | IOException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException ex) {
			FlashPlugin.showErrorDialogWithDetails(getShell(), "An error occurred while reading device unique ID.", ex);
			return false;
		} catch (InterruptedException e) {
			return false; // canceled by user
		}

		return true;
	}

	/**
	 * Validates the given helper binaries and stores the result in {@link #status}.
	 *
	 * @param helperBinaries
	 *            Selection to run the helper binaries check.
	 */
	private void runCheckHelperVersionRunnable(HelperBinaries helperBinaries) {
		// Reset before the run, so a null status afterwards tells the combo listener the check
		// threw or was cancelled.
		status = null;
		try {
			new ProgressMonitorDialog(getShell()).run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Checking helper binaries version...", IProgressMonitor.UNKNOWN);
						// The validator result, OK or not, becomes the new status; only exceptions
						// leave it null.
						status = validator.validate(new File(helperBinaries.getLocation()), SubMonitor.convert(monitor, 1));
					} catch (FlasherException | IOException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException ex) {
			ErrorDialogWithDetails.openError(getShell(), "Error", "Checking helper binaries version failed.", ex.getCause());
		} catch (InterruptedException e1) {
			// no action required
		}
	}


	private boolean isInterfaceSupported() {
		// Only interfaces typed romloader_jtag or romloader_uart, compared case-insensitively, are
		// accepted.
		if(!isJTAG(deviceInterface) && !isUART(deviceInterface)) {
			return false;
		}
		return true;
	}

	private void showUnsupportedInterfaceDialog() {
		MessageDialog.openInformation(getShell(), "Device Interface", "The selected interface is not currently supported.");
	}

	private static boolean isJTAG(DeviceInterface deviceInterface) {
		return deviceInterface.getType().equalsIgnoreCase("romloader_jtag");
	}

	private static boolean isUART(DeviceInterface deviceInterface) {
		return deviceInterface.getType().equalsIgnoreCase("romloader_uart");
	}

	/**
	 * Adds two columns that show each DeviceInterface's name and type; other elements fall back to
	 * the default label.
	 */
	private static void createTableColumns(final TableViewer viewer) {
		TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.BORDER);
		nameColumn.getColumn().setWidth(scale(330));
		nameColumn.getColumn().setText("Name");
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof DeviceInterface) {
					return ((DeviceInterface) element).getName();
				} else {
					return super.getText(element);
				}
			}
		});

		TableViewerColumn typeColumn = new TableViewerColumn(viewer, SWT.BORDER);
		typeColumn.getColumn().setWidth(scale(160));
		typeColumn.getColumn().setText("Type");
		typeColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof DeviceInterface) {
					return ((DeviceInterface) element).getType();
				} else {
					return super.getText(element);
				}
			}
		});
	}

	/**
	 * The (byte) cast keeps the low 8 bits, so 0xFF is stored as -1 in every element.
	 */
	private static byte[] newArray(int size, int fillValue) {
		byte[] array = new byte[size];
		Arrays.fill(array, (byte) fillValue);
		return array;
	}

}
