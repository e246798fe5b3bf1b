/*
 * Holds the editor's working document. The header strings are carried unchanged from load to save.
 * The selected pin-sharing options, the MMIO option per pin and the per-option properties sit in
 * observable collections so listeners can see edits. The persister builds one from a document and
 * reads it back out when saving, while the read-only flag is not part of the saved data.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import com.zalsania.netx.tools.hwconfig.model.pinning.MmioOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.map.WritableMap;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;

// CHECKSTYLE:MagicNumber OFF
public class HwConfigEditorState {
	/**
	 * These four strings have no setters, so save writes back what load read.
	 */
	private final String toolVersion;
	private final String peripheralsVersion;
	private final String chipType;
	private final String targetBoard;
	/**
	 * save writes exactly these options and reads optionProperties for each without a null check,
	 * so every member needs an entry there.
	 */
	private final IObservableSet<PinSharingOption> assignedPinOptions;
	/**
	 * Each key pin must also be selected by some assigned option, or save fails while looking up
	 * its IO entry.
	 */
	private final IObservableMap<Pin, MmioOption> assignedMmioOptions;
	private final IObservableMap<PinSharingOption, OptionProperties> optionProperties;
	/**
	 * Editor-only flag; save does not read it.
	 */
	private boolean readonlyMode = false;

	public HwConfigEditorState(String toolVersion, String peripheralsVersion, String chipType, String targetBoard,
			Set<PinSharingOption> assignedPinOptions, Map<Pin, MmioOption> assignedMmioOptions,
			Map<PinSharingOption, OptionProperties> optionProperties) {
		this.toolVersion = toolVersion;
		this.peripheralsVersion = peripheralsVersion;
		this.chipType = chipType;
		this.targetBoard = targetBoard;
		this.assignedPinOptions = new WritableSet<>(assignedPinOptions, PinSharingOption.class);
		// The maps are filled entry by entry into new observable maps, so later changes to the
		// caller's maps are not seen here.
		this.assignedMmioOptions = new WritableMap<>(Pin.class, MmioOption.class);
		this.assignedMmioOptions.putAll(assignedMmioOptions);
		this.optionProperties = new WritableMap<>(PinSharingOption.class, OptionProperties.class);
		this.optionProperties.putAll(optionProperties);
	}

	public String getToolVersion() {
		return toolVersion;
	}

	public String getPeripheralsVersion() {
		return peripheralsVersion;
	}

	public String getChipType() {
		return chipType;
	}

	public String getTargetBoard() {
		return targetBoard;
	}

	public IObservableSet<PinSharingOption> assignedPinOptions() {
		return assignedPinOptions;
	}

	public IObservableMap<Pin, MmioOption> assignedMmioOptions() {
		return assignedMmioOptions;
	}

	public IObservableMap<PinSharingOption, OptionProperties> optionProperties() {
		return optionProperties;
	}

	public boolean isReadonlyMode() {
		return readonlyMode;
	}

	public void setReadonlyMode(boolean readonlyMode) {
		this.readonlyMode = readonlyMode;
	}
}
