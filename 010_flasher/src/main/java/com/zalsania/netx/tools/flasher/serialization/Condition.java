/*
 * Maps the four attributes of one Condition element to string fields without parsing them, so
 * splitting test_value and checking the test type are left to the code that reads this object.
 */
package com.zalsania.netx.tools.flasher.serialization;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import org.eclipse.persistence.oxm.annotations.XmlLocation;
import org.xml.sax.Locator;

/**
 * Condition element: a named variable, its default and (test type "list") its comma separated
 * possible values.
 */
@XmlType(name = "Condition")
@XmlAccessorType(XmlAccessType.NONE)
public class Condition {

    @XmlAttribute(name = "name")
    private String name;

    /**
     * The field is called defaultValue because default is a reserved word in Java; the XML name
     * stays "default".
     */
    @XmlAttribute(name = "default")
    private String defaultValue;

    @XmlAttribute(name = "test")
    private String testType;

    @XmlAttribute(name = "test_value")
    private String testValue;

    /**
     * The unmarshaller sets this to the place where the element was parsed; unlike the attributes,
     * it has no setter.
     */
    @XmlLocation
    private Locator location;

    public Locator getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String value) {
        testType = value;
    }

    public String getTestValue() {
        return testValue;
    }

    public void setTestValue(String value) {
        testValue = value;
    }
}
