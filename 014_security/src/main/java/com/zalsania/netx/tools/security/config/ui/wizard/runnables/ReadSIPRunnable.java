/*
 * Reads a device's security info pages through an IFlasher and keeps them as byte arrays for the
 * getters. Callers may set readCal and secFolder before run. The getters return null until run
 * succeeds, and the calibration page stays null when readCal is false.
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
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class ReadSIPRunnable extends BaseRunnableWithOutput {
	
	private final IFlasher flasher;
	
	private final DeviceInterface deviceInterface;

	/**
	 * False by default; when true, run asks the flasher for a third page and reads it from sip[2].
	 */
	private boolean readCal;
	
	private File secFolder;
	
	private byte[] infoPageCom;
	
	private byte[] infoPageApp;
	
	private byte[] infoPageCal;
	
	public ReadSIPRunnable(IFlasher flasher, DeviceInterface deviceInterface, IMessagePrintService messageService) {
		super(ReadSIPRunnable.class.getName(), messageService);
		this.flasher = flasher;
		this.deviceInterface = deviceInterface;
		this.readCal = false;
		// Defaults to the flasher plugin's helper binaries directory; secFolder replaces it before
		// run.
		this.secFolder = FlashPlugin.getDefault().getFlasherHelperBinariesDir();
	}
	
	/**
	 * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void readCal(final Boolean readCal){
		this.readCal = readCal;
	}
	
	public void secFolder(final File secFolder){
		this.secFolder = secFolder;
	}
	
	public byte[] getInfoPageComBytes() {
		return infoPageCom;
	}
	
	public byte[] getInfoPageAppBytes() {
		return infoPageApp;
	}
	
	public byte[] getInfoPageCalBytes() {
		return infoPageCal;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Scratch directory inside the flasher plugin's state location that receives the files
		// written by flasher.read.
		File tempDir = FlashPlugin.getDefault().getStateLocation().append(".tmp").toFile();
		try {
			printMessage("Reading security settings...");
			
			monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);
			
			if(!tempDir.exists()){
				// Files.createDirectory creates only this last level, so a missing parent throws
				// IOException, which the catch below turns into the failure message.
				Files.createDirectory(tempDir.toPath());
			}
			
			File[] sip = flasher.read(
					deviceInterface, 
					tempDir, 
					readCal, 
					secFolder, 
					monitor);
			
			// The returned array is read by position: index 0 is the communication page, 1 the
			// application page, and 2 the calibration page, which is read only when readCal was
			// set.
			infoPageCom = FileUtils.readFileToByteArray(sip[0]);
			infoPageApp = FileUtils.readFileToByteArray(sip[1]);
			infoPageCal = readCal ? FileUtils.readFileToByteArray(sip[2]) : null;
			
			printMessage("<ok>Done!</ok> Security settings were read successfully.");
			
		} catch (FlasherException | IOException e) {
			printMessage("<err>Reading security settings failed!</err> See console for more details.");
			// Flasher and file errors are printed to the message service first, then rethrown
			// wrapped so the caller sees an InvocationTargetException.
			throw new InvocationTargetException(e);
		}
	}
}
