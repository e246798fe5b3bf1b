/*
 * Reads a flasher XML file with SAX into a model of chip types and, for each chip type, the flash
 * interfaces and flash areas that apply to it. The handler reacts to elements in document order:
 * Flasher creates the model, ChipType registers a chip by its numeric id, and each NetX block
 * collects FlashInterface and FlashArea entries into fresh lists, with Area and FdlArea filling in
 * the FlashArea read last. When a NetX block closes, its lists are stored under every chip type
 * named in its chip_types attribute. ChipType elements must come before the NetX blocks that name
 * them, and Flasher must open before both.
 */
package com.zalsania.netx.tools.flasher.model;

import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.ProtectionLevel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class FlasherXml {
    /**
     * Keyed by the id attribute, in document order; a repeated id replaces the value but keeps its
     * first position.
     */
    private LinkedHashMap<Integer, ChipType> chipTypes = new LinkedHashMap<Integer, ChipType>();
    /**
     * Several chip types from one NetX block map to the same list instance, so a change made
     * through one key also shows under the others.
     */
    private Map<ChipType, List<FlashInterface>> flashInterfaces = new HashMap<ChipType, List<FlashInterface>>();
    private Map<ChipType, List<FlashArea>> flashAreas = new HashMap<ChipType, List<FlashArea>>();
    
    public LinkedHashMap<Integer,ChipType> getChipTypes() {
        return this.chipTypes;
    }

    /**
     * Returns the stored list itself, or an immutable empty list for a chip type that was never
     * given interfaces, so callers can iterate without a null check.
     */
    public List<FlashInterface> getFlashInterfaces(ChipType chipType) {
        return flashInterfaces.containsKey(chipType) ? flashInterfaces.get(chipType) : Collections.emptyList();
    }

    public List<FlashArea> getFlashAreas(ChipType chipType) {
        return flashAreas.containsKey(chipType) ? flashAreas.get(chipType) : Collections.emptyList();
    }

    public static FlasherXml load(File flasherXmlFile) {
        return new FlasherXmlParser().parse(flasherXmlFile);
    }
    
    private static class FlasherXmlParser extends DefaultHandler {
        /**
         * Built once when the class initializes; a configuration failure there surfaces as an
         * initialization error of this class.
         */
        private static final SAXParser SAX_PARSER = newSAXParser();
        private FlasherXml flasherXml;
        private List<ChipType> chipTypes;
        private List<FlashInterface> flashInterfaces;
        private List<FlashArea> flashAreas;
        /**
         * The FlashArea read last in the current NetX block, which is the target of Area and
         * FdlArea elements.
         */
        private FlashArea flashArea;
        
        public FlasherXml parse(File flasherXmlFile) {
            try {
                SAX_PARSER.parse(flasherXmlFile, this);
                // The model is the one created at the Flasher element; I/O and SAX errors are
                // rethrown as an unchecked exception.
                return flasherXml;
            } catch (IOException | SAXException ex) {
                throw new RuntimeException("Failed to load flasher.xml", ex);
            }
        }
        
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (qName.equals("Flasher")) {
                flasherXml = new FlasherXml();
            } else if (qName.equals("ChipType")) {
                // Integer.parseInt throws NumberFormatException if id is missing or not a decimal
                // number.
                int id = Integer.parseInt(attributes.getValue("id"));
                String name = attributes.getValue("name");
                String displayName = attributes.getValue("display_name");
                ChipType chipType = new ChipType(id, name, displayName);
                flasherXml.chipTypes.put(id, chipType);
            } else if (qName.equals("NetX")) {
                String chipTypes = attributes.getValue("chip_types");
                this.chipTypes = parseChipTypes(chipTypes);
                // New lists for each NetX block, so entries from one block never reach the next.
                flashInterfaces = new ArrayList<>();
                flashAreas = new ArrayList<>();
                // Cleared so that Area and FdlArea cannot attach to a FlashArea from an earlier
                // block.
                flashArea = null;
            } else if (qName.equals("FlashInterface")) {
                String id = attributes.getValue("id");
                String displayName = attributes.getValue("display_name");
                int bus = Integer.parseInt(attributes.getValue("bus"));
                int unit = Integer.parseInt(attributes.getValue("unit"));
                int cs = Integer.parseInt(attributes.getValue("chip_select"));
                // These numbers are optional: an absent or empty attribute gives null (see
                // parseLong).
                Long size = parseLong(attributes.getValue("size"));
                Long memoryAddress = parseLong(attributes.getValue("memory_address"));
                Long fdlChipNumber = parseLong(attributes.getValue("fdl_chip_number"));
                boolean visible = parseBoolean(attributes.getValue("visible"), true);
                // An interface without display_name is shown under its id.
                if (displayName == null) {
                    displayName = id;
                }
                FlashInterface flashInterface = new FlashInterface(
                    id, displayName, bus, unit, cs);
                flashInterface.setFlashSize(size);
                flashInterface.setMemoryAddress(memoryAddress);
                flashInterface.setFdlChipNumber(fdlChipNumber);
                flashInterface.setVisible(visible);
                flashInterfaces.add(flashInterface);
            } else if (qName.equals("FlashArea")) {
                String id = attributes.getValue("id");
                String fileExtension = attributes.getValue("file_extension");
                String description = attributes.getValue("description");
                String displayName = attributes.getValue("display_name");
                // The attribute's presence decides whether protection is required, and its value
                // decides whether protection starts on. For example, enable_protection="false"
                // gives required with NONE, "true" gives required with ERROR, and an absent
                // attribute gives not required with NONE.
                boolean protectionRequired = attributes.getValue("enable_protection") != null;
                boolean protectionEnabled = parseBoolean(attributes.getValue("enable_protection"), false);
                FlashArea flashArea = new FlashArea(id, fileExtension, description);
                flashArea.setDisplayName(displayName);
                flashArea.setProtectionRequired(protectionRequired);
                flashArea.setProtectionLevel(protectionEnabled ? ProtectionLevel.ERROR : ProtectionLevel.NONE);
                flashAreas.add(flashArea);
                // Remembered so the following Area and FdlArea elements fill this area; the local
                // variable of the same name shadows the field.
                this.flashArea = flashArea;
            } else if (qName.equals("Area")) {
                // Interfaces are looked up in the model, which is only filled at the end of NetX,
                // and then in the current NetX block; null if neither has the id.
                FlashInterface flashInterface = getFlashInterface(attributes.getValue("flash_interface"));
                Long offset = parseLong(attributes.getValue("offset"));
                Long size = parseLong(attributes.getValue("size"));
                // A later Area inside the same FlashArea overwrites the interface, offset and size
                // set here.
                flashArea.setFlashInterface(flashInterface);
                flashArea.setOffset(offset);
                flashArea.setSize(size);
            } else if (qName.equals("FdlArea")) {
                String fdlAreaContentType = attributes.getValue("content_type");
                String fdlAreaName = attributes.getValue("name");
                flashArea.setFdlAreaContentType(fdlAreaContentType);
                flashArea.setFdlAreaName(fdlAreaName);
            }
        }
        
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (qName.equals("NetX")) {
                // Each chip type gets the same list objects. Empty lists are not stored, so an
                // earlier block's lists for that chip stay in place, while non-empty ones replace
                // them.
                for (ChipType chipType : chipTypes) {
                    if (!flashInterfaces.isEmpty()) {
                        flasherXml.flashInterfaces.put(chipType, flashInterfaces);
                    }
                    if (!flashAreas.isEmpty()) {
                        flasherXml.flashAreas.put(chipType, flashAreas);
                    }
                }
            }
        }
        
        private List<ChipType> parseChipTypes(String chipTypesValue) {
            // Ids are split on commas only, and parseInt rejects surrounding spaces. An id with no
            // earlier ChipType element becomes a null entry.
            List<String> chipTypeIds = Arrays.asList(chipTypesValue.split(","));
            return chipTypeIds.stream()
                .map(id -> Integer.parseInt(id))
                .map(id -> flasherXml.chipTypes.get(id))
                .collect(Collectors.toList());
        }
        
        private Long parseLong(String value) {
            if (value == null || value.isEmpty()) {
                return null;
            }
            // A lowercase 0x prefix selects hex: "0x1000" and "4096" both give 4096, while an
            // uppercase 0X fails the decimal parse. Parsing is unsigned, so values above
            // Long.MAX_VALUE come back negative; for example, 0xFFFFFFFFFFFFFFFF gives -1.
            return value.startsWith("0x") ? Long.parseUnsignedLong(value.replace("0x", ""), 16) : Long.parseUnsignedLong(value);
        }
        
        private boolean parseBoolean(String value, boolean defaultValue) {
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            // Only "true", in any letter case, gives true; any other text, such as "yes", gives
            // false.
            return Boolean.parseBoolean(value);
        }
        
        private FlashInterface getFlashInterface(String id) {
            for (ChipType chipType : chipTypes) {
                // Chip types with no interfaces stored yet yield an empty list.
                for (FlashInterface flashInterface : flasherXml.getFlashInterfaces(chipType)) {
                    if (flashInterface.getId().equals(id)) {
                        return flashInterface;
                    }
                }
            }
            // Only interfaces declared earlier in the current block are found here, so an Area
            // must come after the FlashInterface it names.
            for (FlashInterface flashInterface : flashInterfaces) {
                if (flashInterface.getId().equals(id)) {
                    return flashInterface;
                }
            }
            // A missing flash_interface attribute also ends here, since no id equals null.
            return null;
        }
        
        private static SAXParser newSAXParser() {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // External entities are not needed for flasher.xml
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                return factory.newSAXParser();
            } catch (SAXException | ParserConfigurationException ex) {
                // Checked factory errors are rethrown unchecked because this method runs from a
                // static field initializer.
                throw new RuntimeException(ex);
            }
        }
    }
}
