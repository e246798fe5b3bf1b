package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.Collections;
import java.util.List;

/**
 * A multiplexed pin on a ball of the package, with its pad defaults and the names of the signals it
 * can carry in mux order. Compared by identity: the mapper creates one instance per pin id.
 */
public class Pin {

    private String id;
    private Ball ball;
    private DriveStrength driveStrength;
    private InternalResistor internalResistor;
    /**
     * Index is the mux position, e.g. MMIO2 then SPI_CLK for pin MMIO2.
     */
    private List<String> options;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Ball getBall() {
        return ball;
    }

    public void setBall(Ball ball) {
        this.ball = ball;
    }

    public DriveStrength getDriveStrength() {
        return driveStrength;
    }

    public void setDriveStrength(DriveStrength driveStrength) {
        this.driveStrength = driveStrength;
    }

    public InternalResistor getInternalResistor() {
        return internalResistor;
    }

    public void setInternalResistor(InternalResistor internalResistor) {
        this.internalResistor = internalResistor;
    }

    public List<String> getOptions() {
        // The empty list is immutable; callers that add options must use setOptions.
        if (options == null) {
            return Collections.emptyList();
        }

        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    /**
     * No equals override, so pins compare by identity.
     */
    @Override
    public String toString() {
        return id;
    }
}
