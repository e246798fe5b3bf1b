/*
 * Derives the offsets, size, target flash, file path and signed state of flash operations when one
 * of their properties changes, with one entry method per property called by the operation
 * listener. Start offset, size and end offset are kept so that end = start + size - 1, and a size
 * of 0 means there is no end offset. When a data file changes, the device's flash area for the
 * file extension predefines the offset, the size and possibly the flash. The stored wfp file gives
 * the directory that relative data paths resolve against.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp;

import com.zalsania.netx.tools.flasher.WfpSignedFileValidator;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpErase;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class WfpBaseFlashOperationParamsUpdater
{

	/**
	 * Largest unsigned 32-bit value, used when the flash interface has no size.
	 */
	private static final Long DEFAULT_MAX_FLASH_SIZE = 4294967295L;
	private File wfpFile;

	public WfpBaseFlashOperationParamsUpdater(File wfpFile)
	{
		this.wfpFile = wfpFile;
	}
	
	public void setWfpFile(File wfpFile)
	{
		this.wfpFile = wfpFile;
	}
	
	/**
	 * The offset is set first because it may move the data to another flash, the size next, then
	 * the end offset from both. The path is relativized before the signed check, which resolves
	 * relative paths against the wfp directory.
	 */
	public void onWfpDataFileChanged(WfpData data)
	{
		this.setPredefinedFileOffset(data);
		this.setPredefinedFlashAreaSize(data);
		
		this.updateEndOffset(data);
		this.relativizeInputDataFilePath(data);
		this.checkSignedFile(data);
	}

	public void onStartOffsetChanged(WfpBaseFlashOperation operation)
	{
		this.updateEndOffset(operation);
	}

	/**
	 * The inverse of the other handlers: the size follows from the edited end offset.
	 */
	public void onEndOffsetChanged(WfpBaseFlashOperation operation)
	{
		this.updateSize(operation);
	}

	public void onSizeChanged(WfpBaseFlashOperation operation)
	{
		this.updateEndOffset(operation);
	}

	/**
	 * Locks or unlocks the three fields together. Entire memory resets the range to the whole
	 * flash, for example start 0, end 8191 and size 8192 for an 8192-byte flash.
	 */
	public void onEntireMemorySelectionChanged(WfpErase erase)
	{
		erase.setCanEditOffset(!erase.getIsEntireMemory());
		erase.setCanEditSize(!erase.getIsEntireMemory());
		erase.setCanEditEndOffset(!erase.getIsEntireMemory());
		
		if (erase.getIsEntireMemory())
		{
			erase.setStartOffset(this.getDefaultStartOffset());
			erase.setEndOffset(this.getDefaultEndOffset(erase));
			erase.setSize(this.getDefaultSize(erase));
		}
	}

	/**
	 * A new flash interface can have another size, so an entire-memory erase is resized to match
	 * it.
	 */
	public void onFlashInterfaceChanged(WfpBaseFlashOperation operation)
	{
		if (!(operation instanceof WfpErase))
			return;

		WfpErase erase = (WfpErase) operation;

		if (erase.getIsEntireMemory())
		{
			erase.setEndOffset(this.getDefaultEndOffset(erase));
			erase.setSize(this.getDefaultSize(erase));
		}
	}

	private void updateEndOffset(WfpBaseFlashOperation operation)
	{
		Long startOffset = operation.getStartOffset();
		Long size = operation.getSize();
		Long endOffset = WfpBaseFlashOperationParamsUpdater.calculateEndOffset(startOffset, size);
		operation.setEndOffset(endOffset);
	}

	private void updateSize(WfpBaseFlashOperation operation)
	{
		Long startOffset = operation.getStartOffset();
		Long endOffset = operation.getEndOffset();
		// An end offset below the start leaves the size as it is; a null end offset gives size 0.
		if (endOffset != null && startOffset > endOffset)
		{
			return;
		}
		Long size = WfpBaseFlashOperationParamsUpdater.calculateSize(startOffset, endOffset);
		operation.setSize(size);
	}

	

	private Long getDefaultSize(WfpBaseFlashOperation operation)
	{
		FlashInterface flashInterface = operation.getWfpFlash().getFlashInterface();
		return flashInterface == null || flashInterface.getFlashSize() == null ? DEFAULT_MAX_FLASH_SIZE : flashInterface.getFlashSize();
	}

	private Long getDefaultEndOffset(WfpBaseFlashOperation operation)
	{
		return WfpBaseFlashOperationParamsUpdater.calculateEndOffset(this.getDefaultStartOffset(), this.getDefaultSize(operation));
	}

	private Long getDefaultStartOffset()
	{
		return 0l;
	}
	
	/**
	 * Returns null for a file without an extension; otherwise the area is looked up on the
	 * target's device.
	 */
	private FlashArea getFlashArea(WfpData data)
	{
		String fileExtension = FilenameUtils.getExtension(data.getFile());
		return fileExtension == null || fileExtension.isEmpty() ? null : data.getWfpFlash().getWfpTarget().getDevice().getFlashAreaByExtension(fileExtension);
	}
	
	/**
	 * Relative paths resolve against the wfp file's directory; a path that is not a regular file
	 * gives size 0.
	 */
	private Long getSelectedFileSize(WfpData data)
	{
		File file = new File(data.getFile());
		if (!file.isAbsolute())
		{
			file = new File(this.wfpFile.getParentFile(), data.getFile());
		}
		
		Long size = 0l;
		if (file.isFile())
		{
			size = file.length();
		}
		return size;
	}

	private void setPredefinedFileOffset(WfpData data)
	{
		FlashArea flashArea = this.getFlashArea(data);
		if (flashArea == null || flashArea.getOffset() == null)
		{
			return;
		}

		// Example: area interface at address 1000 with area offset 200 is address 1200; a target
		// interface at 1000 with size 4096 gives offset 200. A target at 2000 gives -1, so the
		// area's own offset 200 is used.
		Long startOffset = WfpBaseFlashOperationParamsUpdater.getTargetOffsetForFlashInterface(flashArea, data.getWfpFlash().getFlashInterface());
		if (!startOffset.equals(data.getStartOffset()))
		{
			data.setStartOffset(startOffset != -1l ? startOffset : flashArea.getOffset());
		}

		// If the data's flash can't reach the area, the data moves to the target's flash with the
		// area's interface.
		if (!WfpBaseFlashOperationParamsUpdater.isDataInArea(data, flashArea))
		{
			WfpTarget target = data.getWfpFlash().getWfpTarget();
			// The data stays on its flash if the target has no flash for the area's interface.
			WfpFlash wfpFlash = target.getWfpFlashes().stream().filter(f -> f.getFlashInterface().equals(flashArea.getFlashInterface())).findFirst().orElse(data.getWfpFlash());
			data.setWfpFlash(wfpFlash);
		}
	}

	private void setPredefinedFlashAreaSize(WfpData data)
	{
		FlashArea flashArea = this.getFlashArea(data);
		boolean isSizeDefined = (flashArea != null && flashArea.getSize() != null);
		// An area whose id is MFW has no fixed size: its defined size is used only when the file,
		// checked on the path as written, does not exist.
		boolean isSizeFixed = isSizeDefined && !"MFW".equals(flashArea.getId());
		boolean fileExists = new File(data.getFile()).exists();
		
		if (isSizeDefined && isSizeFixed || (isSizeDefined && !fileExists))
		{
			data.setSize(flashArea.getSize());
		}
		else
		{
			data.setSize(this.getSelectedFileSize(data));
		}
	}

	/**
	 * Runs only if the file exists and the workspace has a project, and uses the first project.
	 * Example: project /ws/p, wfp /ws/p/cfg/a.wfp and data /ws/p/bin/fw.nxi give ../bin/fw.nxi.
	 */
	private void relativizeInputDataFilePath(WfpData data)
	{
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		File file = new File(data.getFile());
		if (!file.exists() || projects.length == 0)
		{
			return;
		}
		Path dataFilePath = file.toPath();
		Path controlFileDir = this.wfpFile.getParentFile().toPath();
		IProject project = projects[0];

		Path projectPath = new File(project.getLocationURI()).toPath();
		if (dataFilePath.startsWith(projectPath) && controlFileDir.startsWith(projectPath))
		{
			Path relativedataFilePath = controlFileDir.relativize(dataFilePath);
			data.setFile(relativedataFilePath.toString());
		}
	}

	private void checkSignedFile(WfpData data)
	{
		File file = new File(data.getFile());
		if (!file.isAbsolute())
		{
			file = new File(this.wfpFile.getParentFile(), data.getFile());
		}
		
		// set the signed state as possible
		if (file.isFile())
		{
			WfpTarget wfpTarget = data.getWfpFlash().getWfpTarget();
			Device device = wfpTarget.getDevice();
			// The signed state is read from the file only for a device whose chip type id is 14;
			// in every other case it is false.
			if (device.getChipType().getId() == 14)
			{
				data.setSigned(WfpSignedFileValidator.isSignedFile(file));
				return;
			}
		}
		data.setSigned(false);		
	}

	
	/**
	 * Returns the area's absolute address as an offset into the target interface, or -1 if the
	 * target lacks a size or address, or if the address falls outside it.
	 */
	private static long getTargetOffsetForFlashInterface(FlashArea flashArea, FlashInterface targetInterface)
	{
		if (targetInterface.getFlashSize() == null || targetInterface.getMemoryAddress() == null)
		{
			return -1;
		}
		
		long destinationMemoryAddr = flashArea.getFlashInterface().getMemoryAddress() + flashArea.getOffset();
		long targetStartAddress = targetInterface.getMemoryAddress();
		
		long targetOffset = destinationMemoryAddr - targetStartAddress;
		
		long targetMemoryAddress = targetStartAddress + targetOffset;
		long result = targetOffset;
		if (targetMemoryAddress < targetStartAddress || targetMemoryAddress >= (targetStartAddress + targetInterface.getFlashSize()))
		{
			result = -1;
		}
		return result;
	}
	
	/**
	 * True if the data uses the area's interface or its interface covers the area's absolute
	 * address.
	 */
	private static boolean isDataInArea(WfpData data, FlashArea flashArea)
	{
		FlashInterface flashInterface = flashArea.getFlashInterface();
		long targetMemoryAddr = flashInterface.getMemoryAddress() + flashArea.getOffset();
		FlashInterface dataFlashInterface = data.getWfpFlash().getFlashInterface();
		
		return dataFlashInterface.equals(flashInterface) || dataFlashInterface.inRangeOf(targetMemoryAddr);
	}
	
	/**
	 * Example: start 100 and size 50 give end 149; size 0 gives null.
	 */
	private static Long calculateEndOffset(Long offset, Long size)
	{
		return size != 0 ? offset + size - 1 : null;
	}
	
	/**
	 * Example: start 100 and end 149 give size 50; a null end gives 0.
	 */
	private static Long calculateSize(Long startOffset, Long endOffset)
	{
		return endOffset != null ? endOffset - startOffset + 1 : 0;
	}
}
