/*
 * Holds the flash layout of one device: its chip type plus its own copies of flash interfaces and
 * flash areas, each kept in an insertion-ordered map keyed by id. Lookups build lists from those
 * maps. Address queries translate each area's offset into the caller's interface before testing
 * for overlap. The setters check ids against the maps and then change the interface and area
 * objects in place. Because FlasherModel gives each device fresh copies, changes made through
 * these setters stay with this device.
 */
package com.zalsania.netx.tools.flasher.model;

import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.ProtectionLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;

/**
 * The device class is part of the model, that means it is not static but created
 * for every device by the model.
 *
 * Multiple devices can be created with the same ChipType.
 */
public class Device {

    private final ChipType chipType;
    /**
     * Insertion order is kept, so every list returned below follows the order in which
     * FlasherModel added the entries.
     */
    private final LinkedHashMap<String, FlashInterface> flashInterfaces;
    private final LinkedHashMap<String, FlashArea> flashAreas;

    /**
     * Package-private: devices are built by FlasherModel.newDevice, which passes maps it created
     * itself, so the maps are stored directly rather than copied.
     */
    Device(ChipType chipType, LinkedHashMap<String, FlashInterface> flashInterfaces, LinkedHashMap<String, FlashArea> flashAreas) {
        this.chipType = chipType;
        this.flashInterfaces = flashInterfaces;
        this.flashAreas = flashAreas;
    }

    public ChipType getChipType() {
        return chipType;
    }

    public List<FlashInterface> getFlashInterfaces() {
        // Only interfaces marked visible are returned; hidden ones stay reachable by id or through
        // the boolean overload.
        return flashInterfaces.values().stream()
                .filter(FlashInterface::isVisible)
                .collect(Collectors.toList());
    }

    public List<FlashInterface> getFlashInterfaces(boolean includeHidden) {
        if (includeHidden) {
            // With hidden interfaces included, a read-only snapshot of all values is returned in
            // map order.
            return Collections.unmodifiableList(new ArrayList<>(flashInterfaces.values()));
        } else {
            return flashInterfaces.values().stream()
                    .filter(FlashInterface::isVisible)
                    .collect(Collectors.toList());
        }
    }

    public FlashInterface getFlashInterface(String id) {
        return flashInterfaces.get(id);
    }

    public FlashInterface getFlashInterface(long address) {
        Long addr = Long.valueOf(address);

        // Interfaces without a memory address are dropped and the rest are sorted from highest
        // base to lowest. The first base at or below the given address wins. With bases 0x0 and
        // 0x10000000, address 0x10000100 yields the second interface; an address below every base
        // yields null. The interface's flash size is not checked here.
        return flashInterfaces.values().stream()
                .filter(i -> i.getMemoryAddress() != null)
                .sorted(Comparator.comparingLong(FlashInterface::getMemoryAddress).reversed())
                .filter(i -> Long.compare(addr, i.getMemoryAddress()) >= 0)
                .findFirst()
                .orElse(null);
    }

    public List<FlashArea> getFlashAreas() {
        return new ArrayList<>(flashAreas.values());
    }

    /**
     * Returns a list of flash areas that is affected by the given address region.
     * Affected meaning that the provided address region overlaps with flash areas (partly).
     * To get all areas that are part of the whole region use {@link #getFlashAreas()} directly.
     *
     * @param startOffset starting address of this region
     * @param endOffset ending address of this region
     * @param flashInterface base flash interface address to use
     *
     * @return List of affected flash areas
     */
    public List<FlashArea> getFlashAreas(Long startOffset, Long endOffset, FlashInterface flashInterface) {
        // The local list shadows the field, which is reached through this.flashAreas below.
        List<FlashArea> flashAreas = new ArrayList<>();

        for (FlashArea flashArea : this.flashAreas.values()) {
            // An area without a size has no extent to test, so it is skipped.
            if (flashArea.getSize() == null) {
                continue;
            }

            // Translates the area's offset into the given interface's coordinates. Null means
            // neither interface covers the other's base address, so the area cannot be compared.
            Long offset = flashArea.getOffset(flashInterface);

            if (offset == null) {
                continue;
            }

            long areaStartOffset = offset.longValue();
            // The end is inclusive: offset 0x1000 with size 0x1000 spans 0x1000..0x1FFF.
            long areaEndOffset = offset.longValue() + flashArea.getSize().longValue() - 1;

            Range<Long> flashAreaRange = Range.of(areaStartOffset, areaEndOffset);
            Range<Long> inputRange = Range.of(startOffset, endOffset);

            // Any partial overlap counts: against the area above, input 0x1F00..0x2100 matches,
            // while 0x2000..0x2100 does not.
            if (inputRange.isOverlappedBy(flashAreaRange)) {
                flashAreas.add(flashArea);
            }
        }

        return flashAreas;
    }

    public List<FlashArea> getProtectedFlashAreas(Long startOffset, Long endOffset, FlashInterface flashInterface) {
        // Keeps the overlapping areas whose level is ERROR or WARNING; areas at any other level
        // are left out here.
        return getFlashAreas(startOffset, endOffset, flashInterface).stream()
                .filter(flashArea ->
                        flashArea.getProtectionLevel()
                                .equals(ProtectionLevel.ERROR) ||
                        flashArea.getProtectionLevel()
                                .equals(ProtectionLevel.WARNING))
                .collect(Collectors.toList());
    }

    public List<FlashArea> getProtectedFlashAreas(Long startOffset, Long endOffset, FlashInterface flashInterface, ProtectionLevel protectionLevel) {
        // Keeps only the overlapping areas whose level equals the given one.
        return getFlashAreas(startOffset, endOffset, flashInterface).stream()
                .filter(flashArea ->
                        flashArea.getProtectionLevel()
                                .equals(protectionLevel))
                .collect(Collectors.toList());
    }

    public FlashArea getFlashArea(String id) {
        return flashAreas.get(id);
    }

    public FlashArea getFlashAreaByExtension(String fileExtension) {

        // Matching ignores case, and the first match in map order is returned, or null if none
        // matches.
        return flashAreas.values().stream()
                .filter(flashArea -> fileExtension.equalsIgnoreCase(flashArea.getFileExtension()))
                .findFirst()
                .orElse(null);
    }

    public List<String> getFileExtensions() {
        // Null and empty extensions are skipped; duplicates are kept, in area-map order.
        return flashAreas.values().stream()
                .map(FlashArea::getFileExtension)
                .filter(fileExtension -> fileExtension != null && !fileExtension.isEmpty())
                .collect(Collectors.toList());
    }

    public void setFlashSize(String flashInterfaceId, long flashSize) {
        // An unknown id throws instead of being ignored, so the caller learns that no size was
        // set.
        if (!flashInterfaces.containsKey(flashInterfaceId)) {
            throw new IllegalArgumentException("Invalid flash interface id: " + flashInterfaceId);
        }

        FlashInterface flashInterface = flashInterfaces.get(flashInterfaceId);
        // The new size changes which addresses inRangeOf accepts, and with it the offset
        // translations that getFlashAreas relies on.
        flashInterface.setFlashSize(flashSize);
    }

    public void setFlashAreaParams(String flashAreaId, String flashInterfaceId, Long areaOffset, Long areaSize) {
        // The interface id is checked first, so when both ids are wrong, the interface error is
        // the one reported.
        if (!flashInterfaces.containsKey(flashInterfaceId)) {
            throw new IllegalArgumentException("Invalid flash interface id: " + flashInterfaceId);
        } else if (!flashAreas.containsKey(flashAreaId)) {
            throw new IllegalArgumentException("Invalid flash area id: " + flashAreaId);
        }

        FlashInterface flashInterface = flashInterfaces.get(flashInterfaceId);
        FlashArea flashArea = flashAreas.get(flashAreaId);

        // Binds the area to this device's own interface object, so getOffset compares interfaces
        // from the same copy set. Offset or size may be null, in which case getFlashAreas skips
        // the area.
        flashArea.setFlashInterface(flashInterface);
        flashArea.setOffset(areaOffset);
        flashArea.setSize(areaSize);
    }

    public void setFlashAreaProtectionLevel(String flashAreaId, ProtectionLevel protectionLevel) {
        if (!flashAreas.containsKey(flashAreaId)) {
            throw new IllegalArgumentException("Invalid flash area id: " + flashAreaId);
        }

        flashAreas.get(flashAreaId).setProtectionLevel(protectionLevel);
    }

    @Override
    public String toString() {
        return String.format("Device (%s)", chipType);
    }
}
