/*
 * Reads a device's unique ID through the flasher, keeps the raw bytes for getUniqueID, and prints
 * them as hex to the message service. getUniqueID returns null until run has read an ID.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ReadUIDRunnable extends BaseRunnableWithOutput {
	
	private final IFlasher flasher;
	
	private final DeviceInterface deviceInterface;
	
	private File secFolder;
	
	private byte[] uniqueID;
	
	public ReadUIDRunnable(IFlasher flasher, DeviceInterface deviceInterface, IMessagePrintService messageService) {
		super(ReadUIDRunnable.class.getName(), messageService);
		this.flasher = flasher;
		this.deviceInterface = deviceInterface;
		// Same default helper binaries folder as ReadSIPRunnable; secFolder overrides it before
		// run.
		this.secFolder = FlashPlugin.getDefault().getFlasherHelperBinariesDir();
	}
	
	public void secFolder(final File secFolder){
		this.secFolder = secFolder;
	}
	
	public byte[] getUniqueID() {
		return uniqueID;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			printMessage("Reading device unique ID...");
			
			monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);
			
			uniqueID = flasher.readUID(deviceInterface, secFolder, monitor);
			
			StringBuilder builder = new StringBuilder();
			
			// Each byte becomes two uppercase hex digits and a space, with negative bytes shown
			// unsigned. For example {0x0A, (byte)0xFF} gives "0A FF ", trailing space included.
			for(byte b : uniqueID){
				builder.append(String.format("%02X ", b));
			}
			
			printMessage(String.format("<ok>Done!</ok> Device unique ID: <i>%s</i>", builder.toString()));
			
		} catch (FlasherException | IOException e) {
			printMessage("<err>Reading device unique ID failed!</err> See console for more details.");
			// The failure is printed first, then rethrown wrapped so the caller's progress
			// handling sees an InvocationTargetException.
			throw new InvocationTargetException(e);
		}
	}
}
