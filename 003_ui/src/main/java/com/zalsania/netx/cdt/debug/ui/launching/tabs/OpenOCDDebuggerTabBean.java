/*
 * Holds the values edited on an OpenOCD debugger launch tab as a bean whose setters each store the
 * new value and then call the inherited firePropertyChange with a PROPERTY_ constant, the previous
 * value and the new one. Observers bound to the bean are told of each change under those names, so
 * the constants are the link between a field and whatever listens for it. Fields start at Java
 * defaults (null, false, 0) until a setter runs. No setter checks or limits its input.
 */
package com.zalsania.netx.cdt.debug.ui.launching.tabs;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.openocd.model.DebugAdapter;
import com.zalsania.netx.tools.openocd.model.TargetBoard;
import com.zalsania.netx.tools.openocd.model.TargetCPU;

class OpenOCDDebuggerTabBean extends ValidationBean
{
    /**
     * Each name equals the property implied by its accessor pair: getJtagSpeed and setJtagSpeed
     * give jtagSpeed. Keep the string and the accessors in step when renaming, since the string is
     * what goes into each change event.
     */
    public static final String PROPERTY_GDB_COMMAND              = "gdbCommand";
    public static final String PROPERTY_START_GDB_SERVER         = "startGdbServer";
    public static final String PROPERTY_TARGET_CPU               = "targetCPU";
    public static final String PROPERTY_TARGET_BOARD             = "targetBoard";
    public static final String PROPERTY_DEBUG_ADAPTER            = "debugAdapter";
    public static final String PROPERTY_JTAG_SPEED               = "jtagSpeed";
    public static final String PROPERTY_DEVICE_USB_PATH          = "deviceUsbPath";
    public static final String PROPERTY_DEVICE_USB_MODE          = "deviceUsbMode";
    public static final String PROPERTY_CONFIG_SCRIPT            = "configScript";
    public static final String PROPERTY_MODE                     = "mode";
    public static final String PROPERTY_ENABLE_LIVE_EXPRESSIONS  = "enableLiveExpressions";
    public static final String PROPERTY_REMOTE_TARGET_ADDRESS    = "remoteTargetAddress";
    public static final String PROPERTY_REMOTE_TARGET_PORT       = "remoteTargetPort";

    /**
     * Two choices held by the mode property. The field is null until setMode is called, so readers
     * must allow for that case.
     */
    public static enum Mode
    {
        RUN,
        ATTACH
    }

    // Tab bean values
    private String                               gdbCommand;
    private boolean                              startGdbServer;
    private TargetCPU                            targetCPU;
    private TargetBoard                          targetBoard;
    private DebugAdapter                         debugAdapter;
    /**
     * Stored as a plain int with no unit conversion or bounds. Zero is the value before
     * setJtagSpeed runs.
     */
    private int                                  jtagSpeed;
    private String                               deviceUsbPath;
    private String                               configScript;
    private Mode                                 mode;
    private boolean                              enableLiveExpressions;
    private String                               remoteTargetAddress;
    /**
     * Port kept as an int with no range check, so a value outside 0..65535 is stored and reported
     * as given.
     */
    private int                                  remoteTargetPort;

    public String getGdbCommand()
    {
        return gdbCommand;
    }

    /**
     * Reads the old value before overwriting the field; reversing these steps would report the new
     * value as both old and new.
     */
    public void setGdbCommand(String value)
    {
        String oldValue = this.gdbCommand;
        this.gdbCommand = value;
        firePropertyChange(PROPERTY_GDB_COMMAND, oldValue, value);
    }

    /**
     * Uses the get prefix rather than is for a boolean, which the JavaBeans naming rules also
     * accept as the read method for startGdbServer.
     */
    public boolean getStartGdbServer()
    {
        return startGdbServer;
    }

    public void setStartGdbServer(boolean value)
    {
        // Boxes the primitive old value into a Boolean before the field changes; the same pattern
        // with Integer is used for jtagSpeed and remoteTargetPort.
        Boolean oldValue = this.startGdbServer;
        this.startGdbServer = value;
        firePropertyChange(PROPERTY_START_GDB_SERVER, oldValue, value);
    }

    public TargetCPU getTargetCPU()
    {
        return targetCPU;
    }

    /**
     * Passes the model object as given, so null is stored and reported like any other value.
     */
    public void setTargetCPU(TargetCPU value)
    {
        TargetCPU oldValue = this.targetCPU;
        this.targetCPU = value;
        firePropertyChange(PROPERTY_TARGET_CPU, oldValue, value);
    }

    public TargetBoard getTargetBoard()
    {
        return targetBoard;
    }

    public void setTargetBoard(TargetBoard value)
    {
        TargetBoard oldValue = this.targetBoard;
        this.targetBoard = value;
        firePropertyChange(PROPERTY_TARGET_BOARD, oldValue, value);
    }

    public DebugAdapter getDebugAdapter()
    {
        return debugAdapter;
    }

    public void setDebugAdapter(DebugAdapter value)
    {
        DebugAdapter oldValue = this.debugAdapter;
        this.debugAdapter = value;
        firePropertyChange(PROPERTY_DEBUG_ADAPTER, oldValue, value);
    }

    public int getJtagSpeed()
    {
        return jtagSpeed;
    }

    public void setJtagSpeed(int value)
    {
        Integer oldValue = this.jtagSpeed;
        this.jtagSpeed = value;
        firePropertyChange(PROPERTY_JTAG_SPEED, oldValue, value);
    }

    public String getDeviceUsbPath()
    {
        return deviceUsbPath;
    }

    public void setDeviceUsbPath(String value)
    {
        String oldValue = this.deviceUsbPath;
        this.deviceUsbPath = value;
        firePropertyChange(PROPERTY_DEVICE_USB_PATH, oldValue, value);
    }

    public String getConfigScript()
    {
        return configScript;
    }

    public void setConfigScript(String value)
    {
        String oldValue = this.configScript;
        this.configScript = value;
        firePropertyChange(PROPERTY_CONFIG_SCRIPT, oldValue, value);
    }

    public Mode getMode()
    {
        return mode;
    }

    public void setMode(Mode value)
    {
        Mode oldValue = this.mode;
        this.mode = value;
        firePropertyChange(PROPERTY_MODE, oldValue, value);
    }

    public boolean getEnableLiveExpressions()
    {
        return enableLiveExpressions;
    }

    public void setEnableLiveExpressions(boolean value)
    {
        Boolean oldValue = this.enableLiveExpressions;
        this.enableLiveExpressions = value;
        firePropertyChange(PROPERTY_ENABLE_LIVE_EXPRESSIONS, oldValue, value);
    }

    public String getRemoteTargetAddress()
    {
        return remoteTargetAddress;
    }

    public void setRemoteTargetAddress(String value)
    {
        String oldValue = this.remoteTargetAddress;
        this.remoteTargetAddress = value;
        firePropertyChange(PROPERTY_REMOTE_TARGET_ADDRESS, oldValue, value);
    }

    public int getRemoteTargetPort()
    {
        return remoteTargetPort;
    }

    public void setRemoteTargetPort(int value)
    {
        Integer oldValue = this.remoteTargetPort;
        this.remoteTargetPort = value;
        firePropertyChange(PROPERTY_REMOTE_TARGET_PORT, oldValue, value);
    }
}
