/*
 * Keeps a snapshot of a dialog's pin table entries, parameters and unknown elements. Each list
 * element is passed through its class's one-argument constructor into a new list, while the array
 * of unknown elements is stored as given. Getters return the stored list and array themselves, so
 * changes made through them alter the snapshot.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog;

import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.Param;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig.PinConfigTableEntry;

import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

/**
 * Holds copies of the pin table entries and parameters of a properties dialog,
 * together with its unknown elements.
 */
public class PropertiesDialogCachedData
{
	private final List<PinConfigTableEntry> pinTableEntries;
	private final List<Param> params;
	private final Element[] unknownElements;

	public PropertiesDialogCachedData(
			List<PinConfigTableEntry> pinTableEntries,
			List<Param> params,
			Element[] unknownElements)
	{
		// New lists are built, so later adds or removes on the caller's lists do not change this
		// snapshot.
		this.pinTableEntries = pinTableEntries.stream().map(PinConfigTableEntry::new).collect(Collectors.toList());
		this.params = params.stream().map(Param::new).collect(Collectors.toList());
		// The array is kept by reference, unlike the two lists.
		this.unknownElements = unknownElements;
	}

	public List<PinConfigTableEntry> getPinTableEntries()
	{
		return this.pinTableEntries;
	}

	public List<Param> getParams()
	{
		return this.params;
	}

	public Element[] getUnknownElements()
	{
		return this.unknownElements;
	}
}
