/*
 * Checks whether a USIP file can be applied to the device described by the wizard bean. run parses
 * the file into HBoot chunks, converts each USIP chunk's info page records into an InfoPage, maps
 * that page to SecuritySettings, and collects the results. validateUsipSettings compares these
 * imported settings with the device settings in the bean. Only if that passes does
 * validateSignature check key usage, security level and certificate verification for each chunk.
 * The outcome is kept as an IStatus for getStatus, while parse, read and signing errors are
 * printed and rethrown as InvocationTargetException.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.crypto.KeyFormat;
import com.zalsania.netx.cdt.shared.crypto.KeyUtil;
import com.zalsania.netx.cdt.shared.crypto.KeyWriteException;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.hboot.parser.HBootImageParser;
import com.zalsania.netx.tools.hboot.parser.HBootImageParserException;
import com.zalsania.netx.tools.hboot.parser.model.HBootChunk;
import com.zalsania.netx.tools.hboot.parser.model.usip.InfoPageID;
import com.zalsania.netx.tools.hboot.parser.model.usip.UsedPublicKey;
import com.zalsania.netx.tools.hboot.parser.model.usip.UsipChunk;
import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.hboot.sign.model.VerifyResult;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.config.model.InfoPage;
import com.zalsania.netx.tools.security.config.model.InfoPageApp;
import com.zalsania.netx.tools.security.config.model.InfoPageCom;
import com.zalsania.netx.tools.security.config.ui.wizard.CPU;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizard;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizardBean;
import com.zalsania.netx.tools.security.config.ui.wizard.SecurityLevel;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettings;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsApp;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsCom;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsMapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ValidateUSIPRunnable extends BaseRunnableWithOutput {
	
	private final IHBootImageSign hbootImageSign;
	
	private final SecuritySettingsMapper mapper;
	
	private final File usipFile;
	
	private final ConfigWizard wizard;

	private final ConfigWizardBean bean;
	
	/**
	 * Filled by run in the order the USIP chunks appear in the file; validateUsipSettings reads
	 * positions 0 and 1 of it.
	 */
	private final List<SecuritySettings> importedConfigurationSettings;
	
	/**
	 * Starts as OK and holds the first failing check's error after run, or OK when every check
	 * passed.
	 */
	private IStatus status;
	
	public ValidateUSIPRunnable(IHBootImageSign hbootImageSign, SecuritySettingsMapper mapper, File usipFile, ConfigWizard wizard, ConfigWizardBean bean, IMessagePrintService messageService) {
		super(ValidateUSIPRunnable.class.getName(), messageService);
		this.status = Status.OK_STATUS;
		this.hbootImageSign = hbootImageSign;
		this.mapper = mapper;
		this.usipFile = usipFile;
		this.wizard = wizard;
		this.bean = bean;
		this.importedConfigurationSettings = new ArrayList<>();
	}
	
	public IStatus getStatus() {
		return status;
	}
	
	public List<SecuritySettings> getImportedConfigurationSettings() {
		// A read-only view of the live list, so it also shows entries that run adds later.
		return Collections.unmodifiableList(importedConfigurationSettings);
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		DefaultRealm defaultRealm = null;
		
		try {
			// A DefaultRealm is created only when no default Realm exists, and only that instance
			// is disposed in finally, so a realm the caller already has is left alone.
			if(Realm.getDefault() == null){
				defaultRealm = new DefaultRealm();
			}
			
			printMessage("Validating security configuration...");
			
			monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);
			
            List<HBootChunk> chunks = HBootImageParser.parse(usipFile);
            // Other chunk types are ignored by the conversion and by the per-chunk checks.
            List<UsipChunk> usips = chunks.stream()
            	.filter(UsipChunk.class::isInstance)
            	.map(UsipChunk.class::cast)
            	.collect(Collectors.toList());
            
            UsipChunkToInfoPageConverter converter = new UsipChunkToInfoPageConverter();
            
            for(UsipChunk usipChunk : usips) {
	            InfoPage page = converter.convert(usipChunk);
	            SecuritySettings settings = mapper.map(page);
	            importedConfigurationSettings.add(settings);
            }
            
            // The settings checks run first, and the signature checks run only when they pass, so
            // the printed status names the earliest failing check.
            status = validateUsipSettings();
            
            if(status.isOK()) {
            	status = validateSignature(usipFile, usips, monitor);
            }
            
            if(status.isOK()) {
            	printMessage("<ok>Done!</ok> Security configuration was validated successfully.");
            } else {
            	printMessage(String.format("<err>Error!</err> %s", status.getMessage()));
            }
            
		} catch (HBootImageSignException | KeyWriteException | IllegalStateException e) {
			// Each exception group has its own message: signing, key-writing and state errors
			// point to the console, read errors name the file, and parse or conversion errors
			// reject the file as not a security configuration.
			printMessage("<err>Validating security configuration failed!</err> See console for more details.");
			throw new InvocationTargetException(e);
		} catch (IOException e) {
			printMessage("<err>Error!</err> Cannot read the security configuration file.");
			throw new InvocationTargetException(e);
		} catch (HBootImageParserException | UsipChunkToInfoPageConverter.UsipChunkToInfoPageConverterException e) {
			printMessage("<err>Error!</err> Selected file is not a valid security configuration.");
			throw new InvocationTargetException(e);
		} finally {
			if(defaultRealm != null) {
				defaultRealm.dispose();
			}
		}
	}
	
	/**
	 * Returns the first failing per-setting check. After that it requires exactly two settings,
	 * one communication and one application in either order, whose UI fields the wizard reports as
	 * equal. For example, a file with two communication chunks passes the loop but fails the type
	 * check with the missing-settings error.
	 */
	private IStatus validateUsipSettings() {
		for(SecuritySettings setting : importedConfigurationSettings) {
			IStatus validateResult = null;
			
			if(setting instanceof SecuritySettingsCom) {
				validateResult = validateImportSetting(setting, bean.getSecuritySettingsCom());
			}
			
			if(setting instanceof SecuritySettingsApp) {
				validateResult = validateImportSetting(setting, bean.getSecuritySettingsApp());
			}
			
			// A setting of neither subtype leaves validateResult null and is skipped here, but it
			// still counts toward the size check below.
			if(validateResult != null && !validateResult.isOK()) {
				return validateResult;
			}
		}
		
		if(importedConfigurationSettings.size() != 2) {
			return error("Configuration does not contain communication and application security settings.");
		}
		
		SecuritySettings s0 = importedConfigurationSettings.get(0);
		SecuritySettings s1 = importedConfigurationSettings.get(1);
		
		if((s0 instanceof SecuritySettingsApp && s1 instanceof SecuritySettingsCom)
				|| (s0 instanceof SecuritySettingsCom && s1 instanceof SecuritySettingsApp)) {
			if(!wizard.areUIFieldsEqual(s0, s1)) {
				return error("Configuration does not contain identical communication and application security settings.");
			} else {
				return ok();
			}
		} else {
			return error("Configuration does not contain communication and application security settings.");
		}
	}
	
	/**
	 * Returns the first error found while walking the chunks, or OK when every chunk passes. For
	 * each chunk it picks the device settings of that chunk's CPU. It then checks, in this order,
	 * root key use, the immutable lock, and finally either certificate verification for a keyed
	 * chunk or the signature requirement of an authenticate-level device.
	 */
	private IStatus validateSignature(final File usipImage, final List<UsipChunk> usips, final IProgressMonitor monitor) throws HBootImageSignException, IOException, KeyWriteException, IllegalStateException {
		
		for(UsipChunk usip : usips) {
			
			CPU cpu = usip.getInfoPageID() == InfoPageID.COM ? CPU.COMMUNICATION : CPU.APPLICATION;
			
			SecuritySettings deviceSettings = cpu == CPU.COMMUNICATION
					? bean.getSecuritySettingsCom()
					: bean.getSecuritySettingsApp();
			
			// A chunk signed with the root key is rejected when the device disables root keys;
			// otherwise it skips every remaining check for that chunk.
			if(usip.getUsedPublicKey() == UsedPublicKey.ZALSANIA_ROOT_KEY) {
			    if(deviceSettings.getDisableRootKeys()) {
			    	return error("Configuration cannot be applied because Zalsania root keys are disabled.");
			    } else {
			    	continue;
			    }
			}
			
			if(usip.getUsedPublicKey() != UsedPublicKey.ZALSANIA_ROOT_KEY 
					&& deviceSettings.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_IMMUTABLE) {
				return error(String.format("Configuration cannot be applied because %s security settings are locked.", cpu.getName().toLowerCase()));
			}
			
			// Keyed chunks need a device master key, and signature failures are reported before
			// binding failures.
			if(usip.getUsedPublicKey() != UsedPublicKey.NO_KEY) {
				if(deviceSettings.getMasterKey() == null) {
					return error("Configuration cannot be applied because the public master key and certificate do not match.");
				} else {
					// The whole image is verified, not only this chunk, against this CPU's master
					// key, the device anchor and the bean's unique ID.
					List<VerifyResult> verifyResults = verifyCertificate(usipImage, deviceSettings.getMasterKey(), deviceSettings.getAnchor(), bean.getUniqueID(), monitor);
					
					if(signatureVerifyFailed(verifyResults)) {
						return error("Configuration cannot be applied because the public master key and certificate do not match.");
					}
					
					if(bindingsVerifyFailed(verifyResults)) {
						return error("Configuration cannot be applied because certificate binding does not match.");
					}
				}
			} else {
				// An unsigned chunk is accepted unless its CPU is at the authenticate level. For
				// example, an unsigned application chunk for an authenticate-level application CPU
				// fails here.
				if(deviceSettings.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_AUTHENTICATE) {
					return error("Configuration must be signed in order to update the security settings.");
				}
			}
		}
		
		return ok();
	}
	
	private List<VerifyResult> verifyCertificate(final File usipImage, final PublicKey publicKey, final byte[] deviceAnchor, final byte[] deviceUniqueID, final IProgressMonitor monitor) throws HBootImageSignException, IOException, IllegalStateException, KeyWriteException {
		File publicKeyFile = null;
		try {
			// verify takes a key file, so the public key is written as a PEM temp file in the
			// security plugin's state location. The file is deleted in finally even when
			// verification throws, and a failed delete is only logged.
			publicKeyFile = File.createTempFile("key", ".pem", SecurityPlugin.getDefault().getStateLocation().toFile());
			
			KeyUtil.writeKey(publicKeyFile, publicKey, KeyFormat.PEM);
			
			// Device anchor and unique ID must be non-null here, since they are hex-formatted
			// without a null check. Chip 18 verifies as NETX90_REV2, the others as NETX90_REV1.
			Bindings bindings = new Bindings(HexFormat.of().formatHex(deviceAnchor), HexFormat.of().formatHex(deviceUniqueID));
			
			return hbootImageSign.verify(Arrays.asList(usipImage), publicKeyFile, bindings, bean.getChipType().getId() == 18 ? NetXTypeSign.NETX90_REV2 : NetXTypeSign.NETX90_REV1, monitor);
		} finally {
			if(publicKeyFile != null && !publicKeyFile.delete()) {
				SecurityPlugin.log(String.format("Could not delete the temporary key file '%s'", publicKeyFile.getAbsolutePath()));
			}
		}
	}
	
	/**
	 * A device CPU whose security is disabled accepts any imported setting. Otherwise the anchors
	 * must match byte for byte and the firmware keys must be equal by equals; two nulls count as a
	 * match in both tests.
	 */
	private static IStatus validateImportSetting(SecuritySettings importSetting, SecuritySettings deviceSetting) {
		if(deviceSetting.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_DISABLED) {
			return ok();
		} else if(!Arrays.equals(importSetting.getAnchor(), deviceSetting.getAnchor())) {
			return error("Configuration must contain the same device data as the device.");
		} else if(!Objects.equals(importSetting.getFirmwareKey(), deviceSetting.getFirmwareKey())) {
			return error("Configuration must contain the same public firmware key as the device.");
		} else {
			return ok();
		}
	}
	
	private static boolean signatureVerifyFailed(List<VerifyResult> verifyResults) {
		// True when any result failed its signature check; an empty list gives false.
		return verifyResults.stream().anyMatch(r -> !r.isSignatureVerifySuccessful());
	}
	
	private static boolean bindingsVerifyFailed(List<VerifyResult> verifyResults) {
		return verifyResults.stream().anyMatch(r -> !r.isBindingsVerifySuccessful());
	}
	
	/**
	 * Decodes two little-endian bytes as an unsigned 16-bit value, with the mask removing sign
	 * extension. For example {0x34, 0x12} gives 0x1234 = 4660, and {(byte)0xFF, (byte)0xFF} gives
	 * 65535 instead of -1.
	 */
	private static int unsignedShort(byte[] bytes) {		
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);		
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);		
		byteBuffer.put(bytes);		
		return (byteBuffer.getShort(0) & 0xFFFF);
	}
	
	private static byte[] read(final byte[] content, final int offset, final int size) {
		// Returns size bytes starting at offset as a new array.
		return Arrays.copyOfRange(content, offset, offset + size);
	}
	
	private static IStatus ok() {
		return Status.OK_STATUS;
	}
	
	private static IStatus error(String message) {
		// An error status tagged with the security plugin identifier; its message is the text run
		// prints.
		return new Status(Status.ERROR, "com.zalsania.netx.tools.security", message);
	}
	
	/**
	 * Inner class, so each converter is tied to its enclosing runnable; run creates one for each
	 * call.
	 */
	public class UsipChunkToInfoPageConverter {
		
		public class UsipChunkToInfoPageConverterException extends Exception {
			private static final long serialVersionUID = 1L;

			public UsipChunkToInfoPageConverterException(String message, Throwable cause) {
				super(message, cause);
			}
		}
		
		public InfoPage convert(UsipChunk chunk) throws UsipChunkToInfoPageConverterException {
			try {
				// COM chunks fill a communication page, and every other info page ID fills an
				// application page.
				InfoPage infoPage = chunk.getInfoPageID() == InfoPageID.COM ? new InfoPageCom() : new InfoPageApp();
				byte[] data = chunk.getInfoPageData();
				// Info page data is a sequence of records: 16-bit offset, 16-bit size, then the field bytes
		        for(int position = 0; position < data.length;) {
		        	int offset = unsignedShort(read(data, position, 2));
		        	position += 2;
		        	int size = unsignedShort(read(data, position, 2));
		        	position += 2;
		        	
		        	// A record whose offset matches no field of the page is skipped but still
		        	// consumed, so parsing stays aligned with the next record.
		        	Field field = infoPage.getField(offset);
		        	    	
		        	if (field != null) {
		        		infoPage.setBytes(field, Arrays.copyOfRange(data, position, position + size));
		        	}
		        	
		        	// For example, a record that starts with bytes 08 00 04 00 has offset 8 and
		        	// size 4, and it moves position forward by 4 + 4 = 8 bytes in total.
		        	position += size;
		        }
				return infoPage;
			} catch(BufferUnderflowException e) {
				throw new UsipChunkToInfoPageConverterException("Unsupported USIP chunk data size", e);
			}
		}
	}
}
