/*
 * Maps the Erase element inside a Flash; with NONE access only annotated members are bound.
 */
package com.zalsania.netx.tools.flasher.serialization;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Erase")
@XmlAccessorType(XmlAccessType.NONE)
public class Erase extends BaseFlashOperation {
}
