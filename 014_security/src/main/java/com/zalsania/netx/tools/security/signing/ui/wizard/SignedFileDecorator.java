/*
 * Adds a signed overlay icon to workspace files that SignedFileValidator reports as signed. The
 * public decorate drops non-files, missing files and wfp archives. For nxe and nai files it checks
 * the companion nxi or nae file instead, when one is found. The private static decorate does the
 * actual check and adds the overlay.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard;

import com.zalsania.netx.cdt.shared.resource.ResourceUtil;
import com.zalsania.netx.tools.hboot.sign.SignedFileValidator;
import com.zalsania.netx.tools.security.SecurityPlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

/**
 * This class decorates whether the given binary file is signed.
 */
public class SignedFileDecorator implements ILightweightLabelDecorator {
	
	public static final String DECORATOR_ID = "com.zalsania.netx.tools.security.decorator.signed";
	
	/**
	 * Loaded once when the class is initialized and shared by all decorations.
	 */
	private static final ImageDescriptor SIGNED_OVERLAY_ICON = SecurityPlugin.getImageDescriptor("icons/signed.gif");
	
	private static final int SIGNED_OVERLAY_POSITION = IDecoration.BOTTOM_LEFT;

	/**
	 * No listeners are stored, so the decorator never asks viewers to refresh on its own.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// No property change causes a relabel; decorations update only when the platform asks for
		// them again.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Adds an overlay icon if the file is signed.
	 */
	@Override
	public void decorate(Object element, IDecoration decoration) {
		if(!(element instanceof IFile)) {
			return;
		}
		
		IFile file = (IFile)element;
		if(!file.exists()) {
			return;
		}
		
		String fileExtension = file.getFileExtension();
		
		// Skip wfp archives.
		if("wfp".equalsIgnoreCase(fileExtension)) {
			return;
		}
		// For nxe files check the nxi file and for nai files the nae file, if available.
		else if("nxe".equalsIgnoreCase(fileExtension)) {
			IFile internalFile = getFileWithExtension(file, "nxi");
			if(null != internalFile) {
				// internalFile is typed IFile, so this call binds to the private static overload
				// and does not recurse into this method. Example: for app.nxe with app.nxi
				// present, the overlay depends on whether app.nxi is signed.
				decorate(internalFile, decoration);
			} else {
				decorate(file, decoration);	
			}
		} else if("nai".equalsIgnoreCase(fileExtension)) {
			IFile externalFile = getFileWithExtension(file, "nae");
			if(null != externalFile) {
				decorate(externalFile, decoration);
			} else {
				decorate(file, decoration);	
			}			
		} else { // call for all other files types.
			decorate(file, decoration);
		}
	}
	
	private static void decorate(IFile file, IDecoration decoration) {
		if(null == file) {
			return;
		}
		// The signature is checked on disk, through the file's file system location.
		File inputFile = file.getLocation().toFile();
		if(SignedFileValidator.isSigned(inputFile)) {
			decoration.addOverlay(SIGNED_OVERLAY_ICON, SIGNED_OVERLAY_POSITION);
		}
		return;
	}
	
	private static IFile getFileWithExtension(IFile file, String fileExtension) {
		try {
			return ResourceUtil.getFileWithExtension(file, fileExtension); 
		} catch (CoreException e) {
			// A lookup failure is treated as no companion file, so the caller checks the original
			// file instead.
			return null;
		}
	}
}
