/*
 * Peripheral, with its nested Config, Verbatim and Param types, is the JAXB-bound form of one
 * peripheral element: unmarshalling fills only the annotated fields. Wrapped lists such as
 * signals, parameters and configurations come from child elements like
 * <signals><signal/></signals>. Their getters return an empty list when the wrapper element was
 * absent. Config keeps any child element it does not map as raw DOM Elements, and Verbatim keeps
 * all of its children that way.
 */
package com.zalsania.netx.tools.hwconfig.model.peripherals;

import com.zalsania.netx.tools.hwconfig.model.ConfigReleasedStatus;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlID;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * With access type NONE only annotated fields are bound, so the getters and the setter play no
 * part in the XML mapping.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Peripheral {

    /**
     * JAXB treats XmlID values as unique across the whole unmarshalled document, so this id must
     * not equal any other XmlID value in the same file, such as a pin, ball or MMIO signal id.
     */
    @XmlID
    @XmlAttribute
    private String id;

    @XmlAttribute
    private String name;

    @XmlAttribute(name = "help")
    private String helpFile;

    /**
     * These fields are public, but they bind only because they carry annotations.
     */
    @XmlAttribute(name = "protection_keyword")
    public String protectionKeyword;

    @XmlAttribute(name = "protection_message")
    public String protectionMessage;

    /**
     * When the signals wrapper element is missing, this field stays null, which is why
     * getPeripheralSignals guards against null.
     */
    @XmlElementWrapper(name = "signals")
    @XmlElement(name = "signal")
    private LinkedList<PeripheralSignal> peripheralSignal;

    @XmlElementWrapper(name = "parameters")
    @XmlElement(name = "param")
    private LinkedList<Param> parameters;

    @XmlElementWrapper(name = "configurations")
    @XmlElement(name = "config")
    private LinkedList<Config> configurations;

    /**
     * Get id of this peripheral.
     *
     * @return The id of the peripheral.
     */
    public String getId() {
        return id;
    }

    /**
     * Get name of this peripheral.
     *
     * @return The name of the peripheral.
     */
    public String getName() {
        return name;
    }

    /**
     * Get help file of this peripheral.
     *
     * @return The help file of the peripheral.
     */
    public String getHelpFile() {
        return helpFile;
    }

    public String getProtectionKeyword() {
        return protectionKeyword;
    }

    public String getProtectionMessage() {
        return protectionMessage;
    }

    /**
     * Get all peripheral signals that relate to this peripheral.
     *
     * @return List with periphral signals.
     */
    public List<PeripheralSignal> getPeripheralSignals() {
        // The live list is returned, so changes made by a caller change the model.
        if (peripheralSignal == null) {
            return Collections.emptyList();
        }
        return peripheralSignal;
    }

    public List<Param> getParameters() {
        if (parameters == null) {
            return Collections.emptyList();
        }
        return parameters;
    }


    public List<Config> getConfigurations() {
        if (configurations == null) {
            return Collections.emptyList();
        }
        return configurations;
    }

    /**
     * When no configurations were read, getConfigurations returns an immutable empty list, so
     * adding to it throws UnsupportedOperationException; use this setter to put a mutable list in
     * place first.
     */
    public void setConfigurations(LinkedList<Config> configurations) {
        this.configurations = configurations;
    }

    @XmlAccessorType(XmlAccessType.NONE)
    public static class Config {

        @XmlAttribute
        private String id;

        @XmlAttribute
        private String name;

        @XmlAttribute(name = "status")
        private ConfigReleasedStatus releasedStatus;

        @XmlElementWrapper(name = "signals")
        @XmlElement(name = "signal")
        private LinkedList<PeripheralSignal> peripheralSignals;

        /**
         * Collects, as DOM Elements, every child element of config that no other field maps.
         */
        @XmlAnyElement
        private Element[] unknownElements;

        @XmlElementWrapper(name = "parameters")
        @XmlElement(name = "param")
        private LinkedList<Param> parameters;

        @XmlElement
        private Verbatim verbatim;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ConfigReleasedStatus getReleasedStatus() {
            return releasedStatus;
        }

        public List<PeripheralSignal> getPeripheralSignals() {
            if (peripheralSignals == null) {
                return Collections.emptyList();
            }
            return peripheralSignals;
        }

        /**
         * Unlike the list getters, this stores the empty array in the field, so later calls return
         * that same instance.
         */
        public Element[] getUnknownElements() {
            if (unknownElements == null) {
                unknownElements = new Element[0];
            }
            return unknownElements;
        }

        public List<Param> getParameters() {
            if (parameters == null) {
                return Collections.emptyList();
            }
            return parameters;
        }


        public Verbatim getVerbatim() {
            return verbatim;
        }
    }


    @XmlAccessorType(XmlAccessType.NONE)
    static class Verbatim {

        /**
         * Every child element of verbatim is kept as a DOM Element; getElements returns null when
         * verbatim had no child elements.
         */
        @XmlAnyElement
        private Element[] elements;

        public Element[] getElements() {
            return elements;
        }
    }


    @XmlAccessorType(XmlAccessType.NONE)
    static class Param {

        @XmlAttribute
        private String id;

        @XmlAttribute
        private String name;

        @XmlAttribute
        private String type;

        @XmlAttribute
        private String value;

        /**
         * The Boolean and Integer wrapper types let an absent attribute read as null rather than
         * false or 0.
         */
        @XmlAttribute(name = "read_only")
        private Boolean readOnly;

        @XmlAttribute(name = "max_length")
        public Integer maxLength;

        @XmlElement(name = "enum_value")
        private List<ParamEnumValue> enumValues;

        /**
         * This class has no XmlAccessorType, so the default access type applies; its public
         * annotated fields are bound.
         */
        static class ParamEnumValue {
            @XmlAttribute
            public String value;
            @XmlAttribute
            public String name;
            @XmlAttribute(name = "protection_keyword")
            public String protectionKeyword;
            @XmlAttribute(name = "protection_message")
            public String protectionMessage;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public Boolean getReadOnly() {
            return readOnly;
        }

        public Integer getMaxLength() {
            return maxLength;
        }

        /**
         * Unlike the other list getters here, this one returns null when the param has no
         * enum_value children.
         */
        public List<ParamEnumValue> getEnumValues() {
            return enumValues;
        }
    }
}
