/*
 * Holds one configuration: its id and name, release status, a map from pin to assignment, named
 * parameters and raw DOM elements. The maps are LinkedHashMaps, so they iterate in the order their
 * entries were put in by whoever filled them. The map getters expose them read-only and never
 * return null, and toString yields only the id.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import com.zalsania.netx.tools.hwconfig.model.ConfigReleasedStatus;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class Configuration {
    
    private String id;
    private String name;
    private ConfigReleasedStatus releasedStatus;
    
    private LinkedHashMap<Pin, PinAssignment> pinAssignment;
    private Element[] unknownElements;
    private LinkedHashMap<String, Parameter> parameters;
    
    private Verbatim verbatim;
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public ConfigReleasedStatus getReleasedStatus() {
        return releasedStatus;
    }
    
    public void setReleasedStatus(ConfigReleasedStatus releasedStatus) {
        this.releasedStatus = releasedStatus;
    }
    
    /**
     * A missing status counts as released; only a status set to something other than RELEASED
     * gives false.
     */
    public boolean isReleased() {
        if (releasedStatus == null || releasedStatus == ConfigReleasedStatus.RELEASED) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * An unmodifiable view, not a copy: later changes to the map passed to the setter show through
     * here, in its insertion order.
     */
    public Map<Pin, PinAssignment> getPinAssignment() {
        if (pinAssignment == null) {
            return Collections.emptyMap();
        }
        
        return Collections.unmodifiableMap(pinAssignment);
    }
    
    public void setPinAssignment(LinkedHashMap<Pin, PinAssignment> pinAssignment) {
        this.pinAssignment = pinAssignment;
    }
    
    public Element[] getUnknownElements() {
        return unknownElements;
    }
    
    public void setUnknownElements(Element[] unknownElements) {
        this.unknownElements = unknownElements;
    }
    
    /**
     * Same contract as getPinAssignment: an empty map when unset, otherwise a read-only view.
     */
    public Map<String, Parameter> getParameters() {
        if (parameters == null) {
            return Collections.emptyMap();
        }
        
        return Collections.unmodifiableMap(parameters);
    }
    
    public void setParameters(LinkedHashMap<String, Parameter> parameters) {
        this.parameters = parameters;
    }
    
    public Verbatim getVerbatim() {
        return verbatim;
    }
    
    public void setVerbatim(Verbatim verbatim) {
        this.verbatim = verbatim;
    }
    
    @Override
    public String toString() {
        return id;
    }
}
