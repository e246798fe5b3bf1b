/*
 * Holds the size, offset and condition attributes as the raw strings found in the XML, plus where
 * the element was read. XmlTransient keeps this class out of the schema, so the attributes appear
 * on each subclass element, and NONE access maps only the annotated fields.
 */
package com.zalsania.netx.tools.flasher.serialization;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.oxm.annotations.XmlLocation;
import org.xml.sax.Locator;

/**
 * Attributes shared by the Data and Erase elements of a Flash element.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.NONE)
public abstract class BaseFlashOperation {

    @XmlAttribute(name = "size")
    private String size;

    @XmlAttribute(name = "offset")
    private String offset;

    @XmlAttribute(name = "condition")
    private String condition;

    /**
     * The EclipseLink unmarshaller fills this in with the SAX locator of the element, so positions
     * in the source file stay available; there is no setter.
     */
    @XmlLocation
    private Locator location;

    public Locator getLocation() {
        return location;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String value) {
        size = value;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String value) {
        offset = value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String value) {
        condition = value;
    }
}
