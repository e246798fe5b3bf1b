/*
 * Describes a device reached through a J-Link probe: the target interface, how the probe is
 * connected (with serial number and TCP/IP address fields), and the speed setting with its numeric
 * speed. All fields are final and set in the constructor. equals and hashCode add these fields to
 * the superclass comparison, so two instances match only when the superclass fields and all six
 * fields agree.
 */
package com.zalsania.netx.tools.flasher.model;

import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

import java.util.Objects;

public class JLinkDeviceInterface extends DeviceInterface {

    private final JLinkTargetConnection targetConnection;
    private final String targetConnectionSn;
    private final String targetConnectionTcpIp;
    private final JLinkTargetInterface targetInterface;
    private final JLinkTargetSpeedSetting targetSpeedSetting;
    private final int targetSpeed;

    public JLinkDeviceInterface(String deviceName, JLinkTargetInterface targetInterface,
            JLinkTargetConnection targetConnection, String targetConnectionSn, String targetConnectionTcpIp,
            JLinkTargetSpeedSetting targetSpeedSetting, int targetSpeed) {
        // The superclass receives the enum constant name of the target interface; a null
        // targetInterface throws NullPointerException here.
        super(deviceName, targetInterface.name());
        this.targetConnection = targetConnection;
        this.targetConnectionSn = targetConnectionSn;
        this.targetConnectionTcpIp = targetConnectionTcpIp;
        this.targetInterface = targetInterface;
        this.targetSpeedSetting = targetSpeedSetting;
        this.targetSpeed = targetSpeed;
    }

    public JLinkTargetConnection getTargetConnection() {
        return targetConnection;
    }

    public String getTargetConnectionSn() {
        return targetConnectionSn;
    }

    public String getTargetConnectionTcpIp() {
        return targetConnectionTcpIp;
    }

    public JLinkTargetSpeedSetting getTargetSpeedSetting() {
        return targetSpeedSetting;
    }

    public int getTargetSpeed() {
        return targetSpeed;
    }

    public JLinkTargetInterface getTargetInterface() {
        return targetInterface;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Uses every field that equals compares, so equal objects produce the same hash.
        result = prime * result + Objects.hash(targetConnection, targetConnectionSn, targetConnectionTcpIp,
                targetInterface, targetSpeed, targetSpeedSetting);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires the exact same class, so a subclass instance is never equal, even with
        // identical fields.
        if (getClass() != obj.getClass())
            return false;
        JLinkDeviceInterface other = (JLinkDeviceInterface) obj;
        // Enums and the int speed are compared directly, and the two strings through
        // Objects.equals, so two nulls count as equal.
        if (!(targetConnection == other.targetConnection
                && Objects.equals(targetConnectionSn, other.targetConnectionSn)
                && Objects.equals(targetConnectionTcpIp, other.targetConnectionTcpIp)
                && targetInterface == other.targetInterface && targetSpeed == other.targetSpeed
                && targetSpeedSetting == other.targetSpeedSetting)) {
            return false;
        }
        return true;
    }
}
