package com.zalsania.netx.tools.jlink;

import com.google.gson.Gson;
import com.zalsania.netx.cdt.shared.extensions.ProviderExtension;
import com.zalsania.netx.cdt.shared.extensions.ProvidersExtensionPoint;
import com.zalsania.netx.tools.jlink.dto.Device;
import com.zalsania.netx.tools.jlink.dto.Devices;
import com.zalsania.netx.tools.jlink.internal.JLinkRunner;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator; holds the static instance used by the static log helpers and by getDefault.
 */
public class JLinkPlugin extends AbstractUIPlugin {

    /**
     * The plug-in ID
     */
    public static final String PLUGIN_ID = "com.zalsania.netx.tools.jlink"; //$NON-NLS-1$

    /**
     * The preference key jlink location
     */
    public static final String PREF_KEY_JLINK_LOCATION = "JLINK_LOCATION"; //$NON-NLS-1$

    /**
     * Default jlink '-dspeed' option values.
     */
    public static final String[] JLINK_DEVICE_SPEED_PRESETS = {"40", "1", "5", "10", "20", "30", "50",
            "100", "200", "300", "400", "500", "600", "750", "900", "1000", "1334", "1600", "2000",
            "2667", "3200", "4000", "4800", "5334", "6000", "8000", "9600", "12000", "15000",
            "20000", "25000", "30000", "40000", "50000"};

    /* Constants */
    private static final String JLINK_GDB_SERVER_INIT = ".gdbinit";
    private static final String JLINK_DEVICES_JSON = "devices.json";
    private static final String JLINK_EXE = "JLink";
    private static final String JLINK_GDB_SERVER_EXE = "JLinkGDBServerCL";
    private static final String JLINK_SCRIPTS_FOLDER = "scripts";

    /**
     * Singleton instance
     */
    private static JLinkPlugin plugin;

    /**
     * jlink devices
     */
    private final List<JLinkDevice> devices = new ArrayList<>();

    /**
     * JLink Providers extension point
     */
    private ProvidersExtensionPoint jlinkProviders;


    /**
     * The constructor
     */
    public JLinkPlugin() {

        // init extension points
        jlinkProviders = new ProvidersExtensionPoint(PLUGIN_ID + ".JLinkProviders");
    }

    /**
     * super.start must run before loadConfig, because a failed config read is logged through
     * getLog().
     */
    @Override
    public void start(BundleContext context) throws Exception {

        // The instance is published before the providers are created and the config is loaded, so
        // getDefault is already non-null while those steps run.
        super.start(context);
        plugin = this;

        // initializes providers extension point
        jlinkProviders.createProviders();

        // loads the plugin configuration
        loadConfig();
    }

    /**
     * After stop, logInfo and logError throw NullPointerException, since they dereference the
     * cleared static instance.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static void logInfo(String message) {
        plugin.getLog().log(new Status(IStatus.INFO, PLUGIN_ID, message));
    }

    public static void logError(String message) {
        plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
    }

    public static void logError(String message, Throwable ex) {
        plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, ex));
    }

    /**
     * Returns the singleton instance
     *
     * @return
     */
    public static JLinkPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the jlink device defined by the identifier.
     *
     * @param id Device identifier
     */
    public JLinkDevice getDevice(String id) {

        // Matching ignores case, so "NETX10" finds "netX10"; when ids repeat, the first loaded
        // entry wins, and null is returned when none matches.
        return devices
                .stream()
                .filter(d -> d.getId().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the list of registered device
     *
     * @param filter device filter
     * @return List of jlink devices
     */
    public List<JLinkDevice> getDevices(Predicate<JLinkDevice> filter) {
        // toList already yields an unmodifiable list, so the extra wrapper changes nothing;
        // callers can never add to the device list.
        return Collections.unmodifiableList(devices.stream().filter(filter).toList());
    }

    /**
     * Returns the list of registered device
     *
     * @return List of jlink devices
     */
    public List<JLinkDevice> getJLinkDevices() {
        return getDevices(d -> true);
    }

    /**
     * Returns the jlink path.
     *
     * @return
     */
    public String getJLinkLocation() {

        // IPreferenceStore.getString returns the default (empty unless the initializer set one)
        // when no value is stored, so this method returns null both for unset and for empty
        // values.
        IPreferenceStore prefStore = plugin.getPreferenceStore();
        String toolLocation = prefStore.getString(PREF_KEY_JLINK_LOCATION);
        if (toolLocation != null && !toolLocation.isEmpty()) {
            return toolLocation;
        }

        return null;
    }

    /**
     * Returns TRUE if JLink installed. Otherwise false.
     *
     * @return
     */
    public boolean isJLinkInstalled() {

        // Both executables must exist under the same folder; a location holding only JLink still
        // counts as not installed.
        String toolLocation = getJLinkLocation();
        if (toolLocation == null || toolLocation.isEmpty()) {
            return false;
        }

        // check tool installation
        File jlinkExe = new File(toolLocation, JLINK_EXE);
        File gdbServer = new File(toolLocation, JLINK_GDB_SERVER_EXE);
        if (!jlinkExe.exists() || !gdbServer.exists()) {
            return false;
        }

        return true;
    }

    /**
     * Returns GDB-Server executable.
     *
     * @return
     */
    public File getGdbServerExecutable() {
        // With no location configured, File(null, name) resolves the name against the working
        // directory.
        String toolLocation = getJLinkLocation();
        return new File(toolLocation, JLINK_GDB_SERVER_EXE);
    }

    /**
     * Returns JLink executable
     *
     * @return
     */
    public File getExecutable() {
        String toolLocation = getJLinkLocation();
        return new File(toolLocation, JLINK_EXE);
    }

    /**
     * Returns the path to the config folder.
     *
     * @return
     */
    public File getConfigDir() {

        // get path to config directory
        IJLinkProvider provider = getToolProvider();
        // Throws RuntimeException when no "pathProvider" extension exists, and this propagates out
        // of start through loadConfig.
        return provider.getConfigDir();
    }

    /**
     * Returns the path the scripts folder.
     *
     * @return
     */
    public File getScriptsDir() {

        File configDir = getConfigDir();
        return new File(configDir, JLINK_SCRIPTS_FOLDER);
    }

    /**
     * Returns the path to gdb server init file.
     *
     * @return
     */
    public File getGdbServerInitScript() {

        File configDir = getConfigDir();
        return new File(configDir, JLINK_GDB_SERVER_INIT);
    }

    /**
     * Creates new JLink runner.
     *
     * @return
     */
    public IJLinkRunner newJLinkRunner() {
        // With no location set, new File(null) throws NullPointerException, so check
        // isJLinkInstalled first.
        return new JLinkRunner(getExecutable(), new File(getJLinkLocation()));
    }

    /**
     * Returns the jlink path provider.
     *
     * @return
     */
    private IJLinkProvider getToolProvider() {

        // The first "pathProvider" extension with a non-null provider is used; extensions whose
        // provider is null are skipped.
        for (ProviderExtension extension : jlinkProviders.getExtensions()) {

            if (extension.getConfig().getName().equals("pathProvider")) { //$NON-NLS-1$

                IJLinkProvider provider = (IJLinkProvider) extension.getProvider();
                if (provider != null) {
                    return provider;
                }
            }
        }

        throw new RuntimeException(String.format("Could not find any provider for '%s' extension point.",
                jlinkProviders.getExtensionPointId()));
    }

    /**
     * loads and parse plugin configuration file.
     */
    private void loadConfig() {

        // The device list is only appended to, so calling this a second time would duplicate every
        // entry.
        File configDir = getConfigDir();

        // locate the config file
        File jlinkConfigFile = new File(configDir, JLINK_DEVICES_JSON);
        // A missing or unreadable devices.json is logged and leaves the list empty; startup still
        // succeeds.
        try (FileReader fr = new FileReader(jlinkConfigFile)) {

            Gson gson = new Gson();
            // Gson returns null for an empty file, which would make the loop below throw
            // NullPointerException rather than IOException.
            Devices devices = gson.fromJson(fr, Devices.class);

            // add devices
            for (Device dev : devices.getDevices()) {

                String id = dev.getId();
                String name = dev.getName();
                String device = dev.getDevice();
                String chipType = dev.getChipType();

                this.devices.add(new JLinkDevice(id, name, device, chipType));
            }
        } catch (IOException ex) {
            logError("Error locating configuration files.", ex);
        }
    }
}
