/*
 * Binds one signal element through JAXB: XmlAccessType.NONE binds only the annotated fields, all
 * of them as attributes. XmlID lets other elements refer to a signal by its id. A missing mux
 * attribute leaves mux null, which keeps the signal out of its pin's mux-sorted options.
 */
package com.zalsania.netx.tools.hwconfig.model.peripherals;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;

@XmlAccessorType(XmlAccessType.NONE)
class Signal {

  @XmlID
  @XmlAttribute
  private String id;

  public String getId() {
    return id;
  }

  @XmlAttribute
  private String name;

  public String getName() {
    return name;
  }
  
  /**
   * The pin attribute holds a pin id, which is matched against the mapped pins when the model is
   * built.
   */
  @XmlAttribute(name = "pin")
  private String pinId;

  public String getPinId() {
    return pinId;
  }

  @XmlAttribute
  private Integer mux;

  public Integer getMux() {
    return mux;
  }
  
  @XmlAttribute(name = "drive_strength")
  private String driveStrength;

  public String getDriveStrength() {
    return driveStrength;
  }
  
  @XmlAttribute(name = "internal_resistor")
  private String internalResistor;

  public String getInternalResistor() {
    return internalResistor;
  }
  
}
