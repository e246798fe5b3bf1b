/*
 * Connects the flasher wizard to its flasher. Each detection method builds one task on the
 * wizard's current flasher, runs it with BaseWizardTool.runTask in the caller's runnable context,
 * and then reads the task's result. The lookup methods query the flasher's model directly, without
 * a task. Detections pass false to runTask, while write and executeOperations pass true.
 * executeOperations turns the mode and settings in the wizard bean into an ordered task list and
 * runs it.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tools;

import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashDevice;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.FlasherFeature;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.FlashWizardBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.OperationParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.CheckHelperVersionTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectDeviceTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectFDLTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectFlashDevice;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectFlasherVersionTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.devices.DetectInterfacesTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher.EraseTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher.ReadTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher.VerifyTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher.WriteTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.wfp.WfpReadTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.wfp.WfpVerifyTask;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.wfp.WfpWriteTask;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;

/**
 * Runs the flasher wizard's tasks on the wizard's current flasher: detections (not blocking the
 * page) and the operations chosen on the operation page (blocking it).
 */
public class FlashWizardTool extends BaseWizardTool {

	/**
	 * The flasher, the dialog and the bean are fetched from the wizard on every call, never
	 * cached, so each call uses whatever the wizard holds at that moment.
	 */
	private final FlashWizard wizard;

	public FlashWizardTool(FlashWizard wizard) {
		// The progress part is passed as a supplier, so the dialog is looked up only when the base
		// class calls it, not while this tool is being built.
		super(new FlashWizardMessagesPrinter(wizard), () -> wizard.getDialog().getProgressPart());
		this.wizard = wizard;
	}

	public ChipType getChipType(int id) {
		return wizard.getFlasher().getChipType(id);
	}

	/**
	 * A chip type taken from another flasher instance, such as a WFP package's own, still finds
	 * the matching device in this flasher.
	 */
	public Device getDevice(ChipType chipType) {
		return wizard.getFlasher().getDevice(chipType);
	}

	public Device getDevice(int chipTypeId) {
		return wizard.getFlasher().getDevice(chipTypeId);
	}

	public String detectFlasherVersion(IRunnableContext context) throws InvocationTargetException, InterruptedException {
		DetectFlasherVersionTask task = new DetectFlasherVersionTask(wizard.getFlasher());
		// The result is read only after runTask has returned. If runTask throws, nothing is
		// returned.
		runTask(task, context, false);
		return task.getFlasherVersion();
	}

	public List<DeviceInterface> detectInterfaces(IRunnableContext context) throws InvocationTargetException, InterruptedException {
		DetectInterfacesTask task = new DetectInterfacesTask(wizard.getFlasher());
		runTask(task, context, false);
		return task.getDetectedInterfaces();
	}

	public IStatus checkHelperVersion(File secFolder, IRunnableContext context) throws InvocationTargetException, InterruptedException {
		CheckHelperVersionTask task = new CheckHelperVersionTask(wizard.getFlasher(), secFolder);
		runTask(task, context, false);
		// The outcome of the helper version check comes back as the status the task holds.
		return task.getStatus();
	}

	public Device detectDevice(DeviceInterface deviceInterface, File secFolder, IRunnableContext context)
			throws InvocationTargetException, InterruptedException {
		DetectDeviceTask task = new DetectDeviceTask(wizard.getFlasher(), deviceInterface, secFolder);
		runTask(task, context, false);
		return task.getDetectedDevice();
	}

	public FlashDevice detectFlashDevice(DeviceInterface deviceInterface, FlashInterface flashInterface, IRunnableContext context)
			throws InvocationTargetException, InterruptedException {
		DetectFlashDevice task = new DetectFlashDevice(wizard.getFlasher(), deviceInterface, flashInterface);
		runTask(task, context, false);
		return task.getFlashDevice();
	}

	public DeviceLabel detectFDL(DeviceInterface deviceInterface, Device device, File secFolder, IRunnableContext context)
			throws InvocationTargetException, InterruptedException {
		DetectFDLTask task = new DetectFDLTask(wizard.getFlasher(), deviceInterface, device, secFolder);
		runTask(task, context, false);
		return task.getFDL();
	}

	public void write(DeviceInterface deviceInterface, FlashInterface flashInterface, File inputFile, long startOffset,
			File secFolder, IRunnableContext context) throws InvocationTargetException, InterruptedException {
		// Writing returns nothing, so its outcome reaches the caller only through runTask and the
		// exceptions it throws.
		runTask(new WriteTask(wizard.getFlasher(), deviceInterface, flashInterface, inputFile, startOffset, secFolder), context, true);
	}

	/**
	 * Runs the operations of the current mode one after the other on the detected interface; the
	 * first failing one stops the rest.
	 */
	public void executeOperations(IRunnableContext context) throws InvocationTargetException, InterruptedException {
		FlashWizardBean bean = wizard.getBean();
		DeviceInterface deviceInterface = bean.getDeviceBean().getDetectedInterface();
		// When no helper binaries are selected, the folder is null, and every task built below
		// receives that null.
		File secFolder = bean.getDeviceBean().getSelectedHelperBinaries() != null
				? new File(bean.getDeviceBean().getSelectedHelperBinaries().getLocation()) : null;

		List<FlashWizardTask> tasks = new ArrayList<>();
		// Mode NONE means the multi-file operation: one task per parameter row, all sharing one
		// operation. Any other mode is a WFP run with at most one task.
		if (bean.getMode() == FlasherFeature.NONE) {
			MultiFilesOperation operation = bean.getMultiFilesBean().getOperation();
			for (OperationParamsBean params : bean.getMultiFilesBean().getOperationParams()) {
				tasks.add(newTask(operation, params, deviceInterface, secFolder, bean.isVerifyHashOnly()));
			}
		} else {
			WfpBean wfpBean = bean.getWfpBean();
			File input = new File(wfpBean.getInputFilePath());
			// Each chosen condition becomes a "name=value" string. For example, a condition shown
			// as Variant with the value 2 selected gives "Variant=2".
			List<String> conditions = wfpBean.getConditions().stream()
					.map(c -> c.getSelectedCondition().getDisplayName() + "=" + c.getSelectedValue().getValue())
					.collect(Collectors.toList());
			// An operation other than WRITE, VERIFY or READ adds no task, so the loop below runs
			// nothing.
			switch (wfpBean.getOperation()) {
			case WRITE:
				tasks.add(new WfpWriteTask(wizard.getFlasher(), deviceInterface, input, conditions, secFolder));
				break;
			case VERIFY:
				tasks.add(new WfpVerifyTask(wizard.getFlasher(), deviceInterface, input, conditions, secFolder));
				break;
			case READ:
				// The archive is passed only when the bean asks for one after reading; otherwise
				// the task gets null.
				File archive = wfpBean.getCreateWfpArchiveAfterRead() ? new File(wfpBean.getOutputWfpArchiveFilePath()) : null;
				tasks.add(new WfpReadTask(wizard.getFlasher(), deviceInterface, input, new File(wfpBean.getOutputDirPath()), archive, secFolder));
				break;
			}
		}

		// Tasks run in list order, each after the previous runTask has returned. An exception from
		// runTask ends the loop and propagates. A task whose canExecute is false ends the whole
		// run quietly: later tasks do not run, and the effects of earlier ones stay.
		for (FlashWizardTask task : tasks) {
			if (!task.canExecute()) {
				return;
			}
			runTask(task, context, true);
		}
	}

	/**
	 * Builds the task for one multi-file parameter row. The file and start offset come from the
	 * row, the row's size is used only by read and erase, and verifyHashOnly is used only by
	 * verify.
	 */
	private FlashWizardTask newTask(MultiFilesOperation operation, OperationParamsBean params, DeviceInterface deviceInterface,
			File secFolder, boolean verifyHashOnly) {
		// The file is created even for erase, which does not use it.
		File file = new File(params.getFilePath());
		long startOffset = params.getStartOffset();
		switch (operation) {
		case READ:
			return new ReadTask(wizard.getFlasher(), deviceInterface, params.getFlashInterface(), file, startOffset, params.getSize(), secFolder);
		case WRITE:
			return new WriteTask(wizard.getFlasher(), deviceInterface, params.getFlashInterface(), file, startOffset, secFolder);
		case VERIFY:
			return new VerifyTask(wizard.getFlasher(), deviceInterface, params.getFlashInterface(), file, startOffset, verifyHashOnly, secFolder);
		// Every operation value other than READ, WRITE or VERIFY lands here and builds an erase
		// over the row's start offset and size.
		default:
			return new EraseTask(wizard.getFlasher(), deviceInterface, params.getFlashInterface(), startOffset, params.getSize(), secFolder);
		}
	}
}
