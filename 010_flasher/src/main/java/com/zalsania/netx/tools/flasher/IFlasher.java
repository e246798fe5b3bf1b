/*
 * Contract for a flash tool front end covering several jobs: chip and device model lookup, listing
 * and detecting device interfaces, and reading, writing, verifying and erasing flash units. It
 * also covers secure boot detection, helper binary checks, USIP, packing and the netXstudio flash
 * and verify steps. Most operations take a DeviceInterface, a working directory and a progress
 * monitor. Tool failures are reported as FlasherException, which carries the command, exit value
 * and output. FlashPlugin creates implementations and passes each new one the tools console before
 * returning it.
 */
package com.zalsania.netx.tools.flasher;

import com.zalsania.netx.cdt.shared.exec.console.INetXConsoleClient;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashDevice;
import com.zalsania.netx.tools.flasher.model.FlashInterface;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Extending the print and console client interfaces lets FlashPlugin call setNetXConsole on any
 * flasher it creates.
 */
public interface IFlasher  extends ICommandPrintClient, INetXConsoleClient {
	/**
	 * Stored in FlasherException; the four-argument constructor there defaults it to ZALSANIA.
	 */
	public enum FlasherVendor {
		ZALSANIA,
		SEGGER
	}

	/**
	 * Return the legal values for the concerned secure boot mode of a Device model.
	 */
	public enum SecureBootMode {
		SECURE_BOOT_DISABLED (0),
		SECURE_BOOT_ENABLED (5),
		SECURE_BOOT_ONLY_APP_ENABLED (50),
		SECURE_BOOT_UNKNOWN (2),
		SECURE_BOOT_ERROR (1);
		
		private int value;
		private SecureBootMode(int val){
			this.value = val;
		}
		
		/**
		 * Callers needing the numeric code must use getValue, not ordinal(): SECURE_BOOT_UNKNOWN
		 * has ordinal 3 but value 2, and SECURE_BOOT_ENABLED has ordinal 1 but value 5.
		 */
		public int getValue() {
			return value;
		}
	}
	
	public abstract String getVersion() throws IOException, FlasherException;
	public abstract FlasherVendor getFlasherVendor();
	public abstract List<ChipType> getChipTypes();
	public abstract ChipType getChipType(int family);
	public abstract Device getDevice(int deviceId);
	public abstract Device getDevice(ChipType chipType);

	public abstract List<DeviceInterface> listInterfaces(IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException;
	/**
	 * Same as the monitor-only overload, but the predicate is supplied to narrow which interfaces
	 * come back.
	 */
	public abstract List<DeviceInterface> listInterfaces(Predicate<DeviceInterface> filter, IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException;
	public abstract Device detectDevice(DeviceInterface iface, File workingDir, IProgressMonitor menitor) throws IOException, FlasherException, OperationCanceledException;
	public abstract FlashDevice detectFlashDevice(
			DeviceInterface iface, 
			FlashInterface unit, 
			IProgressMonitor menitor) throws IOException, FlasherException, OperationCanceledException;
	public abstract void read(
			DeviceInterface iface, 
			FlashInterface unit, 
			File out, 
			long startOffset, 
			long length, 
			File workingDir, 
			IProgressMonitor menitor) throws IOException, FlasherException, OperationCanceledException;
	/**
	 * Unlike read and erase, write takes no length, so only the input file and the start offset
	 * describe the range to program.
	 */
	public abstract void write(
			DeviceInterface iface, 
			FlashInterface unit, 
			File in, 
			long startOffset, 
			File workingDir, 
			IProgressMonitor menitor) throws IOException, FlasherException, OperationCanceledException;
	/**
	 * Returns the comparison result as a boolean, and the erase flag is passed along with the same
	 * range parameters as write.
	 */
	public abstract boolean verify(
			DeviceInterface iface, 
			FlashInterface unit, 
			File in, 
			long startOffset, 
			boolean erase, 
			File workingDir, 
			IProgressMonitor menitor) throws IOException, FlasherException, OperationCanceledException;
	public abstract void erase(
			DeviceInterface iface, 
			FlashInterface unit, 
			long startOffset, 
			long length, 
			File workingDir, 
			IProgressMonitor menitor) throws IOException, FlasherException, OperationCanceledException;
	
	/**
	 * These operations declare only IOException and FlasherException, not
	 * OperationCanceledException, although the unchecked cancellation exception can still
	 * propagate.
	 */
	public abstract void reset(DeviceInterface iface, File workingDir, IProgressMonitor menitor) throws IOException, FlasherException;
	public abstract SecureBootMode detectSecureBootMode(DeviceInterface iface, IProgressMonitor menitor) throws IOException, FlasherException;
	public abstract boolean checkHelperSignature(
			DeviceInterface iface, 
			File helperFile, 
			IProgressMonitor menitor) throws IOException, FlasherException;
	public abstract boolean checkHelperVersion(File helperFile, IProgressMonitor menitor) throws IOException, FlasherException;
	/**
	 * This read overload returns the produced files instead of writing to a caller-given output
	 * file.
	 */
	public abstract File[] read(DeviceInterface iface, File workingDir, boolean verify, File helperFile, IProgressMonitor menitor) throws IOException, FlasherException;
	public abstract void usip(boolean verify, DeviceInterface iface, File helperFile, boolean cwd, boolean force, File coms, File flashDescriptor, IProgressMonitor menitor) throws IOException, FlasherException;
	public abstract void verify(DeviceInterface iface, File helperFile, File flashDescriptor, IProgressMonitor menitor) throws IOException, FlasherException;
	public abstract byte[] readUID(DeviceInterface iface, File helperFile,  IProgressMonitor menitor) throws IOException, FlasherException;
	public abstract void pack(File flashDescriptor, File binDir, boolean cwd, boolean verify, IProgressMonitor monitor) throws IOException, FlasherException;
	
	/* netXstudio flasher methods */
	public abstract void flash(DeviceInterface iface, File helperFile, List<String> flashDescriptor, File wfp, IProgressMonitor menitor) 
			throws IOException, FlasherException, OperationCanceledException;
	/**
	 * Takes the flash descriptor as a list of strings plus a WFP file and returns a boolean,
	 * unlike the void verify that takes a descriptor File.
	 */
	public abstract boolean verify(DeviceInterface iface, File helperFile, List<String> flashDescriptor, File wfp, IProgressMonitor monitor) 
			throws IOException, FlasherException, OperationCanceledException;
	public abstract void read(DeviceInterface iface, File helperFile, File coms, boolean exec, File comsOutFile, boolean readUID, File uidOutFile, IProgressMonitor monitor) 
			throws IOException, FlasherException, OperationCanceledException;
	public abstract void identifyNetX(DeviceInterface iface, IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException;
	}
