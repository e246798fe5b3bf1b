/*
 * JAXB mapping for one Target element, binding the netx attribute and its child Flash elements. It
 * also records the element's source location when read by the EclipseLink unmarshaller.
 */
package com.zalsania.netx.tools.flasher.serialization;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.persistence.oxm.annotations.XmlLocation;
import org.xml.sax.Locator;

@XmlType(name = "Target")
@XmlAccessorType(XmlAccessType.NONE)
public class Target {

    /**
     * Holds the target name as written in the file.
     */
    @XmlAttribute(name = "netx")
    private String netXType;

    @XmlElement(name = "Flash")
    private List<Flash> flashInterfaces;

    /**
     * Null unless this object came from unmarshaling.
     */
    @XmlLocation
    private Locator location;

    public Locator getLocation() {
        return location;
    }

    public String getNetXType() {
        return netXType;
    }

    public void setNetXType(String value) {
        netXType = value;
    }

    /**
     * Created lazily, so a Target with no Flash children yields an empty list.
     */
    public List<Flash> getFlashInterfaces() {
        if (flashInterfaces == null) {
            flashInterfaces = new LinkedList<>();
        }

        return flashInterfaces;
    }
}
