/*
 * Lists optional flasher features, each carrying its own name string.
 */
package com.zalsania.netx.tools.flasher.model;

public enum FlasherFeature {
    NONE("NONE"),
    WFP("WFP");

    private String name;

    FlasherFeature(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
