/*
 * Holds the signing options for one signature group as bindable properties: the key and its file,
 * a flag plus a separate enabled value for binding to an anchor and to a unique ID, the byte masks
 * and values for each, and the chip type. Every setter stores the new value and then calls the
 * inherited firePropertyChange with a name from the constants below, so bindings and listeners
 * registered under those names see each change. The constructor runs initSigningBean, which pushes
 * its defaults through the same setters, so those defaults are announced the same way.
 */
package com.zalsania.netx.tools.flasher.helperbinaries;

import com.zalsania.netx.cdt.shared.crypto.AsymmetricKey;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;

import java.io.File;

public class SignatureGroupBean extends ValidationBean
{
	/**
	 * Names passed to firePropertyChange. A listener must subscribe with these exact strings,
	 * which do not always match the field name; for example, changes to keyFile are published
	 * under keyFilePath.
	 */
	public static final String
		PROPERTY_KEY = "key",//$NON-NLS-1$
		PROPERTY_KEY_FILE_PATH = "keyFilePath",//$NON-NLS-1$
		PROPERTY_KEY_IMPORT_BUTTON = "keyImportButton",//$NON-NLS-1$
		PROPERTY_BIND_TO_ANCHOR = "bindToAnchor",//$NON-NLS-1$
		PROPERTY_BIND_TO_ANCHOR_ENABLED = "bindToAnchorEnabled",//$NON-NLS-1$
		PROPERTY_ANCHOR_MASK = "anchorMask",//$NON-NLS-1$
		PROPERTY_ANCHOR_MASK_ENABLED = "anchorMaskEnabled",//$NON-NLS-1$
		PROPERTY_ANCHOR = "anchor",//$NON-NLS-1$
		PROPERTY_ANCHOR_ENABLED = "anchorEnabled",//$NON-NLS-1$
		PROPERTY_BIND_TO_UNIQUE_ID = "bindToUniqueID",//$NON-NLS-1$
		PROPERTY_BIND_TO_UNIQUE_ID_ENABLED = "bindToUniqueIDEnabled",//$NON-NLS-1$
		PROPERTY_UNIQUE_ID_MASK = "uniqueIDMask",//$NON-NLS-1$
		PROPERTY_UNIQUE_ID_MASK_ENABLED = "uniqueIDMaskEnabled",//$NON-NLS-1$
		PROPERTY_UNIQUE_ID = "uniqueID",//$NON-NLS-1$
		PROPERTY_UNIQUE_ID_ENABLED = "uniqueIDEnabled",//$NON-NLS-1$
		PROPERTY_NETX_TYPE = "netXType",//$NON-NLS-1$
		PROPERTY_DEVICE_BUTTON = "deviceButton",//$NON-NLS-1$
		PROPERTY_ENABLE_ASIG_SIGNED_BINDING = "enableAsigSignedBinding";//$NON-NLS-1$
	
	private AsymmetricKey key;
	private File keyFile;
	private boolean keyImportButton;
	private boolean bindToAnchor;
	/**
	 * Each ...Enabled boolean is its own property with its own event, independent of the flag or
	 * array beside it.
	 */
	private boolean bindToAnchorEnabled;
	/**
	 * Byte arrays are stored by reference, and the getter hands out the same array the bean holds.
	 * Writing into that array changes the bean without firing any event, so call the setter to
	 * publish a change.
	 */
	private byte[] anchorMask;
	private boolean anchorMaskEnabled;
	private byte[] anchor;
	private boolean anchorEnabled;
	private boolean bindToUniqueID;
	private boolean bindToUniqueIDEnabled;
	private byte[] uniqueIDMask;
	private boolean uniqueIDMaskEnabled;
	private byte[] uniqueID;
	private boolean uniqueIDEnabled;
	private NetXTypeSign netXType;		
	
	public SignatureGroupBean() 
	{
		super();
		initSigningBean();
	}
	
	/**
	 * Resets the bean through the setters, so each reset fires an event. keyImportButton,
	 * bindToAnchorEnabled and bindToUniqueIDEnabled are not touched here and keep Java's default
	 * false on construction.
	 */
	private void initSigningBean()
	{
		this.setKey(null);
		this.setKeyFile(null);
		this.setBindToAnchor(false);
		// Masks and values start as fresh arrays: 16 bytes for the anchor pair and 12 bytes for
		// the unique ID pair. Code may rely on these lengths only until a setter replaces the
		// array.
		this.setAnchorMask(new byte[16]);
		this.setAnchorMaskEnabled(false);
		this.setAnchor(new byte [16]);
		this.setAnchorEnabled(false);
		this.setBindToUniqueID(false);
		this.setUniqueIDMask(new byte [12]);
		this.setUniqueIDMaskEnabled(false);
		this.setUniqueID(new byte [12]);
		this.setUniqueIDEnabled(false);
		this.setNetXType(null);
	}

	public AsymmetricKey getKey() {
		return this.key;
	}

	public void setKey(final AsymmetricKey key) {
		// The old value is read before the field is overwritten so the event carries both values.
		// A null key, as set at construction, is passed through unchanged.
		final AsymmetricKey oldValue = this.key;
		this.key = key;
		firePropertyChange(PROPERTY_KEY, oldValue, key);
	}

	public File getKeyFile() {
		return this.keyFile;
	}

	public void setKeyFile(final File keyFile) {
		final File oldValue = this.keyFile;
		this.keyFile = keyFile;
		firePropertyChange(PROPERTY_KEY_FILE_PATH, oldValue, keyFile);
	}
	
	public boolean getKeyImportButton() {
		return this.keyImportButton;
	}

	public void setKeyImportButton(final boolean keyImportButton) {
		// The old value is boxed into Boolean, so firePropertyChange receives object old and new
		// values.
		final Boolean oldValue = this.keyImportButton;
		this.keyImportButton = keyImportButton;
		firePropertyChange(PROPERTY_KEY_IMPORT_BUTTON, oldValue, keyImportButton);
	}
	
	public boolean isBindToAnchor() {
		return this.bindToAnchor;
	}

	public void setBindToAnchor(final boolean bindToAnchor) {
		final Boolean oldValue = this.bindToAnchor;
		this.bindToAnchor = bindToAnchor;
		firePropertyChange(PROPERTY_BIND_TO_ANCHOR, oldValue, bindToAnchor);
	}
	
	public boolean isBindToAnchorEnabled() {
		return this.bindToAnchorEnabled;
	}

	public void setBindToAnchorEnabled(final boolean bindToAnchorEnabled) {
		final Boolean oldValue = this.bindToAnchorEnabled;
		this.bindToAnchorEnabled = bindToAnchorEnabled;
		firePropertyChange(PROPERTY_BIND_TO_ANCHOR_ENABLED, oldValue, bindToAnchorEnabled);
	}
	
	public byte[] getAnchorMask() {
		return this.anchorMask;
	}

	public void setAnchorMask(final byte[] anchorMask) {
		final byte[] oldValue = this.anchorMask;
		this.anchorMask = anchorMask;
		firePropertyChange(PROPERTY_ANCHOR_MASK, oldValue, anchorMask);
	}
	
	public boolean isAnchorMaskEnabled() {
		return this.anchorMaskEnabled;
	}

	public void setAnchorMaskEnabled(final boolean anchorMaskEnabled) {
		final Boolean oldValue = this.anchorMaskEnabled;
		this.anchorMaskEnabled = anchorMaskEnabled;
		firePropertyChange(PROPERTY_ANCHOR_MASK_ENABLED, oldValue, anchorMaskEnabled);
	}
	
	public byte[] getAnchor() {
		return this.anchor;
	}

	public void setAnchor(final byte[] anchor) {
		final byte[] oldValue = this.anchor;
		this.anchor = anchor;
		firePropertyChange(PROPERTY_ANCHOR, oldValue, anchor);
	}
	
	public boolean isAnchorEnabled() {
		return this.anchorEnabled;
	}

	public void setAnchorEnabled(final boolean anchorEnabled) {
		final Boolean oldValue = this.anchorEnabled;
		this.anchorEnabled = anchorEnabled;
		firePropertyChange(PROPERTY_ANCHOR_ENABLED, oldValue, anchorEnabled);
	}
	
	public boolean isBindToUniqueID() {
		return this.bindToUniqueID;
	}

	public void setBindToUniqueID(final boolean bindToUniqueID) {
		final Boolean oldValue = this.bindToUniqueID;
		this.bindToUniqueID = bindToUniqueID;
		firePropertyChange(PROPERTY_BIND_TO_UNIQUE_ID, oldValue, bindToUniqueID);
	}
	
	public boolean isBindToUniqueIDEnabled() {
		return this.bindToUniqueIDEnabled;
	}

	public void setBindToUniqueIDEnabled(final boolean bindToUniqueIDEnabled) {
		final Boolean oldValue = this.bindToUniqueIDEnabled;
		this.bindToUniqueIDEnabled = bindToUniqueIDEnabled;
		firePropertyChange(PROPERTY_BIND_TO_UNIQUE_ID_ENABLED, oldValue, bindToUniqueIDEnabled);
	}
	
	public byte[] getUniqueIDMask() {
		return this.uniqueIDMask;
	}

	public void setUniqueIDMask(final byte[] uniqueIDMask) {
		final byte[] oldValue = this.uniqueIDMask;
		this.uniqueIDMask = uniqueIDMask;
		firePropertyChange(PROPERTY_UNIQUE_ID_MASK, oldValue, uniqueIDMask);
	}
	
	public boolean isUniqueIDMaskEnabled() {
		return this.uniqueIDMaskEnabled;
	}

	public void setUniqueIDMaskEnabled(final boolean uniqueIDMaskEnabled) {
		final Boolean oldValue = this.uniqueIDMaskEnabled;
		this.uniqueIDMaskEnabled = uniqueIDMaskEnabled;
		firePropertyChange(PROPERTY_UNIQUE_ID_MASK_ENABLED, oldValue, uniqueIDMaskEnabled);
	}
	
	public byte[] getUniqueID() {
		return this.uniqueID;
	}

	public void setUniqueID(final byte[] uniqueID) {
		final byte[] oldValue = this.uniqueID;
		this.uniqueID = uniqueID;
		firePropertyChange(PROPERTY_UNIQUE_ID, oldValue, uniqueID);
	}
	
	public boolean isUniqueIDEnabled() {
		return this.uniqueIDEnabled;
	}

	public void setUniqueIDEnabled(final boolean uniqueIDEnabled) {
		final Boolean oldValue = this.uniqueIDEnabled;
		this.uniqueIDEnabled = uniqueIDEnabled;
		firePropertyChange(PROPERTY_UNIQUE_ID_ENABLED, oldValue, uniqueIDEnabled);
	}
	
	public NetXTypeSign getNetXType() {
		return this.netXType;
	}

	/**
	 * netXType starts null, so listeners must accept a null old value on the first real
	 * assignment.
	 */
	public void setNetXType(final NetXTypeSign netXType) {
		final NetXTypeSign oldValue = this.netXType;
		this.netXType = netXType;
		firePropertyChange(PROPERTY_NETX_TYPE, oldValue, netXType);
	}

}
