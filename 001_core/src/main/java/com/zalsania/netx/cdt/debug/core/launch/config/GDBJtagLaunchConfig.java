/*
 * Wraps an Eclipse launch configuration of the CDT GDB hardware-debugging type with typed getters
 * and setters, each bound to one fixed attribute key. Getters read through getConfig() and supply
 * a default when the key is absent; setters write only through getConfigWorkingCopy(). Most keys
 * belong to the CDT gdbjtag plug-in namespace. Four extra keys in this plug-in's own namespace
 * hold the GDB server argument lists and the backend type, and getGDBServerConfig and
 * setGDBServerConfig convert them to and from one GDBServerConfig. A JTAG device can be stored
 * either by display name or by implementation class; a class is first translated to its name
 * through the registered device contributions.
 */
package com.zalsania.netx.cdt.debug.core.launch.config;

import com.zalsania.netx.cdt.debug.core.server.GDBServerConfig;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;

import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContributionFactory;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GDBJtagLaunchConfig extends CDTLaunchConfig {

    
    // additional attributes
    public static final String ATTR_OPEN_OCD_ARGS            = "com.zalsania.netx.cdt.debug.core.OPEN_OCD_ARGS";
    /**
     * These keys, together with ATTR_OPEN_OCD_ARGS above, are read and written together only by
     * getGDBServerConfig and setGDBServerConfig. Changing a key's text means configurations saved
     * under the old text are read as unset.
     */
    public static final String ATTR_GDB_SWITCH_ARGS          = "com.zalsania.netx.cdt.debug.core.GDB_SWITCH_ARGS";
    public static final String ATTR_JLINK_GDB_SERVER_ARGS    = "com.zalsania.netx.cdt.debug.core.JLINK_GDB_SERVER_ARGS";
    public static final String ATTR_GDB_BACKEND_SERVER_TYPE  = "com.zalsania.netx.cdt.debug.core.GDB_BACKEND_SERVER_TYPE";

    
    /**
     * The wrapped configuration goes to the CDTLaunchConfig constructor, and every accessor here
     * reaches it only through getConfig() or getConfigWorkingCopy().
     */
    public GDBJtagLaunchConfig(ILaunchConfiguration config) {
        super(config);
    }

    
    // wrapped attributes
    //  attributes of "cdt.debug.gdbjtag.launchConfigurationType"
    public List<String> getGdbExtraArguments() throws CoreException {
        // An absent key yields the immutable list from Collections.emptyList(), so in that case
        // adding to the result throws UnsupportedOperationException.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.gdbExtraArguments", Collections.<String>emptyList());
    }    
    
    public void setGdbExtraArguments(List<String> gdbExtraArgs) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.gdbExtraArguments", gdbExtraArgs);
    }
    
    public String getGdbServerProvider() throws CoreException {
        // Unlike the other string getters, an unset provider comes back as null rather than "", so
        // callers must check for null.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.gdbServerProvider", (String)null);
    }

    public void setGdbServerProvider(String gdbServerProvider) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.gdbServerProvider", gdbServerProvider);
    }
    
    public String getJtagDeviceName() throws CoreException {
        // Returns the stored display name, or "" when none is set. The static overload below
        // instead derives a name from a device class.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", ""); //$NON-NLS-1$
    }
    
    /**
     * Searches the contributions registered with GDBJtagDeviceContributionFactory for one whose
     * device class name equals the fully qualified name of jtagDeviceClass. It returns that
     * contribution's device name, and the first match ends the loop. For example, a class that no
     * contribution declares yields "", and setJtagDevice then stores that empty name.
     * jtagDeviceClass must be non-null, since getName() is called on it.
     */
    public static String getJtagDeviceName(Class<? extends IGDBJtagDevice> jtagDeviceClass) {
        String deviceName = ""; //$NON-NLS-1$
        
        GDBJtagDeviceContribution[] gdbJtagDeviceContribution = GDBJtagDeviceContributionFactory.getInstance().getGDBJtagDeviceContribution();
        for (GDBJtagDeviceContribution device : gdbJtagDeviceContribution) {
            // Matching compares class names as plain strings, so a contribution naming a subclass
            // or an interface of jtagDeviceClass does not match.
            if (jtagDeviceClass.getName().equals( device.getDeviceClassName() )) {
                deviceName = device.getDeviceName();
                break;
            }
        }
        
        return deviceName;
    }
    
    public void setJtagDeviceName(String jtagDeviceName) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", jtagDeviceName);
    }
    
    public void setJtagDevice(Class<? extends IGDBJtagDevice> jtagDeviceClass) {
        // The class is converted to its registered display name first, so the name is what gets
        // persisted, and getJtagDeviceName() later returns that name.
        setJtagDeviceName(getJtagDeviceName(jtagDeviceClass));
    }

    public boolean isRemoteTarget() throws CoreException {
        // Boolean flags in this class default to false when unset, so a configuration that never
        // stored the key behaves as if the option were off.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", false);
    }

    public void setRemoteTarget(boolean isRemoteTarget) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", isRemoteTarget);
    }

    public String getRemoteTargetAddress() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", ""); //$NON-NLS-1$
    }

    public void setRemoteTargetAddress(String hostNameOrIPAddress) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", hostNameOrIPAddress);
    }

    public int getRemoteTargetPort() throws CoreException {
        // An unset port reads as 0, and no range check is applied on reading or writing.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0);
    }

    public void setRemoteTargetPort(int portNumber) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", portNumber);
    }

    public boolean isResetEnabled() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.doReset", false);
    }

    public void setResetEnabled(boolean resetEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doReset", resetEnabled);
    }

    public int getDelayAfterReset() throws CoreException {
        // The delay is stored as a plain int. It defaults to 0 and gets no conversion or range
        // check here.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.delay", 0);
    }

    public void setDelayAfterReset(int delay) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.delay", delay);
    }

    public boolean isHaltEnabled() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.doHalt", false);
    }

    public void setHaltEnabled(boolean haltEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doHalt", haltEnabled);
    }

    public String getInitializationCommands() throws CoreException {
        // Stored and returned as a single string, "" when unset. No parsing happens in this class.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", ""); //$NON-NLS-1$
    }
        
    public void setInitializationCommands(String initializationCommands) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", initializationCommands);
    }
    
    public boolean isLoadImageEnabled() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", false);
    }
    
    public void setLoadImageEnabled(boolean loadImageEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", loadImageEnabled);
    }

    public boolean isLoadImageFromProjectBinaryEnabled() throws CoreException {
        // The project-binary and file flags for the image are independent keys, and nothing in
        // this class keeps them exclusive. Callers that set one should set the other, as
        // newGDBJtagLaunchConfig does.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage", false);
    }
    
    public void setLoadImageFromProjectBinaryEnabled(boolean loadImageFromProjectBinaryEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage", loadImageFromProjectBinaryEnabled);
    }
    
    public boolean isLoadImageFromFileEnabled() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForImage", false);
    }
    
    public void setLoadImageFromFileEnabled(boolean loadImageFromFileEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForImage", loadImageFromFileEnabled);
    }
    
    public String getImageFile() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName", ""); //$NON-NLS-1$
    }
    
    public void setImageFile(String imageFile) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName", imageFile);
    }

    public String getImageOffset() throws CoreException {
        // Offsets are kept as strings, not numbers, so nothing validates them when they are stored
        // or read.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", ""); //$NON-NLS-1$
    }
    
    public void setImageOffset(String imageOffset) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", imageOffset);
    }

    public boolean isLoadSymbolsEnabled() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", false);
    }

    public void setLoadSymbolsEnabled(boolean loadSymbolsEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", loadSymbolsEnabled);
    }

    public boolean isLoadSymbolsFromProjectBinaryEnabled() throws CoreException {
        // The symbol source flags work like the image flags: two separate keys, both false when
        // unset.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", false);
    }

    public void setLoadSymbolsFromProjectBinaryEnabled(boolean loadSymbolsFromProjectBinaryEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", loadSymbolsFromProjectBinaryEnabled);
    }

    public boolean isLoadSymbolsFromFileEnabled() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols", false);
    }

    public void setLoadSymbolsFromFileEnabled(boolean loadSymbolsFromFileEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols", loadSymbolsFromFileEnabled);
    }

    public String getSymbolsFile() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", ""); //$NON-NLS-1$
    }

    public void setSymbolsFile(String symbolsFile) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", symbolsFile);
    }
    
    public String getSymbolsOffset() throws CoreException {
        // Stored as text, with no numeric parsing, like the image offset.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", ""); //$NON-NLS-1$
    }
    
    public void setSymbolsOffset(String symbolsOffset) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", symbolsOffset);
    }

    public boolean isInitProgramCounterEnabled() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", false);
    }
    
    public void setInitProgramCounterEnabled(boolean initProgramCounterEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", initProgramCounterEnabled);
    }

    public String getProgramCounter() throws CoreException {
        // The program counter value is stored as text and is "" when unset, whether or not
        // setPcRegister is enabled.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.pcRegister", ""); //$NON-NLS-1$
    }
    
    public void setProgramCounter(String programCounter) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.pcRegister", programCounter);
    }

    public String getInitRegistersCommands() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.initRegisters", ""); //$NON-NLS-1$
    }
    
    public void setInitRegistersCommands(String initRegisters) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initRegisters", initRegisters);    
    }

    /**
     * These four overrides map the inherited stop-at accessors onto the gdbjtag keys setStopAt and
     * stopAt. Code holding a CDTLaunchConfig reference therefore reads and writes those keys when
     * the object is a GDBJtagLaunchConfig.
     */
    @Override
    public boolean isStopAtEnabled() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", false);
    }

    @Override
    public void setStopAtEnabled(boolean stopAtEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", stopAtEnabled);        
    }
    
    @Override
    public String getStopAtSymbol() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", ""); //$NON-NLS-1$
    }
    
    @Override
    public void setStopAtSymbol(String stopAtSymbol) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", stopAtSymbol);        
    }    
    
    public boolean isResumeEnabled() throws CoreException {
        // Resume defaults to false when unset, like the other flags.
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", false);
    }

    public void setResumeEnabled(boolean resumeEnabled) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", resumeEnabled);        
    }

    public String getRunCommands() throws CoreException {
        return getConfig().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.runCommands", ""); //$NON-NLS-1$
    }
    
    public void setRunCommands(String runCommands) {
        getConfigWorkingCopy().setAttribute("org.eclipse.cdt.debug.gdbjtag.core.runCommands", runCommands);
    }

    
    // additional attributes
    public GDBServerConfig getGDBServerConfig() throws CoreException {
        // Each argument list defaults to null, not to an empty list, when its key is absent, and
        // that null is passed straight into the GDBServerConfig.
        List<String> openOcdArgs = getConfig().getAttribute(ATTR_OPEN_OCD_ARGS, (List<String>)null);
        List<String> gdbSwitchArgs = getConfig().getAttribute(ATTR_GDB_SWITCH_ARGS, (List<String>)null);
        List<String> jlinkGdbServerArgs = getConfig().getAttribute(ATTR_JLINK_GDB_SERVER_ARGS, (List<String>)null);
        // The backend is stored by enum constant name and defaults to the name of OpenOCD when
        // unset. valueOf throws IllegalArgumentException if the stored text is not the name of a
        // GdbBackend constant.
        DebugSettings.GdbBackend gdbBackend = DebugSettings.GdbBackend.valueOf(getConfig().getAttribute(ATTR_GDB_BACKEND_SERVER_TYPE, DebugSettings.GdbBackend.OpenOCD.name()));
        
        // A new object is built on each call, so changes made to it reach the configuration only
        // through setGDBServerConfig.
        GDBServerConfig gdbServerConfig = new GDBServerConfig();
        gdbServerConfig.setGdbBackend(gdbBackend);
        gdbServerConfig.setOpenOcdArgs(openOcdArgs);
        gdbServerConfig.setGdbSwitchArgs(gdbSwitchArgs);
        gdbServerConfig.setJlinkArgs(jlinkGdbServerArgs);
        
        return gdbServerConfig;
    }
    
    public void setGDBServerConfig(GDBServerConfig gdbServerConfig) {
        // All four keys are written on every call. Passing a null list to setAttribute undefines
        // that key, so a null argument list reads back as null.
        getConfigWorkingCopy().setAttribute(ATTR_OPEN_OCD_ARGS, gdbServerConfig.getOpenOcdArgs());
        getConfigWorkingCopy().setAttribute(ATTR_GDB_SWITCH_ARGS, gdbServerConfig.getGdbSwitchArgs());
        getConfigWorkingCopy().setAttribute(ATTR_JLINK_GDB_SERVER_ARGS, gdbServerConfig.getJlinkArgs());
        // The backend must be non-null, because name() is called on it. Writing name() here pairs
        // with the valueOf lookup in getGDBServerConfig.
        getConfigWorkingCopy().setAttribute(ATTR_GDB_BACKEND_SERVER_TYPE, gdbServerConfig.getGdbBackend().name());
    }
}
