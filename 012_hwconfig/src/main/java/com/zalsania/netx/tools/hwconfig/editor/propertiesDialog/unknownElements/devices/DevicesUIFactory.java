/*
 * Builds the table editor for a Devices model: a toolbar for adding, removing and deselecting rows
 * above a scrollable checkbox table with one column per device property. The check box maps to
 * each device's verify flag, and the other columns edit name, JEDEC ID and the two hex fields.
 * Every list change or device property change calls the dirty callback with the whole model and
 * recomputes which rows are enabled through DeviceRowFactory. The row factory and toolbar live in
 * fields, so updateEnabledStates works only after createComposite has set them, and a second call
 * replaces them.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices;

import com.zalsania.netx.cdt.shared.controls.tabletoolbar.AddRemoveRowTableToolbar;
import com.zalsania.netx.cdt.shared.controls.tabletoolbar.TableViewerCheckBoxStateProvider;
import com.zalsania.netx.cdt.shared.databinding.bean.IBean;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.IUnknownElementsUIFactory;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Device;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Devices;

import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

import org.eclipse.core.databinding.observable.list.ListDiffEntry;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.swt.ResourceManager;

public class DevicesUIFactory implements IUnknownElementsUIFactory<Devices> {

	private DeviceRowFactory factory;
	private AddRemoveRowTableToolbar tableToolbar;

	@Override
	public Composite createComposite(Composite parent, Object model, Consumer<Devices> setDirty) {
		Devices devices = (Devices) model;

		Composite container = new Composite(parent, SWT.NONE);
		// Zero vertical spacing puts the toolbar directly above the table.
		container.setLayout(GridLayoutFactory.fillDefaults().spacing(0, -1).create());

		factory = new DeviceRowFactory(devices);
		tableToolbar = new AddRemoveRowTableToolbar(container, factory);
		tableToolbar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		tableToolbar.addItem(2);

		ToolItem btnDeselectAll = tableToolbar.addItem(0);
		btnDeselectAll.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/uncheck_all.png"));
		btnDeselectAll.setDisabledImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/disabled_uncheck_all.png"));
		btnDeselectAll.setToolTipText("Deselect All");
		// Clears the verify flag on every device, including disabled ones.
		btnDeselectAll.addListener(SWT.Selection, event -> devices.getDevices().forEach(device -> device.setVerify(false)));

		ScrolledComposite tableContainer = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		tableContainer.setLayout(GridLayoutFactory.swtDefaults().create());
		tableContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		tableContainer.setExpandHorizontal(true);
		tableContainer.setExpandVertical(true);

		CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(tableContainer, SWT.FULL_SELECTION);
		ColumnViewerToolTipSupport.enableFor(viewer);
		// The provider reads the checked state from getVerify and the enabled state from
		// isEnabled, so both depend on updateEnabledStates having run.
		TableViewerCheckBoxStateProvider checkBoxStateProvider = new TableViewerCheckBoxStateProvider(viewer, element -> ((Device) element).getVerify(), element -> ((Device) element).isEnabled());
		viewer.setCheckStateProvider(checkBoxStateProvider);

		Table table = viewer.getTable();
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		tableContainer.setContent(table);

		TableViewerColumn verifyColumn = new TableViewerColumn(viewer, SWT.NONE);
		verifyColumn.getColumn().setWidth(DPIUtil.scale(30));
		// The first column holds only the check box, drawn by the same provider.
		verifyColumn.setLabelProvider(checkBoxStateProvider);

		TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.NONE);
		nameColumn.getColumn().setText("Name");
		nameColumn.getColumn().setWidth(DPIUtil.scale(380));
		nameColumn.setLabelProvider(new DeviceColumnLabelProvider("name"));
		nameColumn.setEditingSupport(new NameEditingSupport(devices, viewer));

		TableViewerColumn jedecIDColumn = new TableViewerColumn(viewer, SWT.NONE);
		jedecIDColumn.getColumn().setText("JEDEC ID");
		jedecIDColumn.getColumn().setWidth(DPIUtil.scale(120));
		jedecIDColumn.setLabelProvider(new DeviceColumnLabelProvider("jedecId"));
		jedecIDColumn.setEditingSupport(new JedecIdEditingSupport(devices, viewer));

		TableViewerColumn statusReadCommandColumn = new TableViewerColumn(viewer, SWT.NONE);
		statusReadCommandColumn.getColumn().setText("Status Read Command");
		statusReadCommandColumn.getColumn().setWidth(DPIUtil.scale(140));
		statusReadCommandColumn.setLabelProvider(new DeviceColumnLabelProvider("statusReadCmd"));
		statusReadCommandColumn.setEditingSupport(new HexEditingSupport(devices, viewer, "statusReadCmd"));

		TableViewerColumn statusMaskColumn = new TableViewerColumn(viewer, SWT.NONE);
		statusMaskColumn.getColumn().setText("Status Mask");
		statusMaskColumn.getColumn().setWidth(DPIUtil.scale(85));
		statusMaskColumn.setLabelProvider(new DeviceColumnLabelProvider("statusMask"));
		statusMaskColumn.setEditingSupport(new HexEditingSupport(devices, viewer, "statusMask"));

		viewer.setContentProvider(new ObservableListContentProvider());
		// A toggle on a disabled row leaves the verify flag unchanged.
		viewer.addCheckStateListener(event -> {
			Device device = ((Device) event.getElement());
			if (device.isEnabled()) {
				device.setVerify(event.getChecked());
			}
		});

		// The viewer works on an observable list over the model's device list; additions and
		// removals in this list arrive as diffs in the list change listener below.
		WritableList<Device> input = new WritableList<Device>(devices.getDevices(), Device.class);
		viewer.setInput(input);

		tableToolbar.setTableViewer(viewer);

		updateEnabledStates(devices);

		// One listener instance is shared by all devices, so the same instance can be detached
		// again from a removed bean.
		PropertyChangeListener propChangeListener = event -> {
			Device changedDevice = (Device) event.getSource();
			setDirty.accept(devices);

			updateEnabledStates(devices);
			// Refresh the changed row so that the check box reflects the new values
			viewer.update(changedDevice, null);
			viewer.getTable().redraw();
		};

		// Selection changes rerun updateEnabledStates, which also calls updateButtons on the
		// toolbar.
		viewer.addSelectionChangedListener(event -> updateEnabledStates(devices));
		input.addListChangeListener(event -> {
			setDirty.accept(devices);

			updateEnabledStates(devices);
			// Added devices get the shared property listener and removed ones lose it, so edits on
			// any row in the list reach the dirty callback.
			for (ListDiffEntry<? extends Device> diff : event.diff.getDifferences()) {
				IBean diffBean = (IBean) diff.getElement();
				if (diff.isAddition()) {
					diffBean.addPropertyChangeListener(propChangeListener);
				} else {
					diffBean.removePropertyChangeListener(propChangeListener);
				}
			}
		});

		// Devices present at start are not reported as list additions, so they are attached here.
		for (IBean bean : devices.getDevices()) {
			bean.addPropertyChangeListener(propChangeListener);
		}

		return container;
	}

	@Override
	public Class<Devices> getModelClass() {
		return Devices.class;
	}

	@Override
	public Point getLayoutHint() {
		// Width -1 leaves the width at its default; the height is fixed at 175 DPI-scaled pixels.
		return new Point(-1, DPIUtil.scale(175));
	}

	/**
	 * Recomputes every row because the verified count affects all of them: checking a third device
	 * disables every unverified row.
	 */
	private void updateEnabledStates(Devices devices) {
		for (Device device : devices.getDevices()) {
			device.setEnabled(factory.isEnabled(device));
		}
		tableToolbar.updateButtons();
	}

}
