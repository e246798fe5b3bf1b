/*
 * Builds a USIP image by turning security settings into binary data files and feeding them to the
 * HBoot compiler. A constructor takes COM settings, APP settings or both, each with a matching
 * field id list. run picks the chip's compiler type and maps each settings object to an InfoPage.
 * It then writes the selected fields to a temp data file, binds the files as compiler aliases,
 * chooses the one- or two-USIP XML template and compiles to outputFile. A default data-binding
 * realm is supplied for the run when none exists.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.runnables;

import com.zalsania.netx.cdt.shared.databinding.DefaultRealm;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.hboot.compiler.HBootCompilerException;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hboot.compiler.NetXTypeCompiler;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.config.model.InfoPage;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsApp;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsCom;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompileUSIPRunnable extends BaseRunnableWithOutput {

    /**
     * Maps chip type ids to compiler targets: ids 14 and 17 both use NETX90B and 18 uses NETX90D;
     * any other id yields null from get in run.
     */
    private static final Map<Integer, NetXTypeCompiler> NETX_TYPES = new HashMap<>();

    private final IHBootCompiler hbootCompiler;
    private final SecuritySettingsMapper mapper;
    private final ChipType chipType;
    private final SecuritySettingsCom settingsCom;
    private final SecuritySettingsApp settingsApp;
    private final List<String> comFieldIds;
    private final List<String> appFieldIds;
    private final File outputFile;

    static {
        NETX_TYPES.put(14, NetXTypeCompiler.NETX90B);
        NETX_TYPES.put(17, NetXTypeCompiler.NETX90B);
        NETX_TYPES.put(18, NetXTypeCompiler.NETX90D);
    }

    public CompileUSIPRunnable(IHBootCompiler hbootCompiler, SecuritySettingsMapper mapper, ChipType chipType, SecuritySettingsCom settingsCom, SecuritySettingsApp settingsApp, List<String> comFieldIds, List<String> appFieldIds, File outputFile, IMessagePrintService messageService) {
        super(CompileUSIPRunnable.class.getName(), messageService);
        this.hbootCompiler = hbootCompiler;
        this.mapper = mapper;
        this.chipType = chipType;
        this.settingsCom = settingsCom;
        this.settingsApp = settingsApp;
        this.comFieldIds = comFieldIds;
        this.appFieldIds = appFieldIds;
        this.outputFile = outputFile;
    }

    /**
     * COM-only form: the APP settings and ids stay null, so run takes the single-USIP branch with
     * Target COM.
     */
    public CompileUSIPRunnable(IHBootCompiler hbootCompiler, SecuritySettingsMapper mapper, ChipType chipType, SecuritySettingsCom settingsCom, List<String> comFieldIds, File outputFile, IMessagePrintService messageService) {
        this(hbootCompiler, mapper, chipType, settingsCom, null, comFieldIds, null, outputFile, messageService);
    }

    /**
     * APP-only form, mirrored: run takes the single-USIP branch with Target APP.
     */
    public CompileUSIPRunnable(IHBootCompiler hbootCompiler, SecuritySettingsMapper mapper, ChipType chipType, SecuritySettingsApp settingsApp, List<String> appFieldIds, File outputFile, IMessagePrintService messageService) {
        this(hbootCompiler, mapper, chipType, null, settingsApp, null, appFieldIds, outputFile, messageService);
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Only a realm created here is disposed in the finally block; an existing default realm is
        // left untouched.
        DefaultRealm defaultRealm = null;
        try {
            // create a default realm if none is set
            if (Realm.getDefault() == null) {
                defaultRealm = new DefaultRealm();
            }
            printMessage("Creating security configuration...");
            monitor.beginTask(getRunnableId(), IProgressMonitor.UNKNOWN);

            // Looked up by chipType.getId(); ids outside the map pass null to the compiler.
            hbootCompiler.setNetXType(NETX_TYPES.get(chipType.getId()));
            // With both settings present, one template takes two data files, aliased AppData and
            // ComData, and no Target define is set.
            if (settingsCom != null && settingsApp != null) {
                File appData = getCompilerDataFile(mapper.map(settingsApp), appFieldIds);
                File comData = getCompilerDataFile(mapper.map(settingsCom), comFieldIds);
                hbootCompiler.setAlias("AppData", appData.getAbsolutePath());
                hbootCompiler.setAlias("ComData", comData.getAbsolutePath());
                hbootCompiler.setInputFile(SecurityPlugin.getFile("/resources/two_usip_hboot_image.xml").getAbsoluteFile());
            } else if (settingsCom != null) {
                hbootCompiler.setDefine("Target", "COM");
                File data = getCompilerDataFile(mapper.map(settingsCom), comFieldIds);
                hbootCompiler.setAlias("Data", data.getAbsolutePath());
                hbootCompiler.setInputFile(SecurityPlugin.getFile("/resources/one_usip_hboot_image.xml").getAbsoluteFile());
            } else if (settingsApp != null) {
                hbootCompiler.setDefine("Target", "APP");
                File data = getCompilerDataFile(mapper.map(settingsApp), appFieldIds);
                hbootCompiler.setAlias("Data", data.getAbsolutePath());
                hbootCompiler.setInputFile(SecurityPlugin.getFile("/resources/one_usip_hboot_image.xml").getAbsoluteFile());
            } else {
                // This exception is not among the caught types, so it leaves run unwrapped and
                // without the failure message.
                throw new IllegalArgumentException("Atleast one of the APP or COM settings needs to be non null value.");
            }
            hbootCompiler.setOutputFile(outputFile.getAbsoluteFile());

            hbootCompiler.compile();
            printMessage("<ok>Done!</ok> Security configuration was created successfully.");
        } catch (HBootCompilerException | IOException e) {
            printMessage("<err>Creating security configuration failed!</err> See console for more details.");
            throw new InvocationTargetException(e);
        } finally {
            if (defaultRealm != null) {
                defaultRealm.dispose();
            }
        }
    }

    /**
     * Create a file that will be used as a data source for hboot compiler files by
     * extracting the selected fields from an InfoPage instance
     *
     * @param page     InfoPage instance
     * @param fieldsIds List of field IDs that should be added as an input for compiler
     * @return File that can be used as data source for compiler project
     * @throws IOException if the data file cannot be created or written
     */
    private static File getCompilerDataFile(InfoPage page, List<String> fieldsIds) throws IOException {
        // The temp file is created in the security plugin's state location and returned to the
        // caller, which only passes its path to the compiler.
        File dataFile = File.createTempFile("usip_data", ".bin", SecurityPlugin.getDefault().getStateLocation().toFile());
        try (
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                OutputStream outputStream = new ByteArrayOutputStream()
        ) {
            // Records follow the page's field order, not the order of fieldsIds. A field is
            // written once even if its id repeats in the list, and an empty list gives an empty
            // file.
            for (Field field : page.getFields()) {
                if (!fieldsIds.contains(field.getId()))
                    continue;

                // Each record is a little-endian 2-byte offset, a little-endian 2-byte size taken
                // from the field's data type, then the value bytes from page.getBytes.
                byte[] offset = unsignedShort(page.getOffset(field)); // 2 bytes
                byte[] size = unsignedShort(field.getDataType().getByteSize()); // 2 bytes
                byte[] value = page.getBytes(field);
                data.write(offset);
                data.write(size);
                data.write(value);
            }
            FileUtils.writeByteArrayToFile(dataFile, data.toByteArray());
        }
        return dataFile;
    }

    private static byte[] unsignedShort(int value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The cast keeps only the low 16 bits, so values above 65535 wrap; for example 300 becomes
        // bytes 0x2C, 0x01, and 65536 becomes 0x00, 0x00.
        byteBuffer.putShort((short) value);
        return byteBuffer.array();
    }
}
