/*
 * Keeps the parameter rows of a multi-file flash operation consistent by holding one
 * OperationParamsUpdater per OperationParamsBean and routing property changes to it. Changes on a
 * row go to that row's updater, while changes on the multi-file bean and the netX 90 params bean
 * are passed to every updater. The observable row list controls registration: rows added later get
 * an updater and this listener, and removed rows lose both. After a change, validation runs over
 * the device, multi-file and netX 90 beans. A paused flag drops the events that the updaters' own
 * setter calls send back here.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.OperationParamsBean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.ListDiffVisitor;

public class MultiFilesCompositeChangeListener implements PropertyChangeListener, IListChangeListener<OperationParamsBean> {
	private final FlashWizardBean bean;
	private final DeviceBean deviceBean;
	private final MultiFilesBean multiFilesBean;
	private final NetX90ParamsBean netX90ParamsBean;
	/**
	 * Keyed by the row bean, so lookups depend on OperationParamsBean's equals and hashCode.
	 */
	private final Map<OperationParamsBean, OperationParamsUpdater> updaters = new HashMap<>();

	private final MultiFilesBeanValidator validator;
	/**
	 * Set for the whole of propertyChange, so setter calls made by an updater, which fire events
	 * back to this listener, are ignored instead of recursing.
	 */
	private boolean paused = false;

	public MultiFilesCompositeChangeListener(FlashWizardBean bean, MultiFilesBeanValidator validator) {
		this.bean = bean;
		this.deviceBean = this.bean.getDeviceBean();
		this.multiFilesBean = this.bean.getMultiFilesBean();
		this.netX90ParamsBean = this.bean.getNetX90ParamsBean();
		this.validator = validator;

		// Rows that exist before this listener is built are registered here; rows added later
		// arrive only through handleListChange.
		for (OperationParamsBean paramsBean : multiFilesBean.getOperationParams()) {
			addOperationParams(paramsBean);
		}

		// These two beans are listened to for the named properties only, while each row is
		// listened to for every property.
		multiFilesBean.addPropertyChangeListener("operation", this);
		multiFilesBean.addPropertyChangeListener("detectedFlashSize", this);

		multiFilesBean.getOperationParamsObservableList().addListChangeListener(this);

		netX90ParamsBean.addPropertyChangeListener("detectedDeviceLabel", this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (paused) {
			return;
		}

		paused = true;
		try {
			// Only the row-property cases below use the updater; operation, detectedDeviceLabel
			// and detectedFlashSize come from the shared beans, whose source is not a row.
			OperationParamsBean paramsBean = e.getSource() instanceof OperationParamsBean ? (OperationParamsBean) e.getSource() : null;
			OperationParamsUpdater updater = updaters.get(paramsBean);

			switch (e.getPropertyName()) {
			case "operation":
				onOperationChanged();
				break;
			case "detectedDeviceLabel":
				onDeviceLabelChanged();
				break;
			case "flashInterface":
				updater.onFlashInterfaceChanged();
				break;
			// A new detected flash size changes the whole-memory span, so the flash-interface
			// logic is run again for every row.
			case "detectedFlashSize":
				onFlashInterfaceChanged();
				break;
			case "filePath":
				updater.onSelectedFileChanged();
				break;
			case "entireMemory":
				updater.onEntireMemorySelectionChanged();
				break;
			case "startOffset":
				updater.onStartOffsetChanged();
				break;
			case "endOffset":
				updater.onEndOffsetChanged();
				break;
			case "size":
				updater.onSizeChanged();
				break;
			default:
				break;
			}

			// Validation after a property change runs only when the wizard mode is NONE.
			if (bean.getMode() == FlasherFeature.NONE) {
				validator.validate(deviceBean, multiFilesBean, netX90ParamsBean);
			}

		} catch (Throwable ex) {
			FlashPlugin.log(ex.getMessage(), ex);
		}

		paused = false;
	}

	private void onDeviceLabelChanged() {
		for (OperationParamsUpdater updater : updaters.values()) {
			updater.onSelectedFileChanged();
		}
	}

	private void onOperationChanged() {
		for (OperationParamsUpdater updater : updaters.values()) {
			updater.onOperationChanged();
		}
	}

	private void onFlashInterfaceChanged() {
		for (OperationParamsUpdater updater : updaters.values()) {
			updater.onFlashInterfaceChanged();
		}
	}

	@Override
	public void handleListChange(ListChangeEvent<? extends OperationParamsBean> event) {
		// The visitor's default move and replace handling reports them as a remove followed by an
		// add, so these two hooks cover every change to the list.
		event.diff.accept(new ListDiffVisitor<OperationParamsBean>() {
			@Override
			public void handleAdd(int index, OperationParamsBean element) {
				addOperationParams(element);
			}
			@Override
			public void handleRemove(int index, OperationParamsBean element) {
				removeOperationParams(element);
			}
		});

		// Unlike propertyChange, this validation runs whatever the wizard mode is.
		validator.validate(deviceBean, multiFilesBean, netX90ParamsBean);
	}

	private void addOperationParams(OperationParamsBean paramsBean) {
		updaters.put(paramsBean, new OperationParamsUpdater(deviceBean, multiFilesBean, paramsBean));
		paramsBean.addPropertyChangeListener(this);
	}

	private void removeOperationParams(OperationParamsBean paramsBean) {
		// The listener is detached before the updater is dropped, so later events from the removed
		// row no longer reach the dispatcher.
		paramsBean.removePropertyChangeListener(this);
		updaters.remove(paramsBean);
	}
}
