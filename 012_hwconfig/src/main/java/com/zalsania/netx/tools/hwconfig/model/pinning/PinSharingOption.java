/*
 * Represents a selectable pin-sharing option with its name, help file, protection settings, pin
 * assignments, parameters and configurations keyed by string, plus an optional link to another
 * option. Identity is the id alone: equals and hashCode compare only id, so hash sets such as
 * those in Pinning treat options with the same id as one. The map getters return read-only views
 * of the stored LinkedHashMaps, or empty maps when unset.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PinSharingOption {

    private String id;
    private String name;
    private String helpFile;
    private String protectionKeyword;
    private String protectionMessage;

    private LinkedHashMap<Pin, PinAssignment> pinAssignment;
    private LinkedHashMap<String, Parameter> parameters;
    private LinkedHashMap<String, Configuration> configurations;
    private PinSharingOption derivedFrom;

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

    public String getHelpFile() {
        return helpFile;
    }

    public void setHelpFile(String helpFile) {
        this.helpFile = helpFile;
    }

    public String getProtectionKeyword() {
        return protectionKeyword;
    }

    public void setProtectionKeyword(String protectionKeyword) {
        this.protectionKeyword = protectionKeyword;
    }

    public String getProtectionMessage() {
        return protectionMessage;
    }

    public void setProtectionMessage(String protectionMessage) {
        this.protectionMessage = protectionMessage;
    }

    public Map<Pin, PinAssignment> getPinAssignment() {
        if (pinAssignment == null) {
            return Collections.emptyMap();
        }

        return Collections.unmodifiableMap(pinAssignment);
    }

    public void setPinAssignment(LinkedHashMap<Pin, PinAssignment> pinAssignment) {
        this.pinAssignment = pinAssignment;
    }

    public Map<String, Parameter> getParameters() {
        if (parameters == null) {
            return Collections.emptyMap();
        }

        return Collections.unmodifiableMap(parameters);
    }

    public void setParameters(LinkedHashMap<String, Parameter> parameters) {
        this.parameters = parameters;
    }

    public Map<String, Configuration> getConfigurations() {
        if (configurations == null) {
            return Collections.emptyMap();
        }

        return Collections.unmodifiableMap(configurations);
    }

    public void setConfigurations(LinkedHashMap<String, Configuration> configurations) {
        this.configurations = configurations;
    }

    public PinSharingOption getDerivedFrom() {
        return derivedFrom;
    }

    public void setDerivedFrom(PinSharingOption derivedFrom) {
        this.derivedFrom = derivedFrom;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        // Requires the exact same class, so a subclass instance never equals a base instance even
        // when the ids match.
        if (!(obj.getClass().equals(getClass()))) return false;

        PinSharingOption other = (PinSharingOption)obj;

        // id must be non-null here and in hashCode or a NullPointerException follows; it must also
        // stay unchanged while the option is in a hash set, or lookups stop finding it.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean isProtected() {
        // Any non-null keyword, an empty one included, marks the option protected.
        if (protectionKeyword != null) {
            return true;
        }
        else {
            return false;
        }
    }
}
