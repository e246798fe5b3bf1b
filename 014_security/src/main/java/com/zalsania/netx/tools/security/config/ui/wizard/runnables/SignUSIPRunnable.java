/*
 * Signs a USIP file with a private key, binding the signature to optional anchor and unique ID
 * values and their masks. run converts the byte arrays to hex strings, packs them into a Bindings
 * object, and passes them to IHBootImageSign.sign together with the file, the key and the chip
 * type. Progress and the outcome are printed to the message service.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HexFormat;

import org.eclipse.core.runtime.IProgressMonitor;

public class SignUSIPRunnable extends BaseRunnableWithOutput {

	private final IHBootImageSign hbootImageSign;
	
	private final NetXTypeSign netXType;
	
	private final File privateKeyFile;
	
	private final byte[] anchor;
	
	private final byte[] anchorMask;
	
	private final byte[] uniqueID;
	
	private final byte[] uniqueIDMask;
	
	private final File usipFile;
	
	public SignUSIPRunnable(IHBootImageSign usipSignService, NetXTypeSign netXType, File privateKeyFile, byte[] anchor, byte[] anchorMask, byte[] uniqueID, byte[] uniqueIDMask, File usipFile, IMessagePrintService messageService) {
		super(SignUSIPRunnable.class.getName(), messageService);
		this.hbootImageSign = usipSignService;
		this.netXType = netXType;
		this.privateKeyFile = privateKeyFile;
		this.anchor = anchor;
		this.anchorMask = anchorMask;
		this.uniqueID = uniqueID;
		this.uniqueIDMask = uniqueIDMask;
		this.usipFile = usipFile;
	}
	
	/**
	 * Variant that binds only the unique ID: anchor, anchor mask and unique ID mask stay null, so
	 * their bindings are null too.
	 */
	public SignUSIPRunnable(IHBootImageSign usipSignService, NetXTypeSign netXType, File privateKeyFile, byte[] uniqueID, File usipFile, IMessagePrintService messageService) {
		this(usipSignService, netXType, privateKeyFile, null, null, uniqueID, null, usipFile, messageService);
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			printMessage(String.format("Signing security configuration with <i>%s</i>...", privateKeyFile.getName()));
			
			monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);
			
			// Bindings takes anchor, unique ID, anchor mask, then unique ID mask, an order that
			// differs from the constructor's parameters. An absent array stays null and is not
			// formatted. HexFormat.of() writes lowercase digits with no separator, so {0x0A,
			// (byte)0xFF} becomes "0aff".
			Bindings bindings = new Bindings(
					anchor != null ? HexFormat.of().formatHex(anchor) : null, 
					(uniqueID != null) ? HexFormat.of().formatHex(uniqueID) : null, 
					anchorMask != null ? HexFormat.of().formatHex(anchorMask) : null, 
					uniqueIDMask != null ? HexFormat.of().formatHex(uniqueIDMask) : null);
			
			// The same file is passed as both the input list and the output list.
			hbootImageSign.sign(
					Arrays.asList(usipFile), 
					Arrays.asList(usipFile), 
					privateKeyFile, 
					bindings, 
					netXType, 
					monitor);
			
			printMessage("<ok>Done!</ok> Security configuration was signed successfully.");
			
		} catch (HBootImageSignException | IOException  e) {
			printMessage("<err>Signing security configuration failed!</err> See console for more details.");
			// Signing and file errors are printed first, then rethrown wrapped as
			// InvocationTargetException.
			throw new InvocationTargetException(e);
		}
	}
}
