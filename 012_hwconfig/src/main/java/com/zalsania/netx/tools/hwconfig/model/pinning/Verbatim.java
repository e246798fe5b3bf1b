/*
 * Wraps an array of DOM elements, keeping and returning the same array passed in.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import org.w3c.dom.Element;

public class Verbatim {
    
    private Element[] elements;
    
    public Verbatim(Element[] elements) {
        this.elements = elements;
    }
    
    public Element[] getElements() {
        return elements;
    }
}
