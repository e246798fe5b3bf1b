/*
 * Holds the logic behind the interface selection page. It runs flasher operations (interface scan,
 * flasher version query and helper version check) through a runnable context and writes the
 * results into the shared DeviceBean. It also tracks whether the page is complete, recomputes this
 * when the bean's selected interface or helper binaries change, and publishes it as the
 * isPageComplete property. Cancelled operations are ignored and failed ones are logged, so none of
 * these methods passes an exception to its caller.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tools.FlashWizardTool;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;

public class ZalsaniaInterfacesViewModel extends AbstractBean {

	public static final String IS_PAGE_COMPLETE_PROPERTY_NAME = "isPageComplete";

	private final FlashWizardTool flashTool;
	private final DeviceBean bean;
	private final IRunnableContext context;

	private boolean isPageComplete = false;

	public ZalsaniaInterfacesViewModel(DeviceBean bean, FlashWizardTool flashTool, IRunnableContext context) {
		this.flashTool = flashTool;
		this.bean = bean;
		this.context = context;

		// A new helper-binaries choice clears the detected interface and then recomputes
		// completeness.
		this.bean.addPropertyChangeListener("selectedHelperBinaries", e -> {
			clearDeviceData();
			setPageComplete(isComplete());
		});

		this.bean.addPropertyChangeListener("selectedInterface", e -> {
			setPageComplete(isComplete());
		});
	}

	public boolean isPageComplete() {
		return isPageComplete;
	}

	public void setPageComplete(boolean isPageComplete) {
		// The old value is captured before the field changes, so listeners receive both the
		// previous and the new value.
		Boolean b = this.isPageComplete;
		this.isPageComplete = isPageComplete;
		firePropertyChange(IS_PAGE_COMPLETE_PROPERTY_NAME, b, isPageComplete);
	}

	public void detectInterfaces() {
		try {
			// The list is emptied before the scan starts. If the scan is cancelled or fails, the
			// table stays empty.
			bean.setDetectedInterfaces(Collections.emptyList());
			bean.setDetectedInterface(null);
			List<DeviceInterface> interfaces = flashTool.detectInterfaces(context);
			bean.setDetectedInterfaces(interfaces);
		} catch (InterruptedException e1) {
			// ignore
		} catch (InvocationTargetException ex) {
			FlashPlugin.log("Could not detect device interfaces", ex.getCause());
		}
	}

	public IStatus checkHelperVersion(HelperBinaries helperBinaries) {
		try {
			return flashTool.checkHelperVersion(new File(helperBinaries.getLocation()), context);
		} catch (InterruptedException e) {
			// ignore
		} catch (InvocationTargetException e) {
			FlashPlugin.log("Could not check helper binaries version", e.getCause());
		}
		// Null means the check was cancelled or failed, as opposed to a status returned by the
		// tool.
		return null;
	}

	public boolean isFlasherInstalled() {
		return FlashPlugin.getDefault().isFlasherInstalled();
	}

	public void detectFlasherVersion() {
		try {
			String flasherVersion = flashTool.detectFlasherVersion(context);
			bean.setFlasherVersion(flasherVersion);
		} catch (InterruptedException e) {
			// ignore
		} catch (InvocationTargetException ex) {
			FlashPlugin.log("Could not detect flasher version", ex.getCause());
		}
	}

	public DeviceBean getBean() {
		return bean;
	}

	public void validate() {
		setPageComplete(isComplete());
	}

	private void clearDeviceData() {
		bean.setDetectedInterface(null);
	}

	/**
	 * The page is complete only when an interface and a collection are both selected and the
	 * helper status is OK. For example, selecting an interface after the helper check reported an
	 * error still leaves the page incomplete.
	 */
	private boolean isComplete() {
		if (bean.getSelectedInterface() == null
				|| bean.getSelectedHelperBinaries() == null
				|| !bean.getValidationStatus("selectedHelperBinaries").isOK()) {
			return false;
		}
		return true;
	}

}
