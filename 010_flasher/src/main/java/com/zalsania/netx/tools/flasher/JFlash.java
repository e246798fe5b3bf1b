/*
 * Drives a J-Link probe to read, write, verify and erase target flash by building lists of J-Link
 * command strings and handing them to an IJLinkRunner taken from JLinkPlugin. Chip types and
 * devices come from a FlasherModel loaded from the XML file given to the constructor. Device
 * detection sends nothing to the probe; it maps the interface's J-Link device name to a chip type
 * id through a fixed table. Each flash operation starts with the same connection prelude from
 * createTargetConnectionParams, so the DeviceInterface passed in must be a JLinkDeviceInterface,
 * and runner failures are rethrown as FlasherException carrying the command, exit value and J-Link
 * output.
 */
package com.zalsania.netx.tools.flasher;

import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintService;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashDevice;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.FlasherModel;
import com.zalsania.netx.tools.flasher.model.JLinkDeviceInterface;
import com.zalsania.netx.tools.jlink.IJLinkRunner;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.JLinkRunnerException;
import com.zalsania.netx.tools.jlink.enums.JLinkZalsaniaDevice;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class JFlash implements IFlasher {


    /**
     * Lookup from the J-Link device enum to the chip type id that FlasherModel understands.
     * NETX90_APP and NETX90_COM both map to 14, so either core resolves to the same chip type. The
     * static block fills it once, and the rest of the class only reads it.
     */
    private static final Map<JLinkZalsaniaDevice, Integer> DEVICE_INTERFACE_TO_CHIP_TYPE_MAP = new EnumMap<>(JLinkZalsaniaDevice.class);


    // Maps J-Link device names to flasher chip type ids
    static {
        DEVICE_INTERFACE_TO_CHIP_TYPE_MAP.put(JLinkZalsaniaDevice.NETX50, 3);
        DEVICE_INTERFACE_TO_CHIP_TYPE_MAP.put(JLinkZalsaniaDevice.NETX90_APP, 14);
        DEVICE_INTERFACE_TO_CHIP_TYPE_MAP.put(JLinkZalsaniaDevice.NETX90_COM, 14);
        DEVICE_INTERFACE_TO_CHIP_TYPE_MAP.put(JLinkZalsaniaDevice.NETX100, 2);
        DEVICE_INTERFACE_TO_CHIP_TYPE_MAP.put(JLinkZalsaniaDevice.NETX500, 1);
    }


    /**
     * Each operation runs through this runner, and the print service, console and color patterns
     * are all taken from or forwarded to it. Settings made through the setters below therefore
     * apply to every later operation of this instance.
     */
    private final IJLinkRunner jlinkRunner;
    private final FlasherModel flasherModel;

    /**
     * Each JFlash gets its own runner from the plugin, so console and print-service settings are
     * not shared between instances.
     */
    public JFlash(final File flasherXmlFile) {
        this.flasherModel = FlasherModel.load(flasherXmlFile);
        this.jlinkRunner = JLinkPlugin.getDefault().newJLinkRunner();
    }


    @Override
    public FlasherVendor getFlasherVendor() {
        return FlasherVendor.SEGGER;
    }

    public void setCommandPrintService(ICommandPrintService printService) {
        this.jlinkRunner.setCommandPrintService(printService);
    }

    public Pattern[] getErrorColorPattern() {
        return this.jlinkRunner.getErrorColorPattern();
    }

    public Pattern[] getInfoColorPattern() {
        return this.jlinkRunner.getInfoColorPattern();
    }

    @Override
    public String getVersion() throws IOException, FlasherException {
        try {
            return this.jlinkRunner.getVersion();
        } catch (final JLinkRunnerException e) {
            // Wraps the runner failure so callers only have to handle FlasherException, keeping
            // the J-Link command and output for diagnosis.
            throw createFlasherException(e, "Failed to read JLink version.");
        }
    }


    @Override
    public List<ChipType> getChipTypes() {
        return this.flasherModel.getChipTypes();
    }


    @Override
    public ChipType getChipType(final int id) {
        return this.flasherModel.getChipType(id);
    }


    /**
     * Resolves the id through the model and passes whatever getChipType returns for it on to the
     * ChipType overload, which builds a new Device from it.
     */
    @Override
    public Device getDevice(final int chipTypeId) {
        return getDevice(getChipType(chipTypeId));
    }


    @Override
    public Device getDevice(final ChipType chipType) {
        return this.flasherModel.newDevice(chipType);
    }


    @Override
    public List<DeviceInterface> listInterfaces(final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public List<DeviceInterface> listInterfaces(final Predicate<DeviceInterface> filter, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public Device detectDevice(final DeviceInterface deviceInterface, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        // Stays 0 when the interface name matches no entry in the table, and getDevice(0) is then
        // returned. EnumMap.containsKey(null) is false, so a name that resolves to null takes the
        // same path instead of failing on lookup.
        int detectedChipId = 0;

        final JLinkZalsaniaDevice jlinkDev = JLinkZalsaniaDevice.fromJLinkDeviceName(deviceInterface.getName());
        if (DEVICE_INTERFACE_TO_CHIP_TYPE_MAP.containsKey(jlinkDev)) {
            detectedChipId = DEVICE_INTERFACE_TO_CHIP_TYPE_MAP.get(jlinkDev);
        }

        return getDevice(detectedChipId);
    }


    @Override
    public FlashDevice detectFlashDevice(final DeviceInterface deviceInterface, final FlashInterface flashInterface, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public void read(final DeviceInterface deviceInterface, final FlashInterface flashInterface, final File outputFile, final long startOffset, final long size, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        final List<String> jLinkCommands = new ArrayList<>();

        jLinkCommands.addAll(createTargetConnectionParams(deviceInterface));

        // The start address is the flash interface's memory address plus startOffset, and size
        // bytes are saved from there. Example: memory address 0x10000000 and startOffset 0x100
        // give SaveBin "<path>" 0x10000100 0x00000400 for size 0x400. %08X pads to eight hex
        // digits, and larger values print with more digits.
        jLinkCommands.add(String.format("SaveBin \"%s\" 0x%08X 0x%08X", outputFile.getAbsolutePath(), flashInterface.getMemoryAddress() + startOffset, size));

        try {
            this.jlinkRunner.execJLinkCommands(jLinkCommands, monitor);
        } catch (final JLinkRunnerException e) {
            throw createFlasherException(e, "J-Link read operation failed.");
        }
    }


    @Override
    public void write(final DeviceInterface deviceInterface, final FlashInterface flashInterface, final File inputFile, final long startOffset, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        // J-Link gets a temporary copy whose name ends in .bin, whatever the input's own
        // extension. File.createTempFile rejects prefixes shorter than three characters, so an
        // input named "a" throws IllegalArgumentException here. The copy is deleted in the finally
        // block whether or not the command succeeds.
        final File inputBinFile = File.createTempFile(inputFile.getName(), ".bin");
        FileUtils.copyFile(inputFile, inputBinFile);

        final List<String> jLinkCommands = new ArrayList<>();

        jLinkCommands.addAll(createTargetConnectionParams(deviceInterface));

        // Writes the copy at memory address plus startOffset, passing the noreset option to
        // LoadFile.
        jLinkCommands.add(String.format("LoadFile \"%s\" 0x%08X noreset", inputBinFile.getAbsolutePath(), flashInterface.getMemoryAddress() + startOffset));

        try {
            this.jlinkRunner.execJLinkCommands(jLinkCommands, monitor);
        } catch (final JLinkRunnerException e) {
            throw createFlasherException(e, "J-Link write operation failed.");
        } finally {
            inputBinFile.delete();
        }
    }


    @Override
    public boolean verify(final DeviceInterface deviceInterface, final FlashInterface flashInterface, final File inputFile, final long startOffset, final boolean verifyHashOnly, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        // Verification uses the same temporary .bin copy as write, and the finally block deletes
        // it on every exit path.
        final File inputBinFile = File.createTempFile(inputFile.getName(), ".bin");
        FileUtils.copyFile(inputFile, inputBinFile);

        final List<String> jLinkCommands = new ArrayList<>();

        jLinkCommands.addAll(createTargetConnectionParams(deviceInterface));

        jLinkCommands.add(String.format("VerifyBin \"%s\" 0x%08X", inputBinFile.getAbsolutePath(), flashInterface.getMemoryAddress() + startOffset));

        String output;

        try {
            output = this.jlinkRunner.execJLinkCommands(jLinkCommands, monitor);
            // Success is judged from the text J-Link prints: output without "Verify successful"
            // yields false even when the runner reports no error.
            return output.contains("Verify successful");
        } catch (final JLinkRunnerException ex) {
            // A mismatch can arrive as a runner exception. Its captured output decides between a
            // plain false for "Verify failed" and a FlasherException for any other failure.
            output = ex.getJLinkOutput();

            if (output.contains("Verify failed")) {
                return false;
            } else {
                throw createFlasherException(ex, "J-Link verify operation failed.");
            }
        } finally {
            inputBinFile.delete();
        }
    }


    @Override
    public void erase(final DeviceInterface deviceInterface, final FlashInterface flashInterface, final long startOffset, final long size, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        // The end address is inclusive, start plus size minus one. Example: memory address 0x0,
        // startOffset 0x1000 and size 0x2000 give Erase 0x00001000 0x00002FFF.
        final long startAddr = flashInterface.getMemoryAddress() + startOffset;
        long endAddr = startAddr + size - 1;
        // A size of exactly 0xFFFFFFFF pins the end to 0xFFFFFFFF instead of start + size - 1.
        // That sum would pass 32 bits whenever the start is above zero.
        if (size == 0xFFFFFFFFl) {
            endAddr = 0xFFFFFFFFl;
        }

        final List<String> jLinkCommands = new ArrayList<>();

        jLinkCommands.addAll(createTargetConnectionParams(deviceInterface));
        // Issued through exec ahead of Erase, after the Connect and Reset of the prelude, so the
        // setting is active when the range is erased.
        jLinkCommands.add("exec EnableEraseAllFlashBanks");
        jLinkCommands.add(String.format("Erase 0x%08X 0x%08X noreset", startAddr, endAddr));

        try {
            this.jlinkRunner.execJLinkCommands(jLinkCommands, monitor);
        } catch (final JLinkRunnerException e) {
            throw createFlasherException(e, "J-Link erase operation failed.");
        }
    }


    @Override
    public SecureBootMode detectSecureBootMode(final DeviceInterface deviceInterface, final IProgressMonitor monitor) throws IOException, FlasherException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public boolean checkHelperSignature(final DeviceInterface deviceInterface, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public boolean checkHelperVersion(final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public File[] read(final DeviceInterface deviceInterface, final File outputDir, final boolean readCal, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public void usip(final boolean setKEK, final DeviceInterface deviceInterface, final File usipFile, final boolean verifySignature, final boolean noVerify, final File secFolder, final File resetFolder, final IProgressMonitor monitor) throws IOException, FlasherException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public void verify(final DeviceInterface deviceInterface, final File usipFile, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public byte[] readUID(final DeviceInterface deviceInterface, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public void flash(final DeviceInterface deviceInterface, final File wfpArchive, final List<String> conditions, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public boolean verify(final DeviceInterface deviceInterface, final File wfpArchive, final List<String> conditions, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public void read(final DeviceInterface deviceInterface, final File wfpControlFile, final File outputDir, final boolean overwrite, final File createWfpArchive, final boolean buildSWFP, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException, OperationCanceledException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public void reset(final DeviceInterface deviceInterface, final File secFolder, final IProgressMonitor monitor) throws IOException, FlasherException {
        throw new UnsupportedOperationException("Not Implemented");
    }


    @Override
    public void pack(final File wfpControlFile, final File wfpArchive, final boolean overwrite, final boolean buildSWFP, final IProgressMonitor monitor) throws IOException, FlasherException {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public void setNetXConsole(INetXConsole console) {
        this.jlinkRunner.setNetXConsole(console);
    }



    /**
     * Copies command, exit value and J-Link output from the runner exception into a
     * FlasherException tagged SEGGER, with the caller's message naming the step that failed.
     */
    private static FlasherException createFlasherException(final JLinkRunnerException ex, final String message) {
        return new FlasherException(ex.getCmd(), ex.getExitValue(), ex.getJLinkOutput(), message, FlasherVendor.SEGGER);
    }


    /**
     * Builds the prelude shared by read, write, verify and erase, in this order: connection,
     * speed, SelectInterface, JTAGConf for JTAG only, Device, Connect, Reset. The caller appends
     * its operation command after Reset. Example: USB_AUTO, AUTO_SELECTION and JTAG yield "USB",
     * "Speed auto", "SelectInterface <name>", "JTAGConf -1 -1", "Device <name>", "Connect",
     * "Reset".
     */
    private static List<String> createTargetConnectionParams(final DeviceInterface deviceInterface) {
        // Rejects any other DeviceInterface before a command is built, because the connection
        // settings exist only on JLinkDeviceInterface.
        if (!(deviceInterface instanceof JLinkDeviceInterface)) {
            throw new IllegalArgumentException("Error: Invalid instance. JFlash requires an instance of JLinkDeviceInterface set as detected interface.");
        }

        final JLinkDeviceInterface jlinkDeviceInterface = (JLinkDeviceInterface) deviceInterface;

        final List<String> params = new ArrayList<String>();

        // Target Connection
        switch (jlinkDeviceInterface.getTargetConnection()) {
        // A null connection setting makes this switch throw NullPointerException before default is
        // reached. Default only catches enum constants with no case here.
        case USB_AUTO:
            params.add("USB");
            break;
        case USB_SN:
            // The serial number or address is appended as its string form, with no check here that
            // it is set.
            params.add("USB " + jlinkDeviceInterface.getTargetConnectionSn());
            break;
        case TCP_IP:
            params.add("IP " + jlinkDeviceInterface.getTargetConnectionTcpIp());
            break;
        default:
            throw new IllegalArgumentException("Invalid enum value.");
        }

        // Target Speed Setting
        switch (jlinkDeviceInterface.getTargetSpeedSetting()) {
        case AUTO_SELECTION:
            params.add("Speed auto");
            break;
        case ADAPTIVE_CLOCKING:
            params.add("Speed adaptive");
            break;
        case FIXED:
            // FIXED uses the numeric speed from the interface, giving for example "Speed 4000" for
            // a speed of 4000.
            params.add("Speed " + jlinkDeviceInterface.getTargetSpeed());
            break;
        default:
            throw new IllegalArgumentException("Invalid enum value.");
        }

        // Target Interface
        if (jlinkDeviceInterface.getTargetInterface() == null) {
            // Checked explicitly because the SelectInterface line below dereferences the target
            // interface.
            throw new IllegalArgumentException("JLink target interface was missing.");
        }

        params.add("SelectInterface " + jlinkDeviceInterface.getTargetInterface().getName());

        // JTAG Configuration
        if (jlinkDeviceInterface.getTargetInterface() == JLinkTargetInterface.JTAG) {
            // Added only for JTAG; other interfaces go straight from SelectInterface to the Device
            // line.
            params.add("JTAGConf -1 -1");
        }

        // Uses the same interface name that detectDevice maps to a chip type id.
        params.add("Device " + jlinkDeviceInterface.getName());

        params.add("Connect");
        params.add("Reset");

        return params;
    }

    @Override
    public void identifyNetX(DeviceInterface deviceInterface, IProgressMonitor monitor)
            throws IOException, FlasherException, OperationCanceledException {
        throw new UnsupportedOperationException("Not Implemented");
    }

}
