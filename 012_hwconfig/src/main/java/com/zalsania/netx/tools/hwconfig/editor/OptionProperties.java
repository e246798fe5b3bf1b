/*
 * Holds the settings of one assigned option and gives them value semantics. equals compares the
 * configuration, pin map and parameters with Objects.equals and hands the DOM element arrays to
 * equalElements. hashCode covers the same fields, except that the elements contribute only their
 * count, so it stays consistent with the content-based element comparison.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import com.zalsania.netx.tools.hwconfig.model.pinning.Configuration;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;

import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * The settings of one assigned option: chosen configuration, its unknown elements, the per-pin
 * configuration and the parameter values. Compared by value, unknown elements by their content.
 */
public class OptionProperties {

    private Configuration configuration;
    private Element[] unknownElements;
    private Map<Pin, PinConfig> pinConfig;
    private Map<String, String> parameters;

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public Element[] getUnknownElements() {
        return unknownElements;
    }

    public void setUnknownElements(Element[] unknownElements) {
        this.unknownElements = unknownElements;
    }

    public Map<Pin, PinConfig> getPinConfig() {
        return pinConfig;
    }

    public void setPinConfig(Map<Pin, PinConfig> pinConfig) {
        this.pinConfig = pinConfig;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals a base instance and
        // equals stays symmetric.
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        OptionProperties other = (OptionProperties) obj;
        return Objects.equals(configuration, other.configuration)
                && equalElements(unknownElements, other.unknownElements)
                && Objects.equals(pinConfig, other.pinConfig)
                && Objects.equals(parameters, other.parameters);
    }

    @Override
    public int hashCode() {
        // Elements enter only by count, because DOM nodes are compared by content but not hashed
        // by content, so hashing the array itself could give equal objects different hashes. Equal
        // objects always have the same length, or both null arrays hash as 0; a null array and an
        // empty one hash alike but are still unequal.
        return Objects.hash(configuration, unknownElements == null ? 0 : unknownElements.length, pinConfig, parameters);
    }

    /**
     * Null equals only null; otherwise the arrays must have the same length and each pair at the
     * same index must be isEqualNode. Order counts: [a, b] against [b, a] is false unless a and b
     * are themselves equal nodes.
     */
    private static boolean equalElements(Element[] a, Element[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!a[i].isEqualNode(b[i])) {
                return false;
            }
        }
        return true;
    }
}
