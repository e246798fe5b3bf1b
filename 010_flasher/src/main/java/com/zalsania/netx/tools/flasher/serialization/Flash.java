/*
 * JAXB mapping for one Flash element of a Target. The bus, unit and chip_select attributes map to
 * fields. The child elements Data and Erase are read into a single ordered list of
 * BaseFlashOperation. The XmlLocation locator records where the element sat in the source
 * document.
 */
package com.zalsania.netx.tools.flasher.serialization;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.persistence.oxm.annotations.XmlLocation;
import org.xml.sax.Locator;

@XmlType(name = "Flash")
@XmlAccessorType(XmlAccessType.NONE)
public class Flash {

    @XmlAttribute(name = "bus")
    private String bus;

    @XmlAttribute(name = "unit")
    private int unit;

    @XmlAttribute(name = "chip_select")
    private int chipSelect;

    /**
     * Each child is matched by element name, so Data and Erase entries keep their document order
     * in one list.
     */
    @XmlElements({
            @XmlElement(name = "Data", type = Data.class),
            @XmlElement(name = "Erase", type = Erase.class)
    })
    private List<BaseFlashOperation> flashOperations;

    /**
     * Filled in by the EclipseLink unmarshaller; it stays null on objects built in code.
     */
    @XmlLocation
    private Locator location;

    public Locator getLocation() {
        return location;
    }

    public String getBus() {
        return bus;
    }

    public void setBus(String value) {
        bus = value;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int value) {
        unit = value;
    }

    public int getChipSelect() {
        return chipSelect;
    }

    public void setChipSelect(int value) {
        chipSelect = value;
    }

    /**
     * Created lazily, so callers get an empty list instead of null when the element had no
     * operations.
     */
    public List<BaseFlashOperation> getFlashOperations() {
        if (flashOperations == null) {
            flashOperations = new LinkedList<>();
        }

        return flashOperations;
    }
}
