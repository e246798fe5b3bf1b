/*
 * Binds a flash operation that names its input through the file attribute. Everything else it
 * carries comes from BaseFlashOperation.
 */
package com.zalsania.netx.tools.flasher.serialization;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Data operation element: writes a file at the offset.
 */
@XmlType(name = "Data")
@XmlAccessorType(XmlAccessType.NONE)
public class Data extends BaseFlashOperation {

    /**
     * Access type NONE maps only annotated members, so this field is mapped only because of this
     * annotation.
     */
    @XmlAttribute(name = "file")
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String value) {
        filePath = value;
    }
}
