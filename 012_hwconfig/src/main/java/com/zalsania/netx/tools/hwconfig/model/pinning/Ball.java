package com.zalsania.netx.tools.hwconfig.model.pinning;

/**
 * One ball of the BGA package; an id starting with "dummy_" marks a position without a ball.
 */
public class Ball {

    private String id;
    private String name;
    private String padType;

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

    public String getPadType() {
        return padType;
    }

    public void setPadType(String padType) {
        this.padType = padType;
    }

    @Override
    public String toString() {
        // Shown by its id, so a position without a ball shows its dummy_ id.
        return id;
    }
}
