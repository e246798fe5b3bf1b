/*
 * JAXB mapping for the FlasherPackage root element. It binds the version and has_subdirs
 * attributes, the Condition elements nested inside a Conditions wrapper, and the Target elements
 * that appear directly under the root. NONE access binds only annotated fields. The list getters
 * create empty lists on first use, so callers can add to them while building a package for saving.
 */
package com.zalsania.netx.tools.flasher.serialization;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Root element of the control file.
 */
@XmlType(name = "FlasherPackage")
@XmlRootElement(name = "FlasherPackage")
@XmlAccessorType(XmlAccessType.NONE)
public class FlasherPackage {

    @XmlAttribute(name = "version")
    private String version;

    /**
     * Converted through JaxbBooleanAdapter. The field defaults to false, so a package built in
     * code without a setter call still writes a value.
     */
    @XmlAttribute(name = "has_subdirs")
    @XmlJavaTypeAdapter(JaxbBooleanAdapter.class)
    private Boolean hasSubDirectories = false;

    /**
     * Written as a Conditions element that wraps each Condition.
     */
    @XmlElementWrapper(name = "Conditions")
    @XmlElement(name = "Condition")
    private List<Condition> conditions;

    @XmlElement(name = "Target")
    private List<Target> targets;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        version = value;
    }

    public boolean getHasSubDirectories() {
        return hasSubDirectories;
    }

    public void setHasSubDirectories(Boolean hasSubDirectories) {
        this.hasSubDirectories = hasSubDirectories;
    }

    /**
     * The lazily created list is what JAXB writes on save, so entries added here are marshaled.
     */
    public List<Condition> getConditions() {
        if (conditions == null) {
            conditions = new LinkedList<>();
        }

        return conditions;
    }

    public List<Target> getTargets() {
        if (targets == null) {
            targets = new LinkedList<>();
        }

        return targets;
    }
}
