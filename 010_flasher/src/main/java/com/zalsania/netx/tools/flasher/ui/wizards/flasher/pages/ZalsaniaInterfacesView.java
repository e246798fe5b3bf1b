/*
 * Builds the wizard page area where the user picks a target chip type and a helper-binaries
 * collection, then selects one of the device interfaces found by a scan. The widgets are two-way
 * bound to a DeviceBean that the view shares with its view model, and the view model runs the
 * scans and version checks and decides whether the page is complete. A scan runs when the page
 * becomes visible with no interfaces known yet, when the Rescan button is pressed, or on F5. F5 is
 * caught by a display-wide key filter that exists only while the page is visible. The result of a
 * helper-binaries version check is stored on the bean and shown as a decoration on the combo.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages;

import com.zalsania.netx.cdt.shared.controls.decoration.ZalsaniaControlDecoration;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields.HelperBinariesDialog;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.DeviceType;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;

import java.io.File;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

public class ZalsaniaInterfacesView extends Composite {

	/**
	 * Number of rows the table is sized for; combined with the header and row heights to form the
	 * height hint.
	 */
	private static final int TABLE_NUM_LINES = 8;
	/**
	 * Minimum width of each table column, scaled for the display DPI.
	 */
	private static final int TABLE_COLUMN_WIDTH_HINT = DPIUtil.scale(300);
	private static final int HELPER_BINARIES_COMBO_WIDTH_HINT = DPIUtil.scale(250);

	private final ZalsaniaInterfacesViewModel viewModel;

	private final DeviceBean bean;

	private ComboViewer chipTypesComboViewer;
	private TableViewer interfacesTableViewer;
	private ComboViewer helperBinariesComboViewer;
	/**
	 * Display-level F5 key filter, null whenever it is not installed, so adding and removing it
	 * can be repeated.
	 */
	private Listener rescanKeyListener;
	/**
	 * Optional callback run on a table double-click; the owner sets it and it may stay null.
	 */
	private Runnable tableDoubleClickHandler;

	public ZalsaniaInterfacesView(Composite parent, ZalsaniaInterfacesViewModel viewModel) {
		super(parent, SWT.NONE);
		this.viewModel = viewModel;
		// The bean is the same instance the view model uses, so both see the same selections and
		// validation statuses.
		this.bean = viewModel.getBean();

		// Two columns: labels on the first row, the chip combo and the helper-binaries group on
		// the second, then the table label, the table and the Rescan button each spanning both
		// columns.
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(this);

		Label chipTypeLabel = new Label(this, SWT.NONE);
		chipTypeLabel.setText("Target Chip Type");
		chipTypeLabel.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).create());

		Label helperBinariesLabel = new Label(this, SWT.NONE);
		helperBinariesLabel.setText("Helper Binaries (netX 90)");
		helperBinariesLabel
				.setLayoutData(GridDataFactory.swtDefaults().indent(5, 0).grab(true, false).create());

		// Info icon beside the helper-binaries label that shows the usage hints below as its
		// description text.
		ZalsaniaControlDecoration helperBinariesDecoration = new ZalsaniaControlDecoration(helperBinariesLabel,
				SWT.CENTER | SWT.RIGHT, this);

		helperBinariesDecoration.setImage(FlashPlugin.getImage("icons/info.gif"));
		helperBinariesDecoration.setDescriptionText(
				"Helper binaries necessary for reading, writing and erasing the flash memory of netX 90."
						+ "\n\nWhen the device is in secure boot mode, choose a collection of helper binaries"
						+ "\nsigned with the firmware key. Otherwise, choose the collection of unsigned ones."
						+ "\n\nYou can create a new collection by navigating to 'Tools > netX 90 Security > Manage Helper Binaries'"
						+ "\nor simply clicking the gear button next to the drop-down list.");
		helperBinariesDecoration.setAutoArrowPosition(false);
		helperBinariesDecoration.setArrowOnLeft(true);
		helperBinariesDecoration.setMarginWidth(5);

		chipTypesComboViewer = new ComboViewer(this, SWT.READ_ONLY);
		chipTypesComboViewer.getCombo()
				.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).create());

		chipTypesComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		chipTypesComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof DeviceType) {
					DeviceType deviceType = (DeviceType) element;
					// The entry with id 0 is labelled as automatic detection instead of showing
					// its display name.
					if (deviceType.getId() == 0) {
						return "-- Auto Detect --";
					} else {
						return deviceType.getDisplayName();
					}
				}
				return super.getText(element);
			}
		});

		Composite helperBinariesComposite = new Composite(this, SWT.NONE);
		helperBinariesComposite
				.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(3, 0)
						.create());
		helperBinariesComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.CENTER).create());

		helperBinariesComboViewer = new ComboViewer(helperBinariesComposite, SWT.READ_ONLY | SWT.H_SCROLL);
		helperBinariesComboViewer.getCombo().setLayoutData(GridDataFactory.fillDefaults().indent(5, 0)
				.align(SWT.FILL, SWT.CENTER).hint(HELPER_BINARIES_COMBO_WIDTH_HINT, SWT.DEFAULT).grab(true, false)
				.create());
		// This provider expects an observable list as input, so changes to the collection list
		// show up in the combo without setting the input again.
		helperBinariesComboViewer.setContentProvider(new ObservableListContentProvider());
		helperBinariesComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof HelperBinaries ? ((HelperBinaries) element).getName() : super.getText(element);
			}
		});
		helperBinariesComboViewer.addSelectionChangedListener(e -> {
			if (!isEnabled()) {
				// ignore selection changes while disabled
				return;
			}

			HelperBinaries selection = (HelperBinaries) ((StructuredSelection) helperBinariesComboViewer
					.getSelection()).getFirstElement();
			// The tooltip shows the location of the selected collection and is cleared when
			// nothing is selected.
			String tooltipText = (selection == null) ? null : selection.getLocation();
			helperBinariesComboViewer.getCombo().setToolTipText(tooltipText);

			// A collection located in the plugin's own flasher helper directory skips the version
			// check and counts as valid. Any other location is checked through the view model. A
			// null result, meaning the check was cancelled or failed, leaves the previous status
			// in place.
			if (selection != null && !FlashPlugin.getDefault().getFlasherHelperBinariesDir()
					.equals(new File(selection.getLocation()))) {
				IStatus status = viewModel.checkHelperVersion(selection);
				if (status != null) {
					bean.setValidationStatus("selectedHelperBinaries", status);
				}
			} else {
				bean.setValidationStatus("selectedHelperBinaries", Status.OK_STATUS);
			}
		});
		helperBinariesComboViewer.setInput(bean.getHelperBinariesCollections());
		// The helper-binaries combo is enabled only when the selected chip type has id 14 or is
		// the id-0 auto-detect entry.
		bean.addPropertyChangeListener("selectedChipType", e -> {
			helperBinariesComboViewer.getCombo().setEnabled(bean.getSelectedChipType().getId() == 14
					|| bean.getSelectedChipType().getId() == 0);
		});

		Label interfacesTableLabel = new Label(this, SWT.NONE);
		interfacesTableLabel.setText("Detected Interfaces");
		interfacesTableLabel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).indent(0, DPIUtil.scale(20)).create());

		helperBinariesComboViewer.setInput(bean.getHelperBinariesCollections());

		Button manageHelperBinariesButton = new Button(helperBinariesComposite, SWT.NONE);
		manageHelperBinariesButton.setImage(FlashPlugin.getImage("icons/settings.png"));
		manageHelperBinariesButton.setToolTipText("Manage helper binaries...");
		manageHelperBinariesButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
		manageHelperBinariesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Blocks until the dialog closes, then refreshes the combo so that collections
				// added, renamed or removed in the dialog appear.
				HelperBinariesDialog dialog = new HelperBinariesDialog(getShell());
				dialog.setBlockOnOpen(true);
				dialog.open();

				helperBinariesComboViewer.refresh();

				// If the selected collection was among those updated in the dialog, any earlier
				// error status is reset to OK and page completeness is recomputed.
				HelperBinaries helperBinaries = bean.getSelectedHelperBinaries();
				if (dialog.getUpdatedHelperBinaries().contains(helperBinaries)) {
					bean.setValidationStatus("selectedHelperBinaries", Status.OK_STATUS);
					viewModel.validate();
				}
			}
		});

		// The table gets its own composite because a TableColumnLayout must be the layout of the
		// table's direct parent.
		Composite interfacesTableComposite = new Composite(this, SWT.NONE);
		interfacesTableViewer = new TableViewer(interfacesTableComposite,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		interfacesTableViewer.setContentProvider(ArrayContentProvider.getInstance());

		TableColumnLayout tableLayout = new TableColumnLayout();
		interfacesTableComposite.setLayout(tableLayout);

		createColumns(tableLayout);

		interfacesTableViewer.addDoubleClickListener(e -> {
			if (tableDoubleClickHandler != null) {
				tableDoubleClickHandler.run();
			}
		});

		Table table = interfacesTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Sizes the table for the header plus eight rows. For example, a 25-pixel header and
		// 20-pixel rows give 25 + 20 * 8 = 185 pixels.
		int tableHeightHint = table.getHeaderHeight() + (table.getItemHeight() * TABLE_NUM_LINES);
		interfacesTableComposite
				.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(-1, tableHeightHint).create());

		Button rescanButton = new Button(this, SWT.PUSH);
		rescanButton.setText("Rescan");
		rescanButton.setToolTipText("Rescan (F5)");
		rescanButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).span(2, 1).hint(90, SWT.DEFAULT).create());
		rescanButton.addListener(SWT.Selection, e -> detectInterfaces());
		// Rescanning needs the flasher installed; otherwise the button stays disabled for the life
		// of the view.
		rescanButton.setEnabled(viewModel.isFlasherInstalled());

		initDataBindings();
	}

	@Override
	public void dispose() {
		// The key filter is registered on the display, not on this widget, so it is removed here
		// before the widget goes away.
		removeRescanKeyListener();

		super.dispose();
	}

	/**
	 * Does nothing without an installed flasher. It scans only when no interfaces are known, so
	 * returning to the page keeps earlier results, and then recomputes completeness.
	 */
	public void onControlShown() {
		if (!viewModel.isFlasherInstalled()) {
			return;
		}
		if (bean.getDetectedInterfaces().isEmpty()) {
			detectInterfaces();
		}
		viewModel.validate();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible) {
			// Deferred with asyncExec so the scan starts after the current visibility change has
			// been processed, not inside setVisible.
			Display.getDefault().asyncExec(this::onControlShown);
		}

		if (visible) {
			addRescanKeyListener();
		} else {
			removeRescanKeyListener();
		}
	}

	private void detectInterfaces() {
		// The flasher version is fetched only while it is still unknown, before the scan; later
		// scans reuse it.
		if (bean.getFlasherVersion() == null) {
			viewModel.detectFlasherVersion();
		}
		viewModel.detectInterfaces();
		// Re-lays out the table's parent after the bean's interface list, and so the table input,
		// has changed.
		interfacesTableViewer.getTable().getParent().layout();
	}

	private void createColumns(TableColumnLayout tableLayout) {
		TableViewerColumn nameColumn = new TableViewerColumn(interfacesTableViewer, SWT.BORDER);
		nameColumn.getColumn().setText("Name");
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof DeviceInterface) {
					return ((DeviceInterface) element).getName();
				}
				return super.getText(element);
			}
		});

		TableViewerColumn typeColumn = new TableViewerColumn(interfacesTableViewer, SWT.BORDER);
		typeColumn.getColumn().setText("Type");
		typeColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof DeviceInterface) {
					return ((DeviceInterface) element).getType();
				}
				return super.getText(element);
			}
		});

		// The name column has weight 0 and stays at its minimum width, while the type column with
		// weight 100 takes all remaining width.
		tableLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(0, TABLE_COLUMN_WIDTH_HINT, true));
		tableLayout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(100, TABLE_COLUMN_WIDTH_HINT, true));
	}

	private void initDataBindings() {
		// Each binding pairs a viewer property with the bean property of the same role, so user
		// selections reach the bean and bean updates, such as a new list of detected interfaces,
		// refresh the viewers.
		DataBindingContext ctx = new DataBindingContext();

		ctx.bindValue(ViewerProperties.<ComboViewer, Object>input().observe(chipTypesComboViewer),
				BeanProperties.value("chipTypes").observe(bean));

		ctx.bindValue((IObservableValue<?>) ViewerProperties.singleSelection().observe(chipTypesComboViewer),
				BeanProperties.value("selectedChipType").observe(bean));

		ctx.bindValue((IObservableValue<?>) ViewerProperties.singleSelection().observe(helperBinariesComboViewer),
		BeanProperties.value("selectedHelperBinaries").observe(bean));

		ctx.bindValue(ViewerProperties.<TableViewer, Object>input().observe(interfacesTableViewer),
				BeanProperties.value("detectedInterfaces").observe(bean));

		ctx.bindValue((IObservableValue<?>) ViewerProperties.singleSelection().observe(interfacesTableViewer),
				BeanProperties.value("selectedInterface").observe(bean));

		// Shows the stored status for selectedHelperBinaries as a decoration at the left of the
		// helper combo.
		ValidationStatusDecoration.create(bean.getValidationStatusObservableValue("selectedHelperBinaries"), helperBinariesComboViewer.getCombo(),
				SWT.CENTER | SWT.LEFT, 1);
	}

	private void addRescanKeyListener() {
		// Installs the filter only once; a call while it is already installed does nothing.
		if (rescanKeyListener == null) {
			rescanKeyListener = e -> {
				if (e.keyCode == SWT.F5) {
					// A display filter sees keys from every shell, so F5 only rescans while this
					// view is enabled and visible.
					if (isEnabled() && isVisible()) {
						detectInterfaces();
					}
				}
			};
			getShell().getDisplay().addFilter(SWT.KeyDown, rescanKeyListener);
			// Removes the filter again when the view is disposed, in case the page was never
			// hidden first.
			addDisposeListener(e -> {
				removeRescanKeyListener();
			});
		}
	}

	private void removeRescanKeyListener() {
		if (rescanKeyListener != null) {
			getShell().getDisplay().removeFilter(SWT.KeyDown, rescanKeyListener);
		}
		// Reset even when nothing was installed, so the next add always installs a fresh filter.
		rescanKeyListener = null;
	}

	/**
	 * Lets the owning page react to a double-click on an interface row.
	 */
	public void setTableDoubleClickHandler(Runnable tableDoubleClickHandler) {
		this.tableDoubleClickHandler = tableDoubleClickHandler;
	}

}
