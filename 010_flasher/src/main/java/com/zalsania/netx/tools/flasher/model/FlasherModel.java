/*
 * Wraps the parsed flasher XML. load reads the file into a FlasherXml, and the chip types come
 * from its map. newDevice builds a Device from fresh copies of a chip's flash interfaces and
 * areas. Interfaces are copied first so that each area copy can be rebound by id to the new
 * interface copy; an area whose interface is absent or not found stays unbound.
 */
package com.zalsania.netx.tools.flasher.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FlasherModel {

    private final FlasherXml flasherXml;

    FlasherModel(FlasherXml flasherXml) {
        this.flasherXml = flasherXml;
    }

    public static FlasherModel load(File flasherXmlFile) {
        FlasherXml flasherXml = FlasherXml.load(flasherXmlFile);
        return new FlasherModel(flasherXml);
    }

    public List<ChipType> getChipTypes() {
        // Returns a new list on each call, in the order of the XML's chip-type map.
        return new ArrayList<>(flasherXml.getChipTypes().values());
    }

    public ChipType getChipType(int chipTypeId) {
        return flasherXml.getChipTypes().get(chipTypeId);
    }

    public Device newDevice(int chipTypeId) {
        return newDevice(getChipType(chipTypeId));
    }

    public Device newDevice(ChipType chipType) {
        LinkedHashMap<String, FlashInterface> flashInterfaces = new LinkedHashMap<>();
        LinkedHashMap<String, FlashArea> flashAreas = new LinkedHashMap<>();

        for (FlashInterface flashInterface : flasherXml.getFlashInterfaces(chipType)) {
            flashInterfaces.put(flashInterface.getId(), new FlashInterface(flashInterface));
        }

        for (FlashArea flashArea : flasherXml.getFlashAreas(chipType)) {
            // Looks the interface up by id among the copies made above instead of reusing the
            // template's interface, giving null if this chip's interfaces lack that id.
            FlashInterface flashInterface = flashArea.getFlashInterface() != null
                    ? flashInterfaces.get(flashArea.getFlashInterface().getId())
                    : null;

            flashAreas.put(flashArea.getId(), new FlashArea(flashInterface, flashArea));
        }

        return new Device(chipType, flashInterfaces, flashAreas);
    }
}
