/*
 * Drives a two-page JFace wizard that signs boot image files, verifies them, or removes their
 * signatures, and it also serves as the console wizard that supplies print clients and tool
 * directories. The constructor builds one SigningBean and turns the given paths into
 * OperationFilesBean entries; the pages and the SigningWizardChangeListener all work on that same
 * bean. Input paths are grouped so that an internal image (nai/nxi) and its extended image
 * (nae/nxe) with the same base name share one entry. Output paths are derived from the input
 * extension. performFinish hands the work to SigningWizardTool and never closes the dialog, so
 * several runs can follow one another.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard;

import com.zalsania.netx.cdt.shared.dialogs.filter.FileType;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileTypeFilter;
import com.zalsania.netx.cdt.shared.file.FilenameUtil;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IConsoleWizard;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.signing.ui.wizard.pages.FilesPage;
import com.zalsania.netx.tools.security.signing.ui.wizard.pages.SignaturePage;
import com.zalsania.netx.tools.security.signing.ui.wizard.pages.SigningWizardChangeListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;

public class SigningWizard extends Wizard implements IConsoleWizard {

    /**
     * Lists the accepted file types for each operation. Entries that contain a dot are whole file
     * names, not extensions (see getFileTypeFilter). SIGN accepts fwupdate.zip, while VERIFY and
     * REMOVE accept fwupdate.nxs, the name getOutputFilePath gives a signed fwupdate.zip.
     */
    private static final Map<Operation, List<String>> SUPPORTED_FILES_BY_OPERATION;
    /**
     * Extensions of extended images, which setInputFiles pairs with their internal nai/nxi images
     * instead of treating them as separate inputs.
     */
    private static final List<String> EXTENDED_FILE_EXTENSIONS;

    private static final String NXI = "nxi";
    private static final String NAI = "nai";
    private static final String NXE = "nxe";
    private static final String NAE = "nae";
    private static final String ZIP = "zip";
    private static final String NXS = "nxs";

    static {
        Map<Operation, List<String>> supportedFiles = new EnumMap<>(Operation.class);
        supportedFiles.put(Operation.SIGN,
                Arrays.asList("hwc", "mwc", "bin", NXI, "mxf", NAI, "usp", "wfp", "fwupdate.zip"));
        supportedFiles.put(Operation.VERIFY,
                Arrays.asList("hwc", "mwc", "bin", NXI, "mxf", NAI, "usp", "wfp", "fwupdate.nxs"));
        supportedFiles.put(Operation.REMOVE,
                Arrays.asList("hwc", "mwc", "bin", NXI, "mxf", NAI, "usp", "wfp", "fwupdate.nxs"));
        SUPPORTED_FILES_BY_OPERATION = Collections.unmodifiableMap(supportedFiles);

        EXTENDED_FILE_EXTENSIONS = Collections.unmodifiableList(Arrays.asList(NXE, NAE));
    }

    private final IHBootImageSign hbootImageSign;
    private final SigningBean wizardBean;
    private final SigningWizardTool signTool;
    private final FilesPage filesPage;
    private final SignaturePage signaturePage;
    private final SigningWizardChangeListener changeListener;
    private IFlasher flasher;

    public SigningWizard(List<String> inputFiles, Operation operation, IHBootImageSign hbootImageSign,
            IFlasher flasher) {
        this.hbootImageSign = hbootImageSign;
        this.flasher = flasher;

        wizardBean = new SigningBean();
        signTool = new SigningWizardTool(this, this.hbootImageSign);
        filesPage = new FilesPage(this);
        signaturePage = new SignaturePage(this);
        // The listener needs both pages and the bean, so it is created last.
        changeListener = new SigningWizardChangeListener(filesPage, signaturePage, wizardBean);

        // This runs before the operation is set. With an empty input list no entry is created, and
        // the check below adds a blank one so the files page has a row to edit.
        setInputFiles(inputFiles, wizardBean);
        wizardBean.setOperation(operation);

        if (wizardBean.getOperationFiles().isEmpty()) {
            wizardBean.addOperationFiles();
        }

        setWindowTitle("Signing Tool");
        setHelpAvailable(false);
        setDialogSettings(SecurityPlugin.getDialogSettings(SigningWizard.class.getName()));
    }

    @Override
    public void addPages() {
        addPage(filesPage);
        addPage(signaturePage);
    }

    @Override
    public boolean canFinish() {
        // Unless the operation is REMOVE, finishing is allowed only on the signature page, so SIGN
        // and VERIFY must pass through it.
        if (wizardBean.getOperation() != Operation.REMOVE && !(getContainer().getCurrentPage() instanceof SignaturePage)) {
            return false;
        }
        return super.canFinish();
    }

    /* --------------------------- Overridden methods --------------------------- */

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // REMOVE has no second page, so the wizard stops at the files page, where canFinish lets
        // it finish.
        if (wizardBean.getOperation() == Operation.REMOVE) {
            return null;
        }
        return super.getNextPage(page);
    }

    public SigningWizardDialog getDialog() {
        return (SigningWizardDialog) getContainer();
    }

    @Override
    public boolean performFinish() {
        // Returning false keeps the dialog open. After a successful run, the dialog steps back to
        // the files page, the file entries are reset and the signed-file decorator is refreshed.
        try {
            if (getSignTool().executeOperations(getContainer())) {
                getDialog().showInitialPage();
                wizardBean.resetOperationFiles();
                updateSignedFileDecorator(wizardBean.getOperation());
            }
        } catch (InvocationTargetException e) {
            // Failures inside the operation arrive wrapped, so only the cause is logged.
            SecurityPlugin.log("Could not execute Signing Tool operation(s)", e.getCause());
        } catch (InterruptedException e) {
            // On interruption, for any operation except VERIFY, the pages are revalidated and the
            // dialog returns to the files page.
            if (wizardBean.getOperation() != Operation.VERIFY) {
                changeListener.validate();
                getDialog().showInitialPage();
            }
        }
        return false;
    }

    @Override
    public boolean needsProgressMonitor() {
        // executeOperations runs inside the container, which shows progress only when this returns
        // true.
        return true;
    }

    /* --------------------------- Getters -------------------------------- */

    public SigningWizardTool getSignTool() {
        return signTool;
    }

    public IFlasher getFlasher() {
        return flasher;
    }

    public IHBootImageSign getHBootImageSign() {
        return hbootImageSign;
    }

    public SigningBean getWizardBean() {
        return wizardBean;
    }

    /* --------------------------- File Type Methods --------------------------- */

    public static List<String> getSupportedFileExtensions(Operation operation) {
        // SIGN, VERIFY and REMOVE each have an entry; any other value yields null.
        return SUPPORTED_FILES_BY_OPERATION.get(operation);
    }

    public static List<String> getExtendedFileExtensions() {
        return EXTENDED_FILE_EXTENSIONS;
    }

    /**
     * Bare extensions become extension filters and dotted entries become exact file-name filters.
     * For example, "bin" matches any .bin file, while "fwupdate.zip" matches only that name.
     */
    public static FileTypeFilter getFileTypeFilter(List<String> extensions) {
        FileType[] fileTypes = new FileType[extensions.size()];
        for (int i = 0; i < extensions.size(); i++) {
            String extension = extensions.get(i);
            if (!extension.contains(".")) {
                fileTypes[i] = FileType.withExtension(extension);
            } else {
                fileTypes[i] = FileType.withFilename(extension);
            }
        }
        return FileTypeFilter.newFilter(fileTypes);
    }

    /**
     * Builds a single semicolon-separated pattern in a one-element array. For example, ["bin",
     * "fwupdate.zip"] gives {"*.bin;fwupdate.zip;"}, trailing semicolon included.
     */
    public static String[] getFilterExtensions(List<String> extensions) {
        StringBuilder filterExtensions = new StringBuilder();
        for (String extension : extensions) {
            if (!extension.contains(".")) {
                filterExtensions.append(String.format("*.%s;", extension));
            } else {
                filterExtensions.append(String.format("%s;", extension));
            }
        }
        return new String[] { filterExtensions.toString() };
    }

    /* --------------------------- Set Input Files --------------------------- */

    public static void setInputFiles(IFile[] files, SigningBean wizardBean) {
        List<String> inputFiles = new ArrayList<>();
        for (IFile file : files) {
            // Workspace files are resolved to absolute file-system paths before being grouped.
            inputFiles.add(file.getLocation().toOSString());
        }
        setInputFiles(inputFiles, wizardBean);
    }

    public static void setInputFiles(String filterPath, String[] filenames, SigningBean wizardBean) {
        List<String> inputFiles = new ArrayList<>();
        for (String filename : filenames) {
            // Each selected name is joined to the chosen directory to form an absolute path.
            inputFiles.add(new File(filterPath, filename).getAbsolutePath());
        }
        setInputFiles(inputFiles, wizardBean);
    }

    public static void setInputFiles(List<String> inputFiles, SigningBean wizardBean) {
        for (String filePath : inputFiles) {
            // Lower-casing lets the switch statements match the lower-case constants, so a.NAI is
            // handled like a.nai.
            String extension = FilenameUtils.getExtension(filePath).toLowerCase();
            OperationFilesBean filesBean = getFilesBeanByInputFilePath(filePath, extension, wizardBean);
            // Extended images fill the ext slots of an entry; every other file goes into the main
            // input slot.
            if (extension.equalsIgnoreCase(NAE) || extension.equalsIgnoreCase(NXE)) {
                setInputExtFilePath(filePath, filesBean);
            } else {
                setInputFilePath(filePath, filesBean);
            }
        }
    }

    public static void setInputFilePath(String filePath, OperationFilesBean filesBean) {
        String extension = FilenameUtils.getExtension(filePath).toLowerCase();
        filesBean.setInputFilePath(filePath);
        // A .zip input yields a .nxs output, a .nxs input yields a .zip output, and any other file
        // is written over itself.
        filesBean.setOutputFilePath(getOutputFilePath(filePath, extension));
        // If the entry shows extended paths, the sibling extended image is looked up on disk and
        // used as both ext input and ext output. The value is empty when the sibling is missing or
        // the input is not nai/nxi.
        if (filesBean.isExtFilePathsVisible()) {
            String extensionFilePath = getExtendedImageFilePath(filePath, extension);
            filesBean.setInputExtFilePath(extensionFilePath);
            filesBean.setOutputExtFilePath(extensionFilePath);
        }
    }

    public static void setInputExtFilePath(String filePath, OperationFilesBean filesBean) {
        String extension = FilenameUtils.getExtension(filePath).toLowerCase();
        filesBean.setInputExtFilePath(filePath);
        // Extended images are always written in place and force the ext path fields to become
        // visible.
        filesBean.setOutputExtFilePath(filePath);
        filesBean.setExtFilePathsVisible(true);
        // The matching internal image is looked up only when the entry has no main input yet. Its
        // output equals its input, because the extension passed is nae or nxe, never zip or nxs.
        if (filesBean.getInputFilePath().isEmpty()) {
            String internalFilePath = getExtendedImageFilePath(filePath, extension);
            filesBean.setInputFilePath(internalFilePath);
            filesBean.setOutputFilePath(getOutputFilePath(internalFilePath, extension));
        }
    }

    /**
     * Chooses the entry a path belongs to. For a.nai, it looks for an entry already holding a.nae
     * in either slot, and vice versa (likewise for nxi/nxe), so a pair added in any order shares
     * one entry. Otherwise a sole blank entry is reused; in every other case a new entry is
     * appended. For example, if the one entry holds x.bin, adding y.bin creates a second entry.
     */
    private static OperationFilesBean getFilesBeanByInputFilePath(String filePath, String extension, SigningBean wizardBean) {
        OperationFilesBean filesBean;
        switch (extension) {
        case NAI:
            String nae_filePath = FilenameUtil.replaceExtension(filePath, NAE);
            filesBean = findExtendedImageFilesBean(nae_filePath, wizardBean);
            break;
        case NAE:
            String nai_filePath = FilenameUtil.replaceExtension(filePath, NAI);
            filesBean = findExtendedImageFilesBean(nai_filePath, wizardBean);
            break;
        case NXI:
            String nxe_filePath = FilenameUtil.replaceExtension(filePath, NXE);
            filesBean = findExtendedImageFilesBean(nxe_filePath, wizardBean);
            break;
        case NXE:
            String nxi_filePath = FilenameUtil.replaceExtension(filePath, NXI);
            filesBean = findExtendedImageFilesBean(nxi_filePath, wizardBean);
            break;
        default:
            filesBean = null;
        }
        if (filesBean == null) {
            if (wizardBean.getOperationFiles().size() == 1) {
                filesBean = wizardBean.getOperationFiles().get(0);
                if (!filesBean.getInputFilePath().isEmpty() || !filesBean.getInputExtFilePath().isEmpty()) {
                    filesBean = wizardBean.addOperationFiles();
                }
            } else {
                filesBean = wizardBean.addOperationFiles();
            }
        }
        return filesBean;
    }

    /**
     * The comparison ignores case and checks both slots; the first matching entry wins.
     */
    private static OperationFilesBean findExtendedImageFilesBean(String filePath, SigningBean wizardBean) {
        for (OperationFilesBean operationFilesBean : wizardBean.getOperationFiles()) {
            String inputFilePath = operationFilesBean.getInputFilePath();
            String inputExtFilePath = operationFilesBean.getInputExtFilePath();
            if (filePath.equalsIgnoreCase(inputFilePath) || filePath.equalsIgnoreCase(inputExtFilePath)) {
                return operationFilesBean;
            }
        }
        return null;
    }

    private static String getOutputFilePath(String filePath, String extension) {
        if (extension.equalsIgnoreCase(ZIP)) {
            return FilenameUtil.replaceExtension(filePath, NXS);
        } else if (extension.equalsIgnoreCase(NXS)) {
            return FilenameUtil.replaceExtension(filePath, ZIP);
        }
        return filePath;
    }

    /**
     * Maps nai to nae, nae to nai, nxi to nxe and nxe to nxi, then returns the sibling's path as
     * found on disk. Returns an empty string for other extensions or when the sibling is missing.
     */
    private static String getExtendedImageFilePath(String filePath, String extension) {
        switch (extension) {
        case NAI:
            filePath = FilenameUtil.replaceExtension(filePath, NAE);
            return getFilePath(filePath);
        case NAE:
            filePath = FilenameUtil.replaceExtension(filePath, NAI);
            return getFilePath(filePath);
        case NXI:
            filePath = FilenameUtil.replaceExtension(filePath, NXE);
            return getFilePath(filePath);
        case NXE:
            filePath = FilenameUtil.replaceExtension(filePath, NXI);
            return getFilePath(filePath);
        default:
            return "";
        }
    }

    /**
     * Scans the parent directory for a case-insensitive match and returns the path as spelled on
     * disk, so a computed a.NAE resolves to an existing a.nae. Returns an empty string when
     * nothing matches.
     */
    private static String getFilePath(String filePath) {
        File parentDirectory = new File(filePath).getParentFile();
        for (File file : parentDirectory.listFiles()) {
            if (file.getAbsolutePath().equalsIgnoreCase(filePath)) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    private static void updateSignedFileDecorator(Operation operation) {
        if (operation == Operation.VERIFY) {
            return; // The signed decorator is already up-to-date!
        }
        // Refreshes the signed-file decorator by its id so its labels are recomputed after SIGN or
        // REMOVE.
        PlatformUI.getWorkbench().getDecoratorManager().update("com.zalsania.netx.tools.security.decorator.signed");
    }

    /* ------------------------------ Implemented IConsoleWizard Methods ------------------------------ */

    @Override
    public ICommandPrintClient[] getPrintClients() {
        List<ICommandPrintClient> clients = new ArrayList<>();
        // Both tools are registered as print clients.
        clients.add(hbootImageSign);
        clients.add(flasher);
        return clients.toArray(new ICommandPrintClient[clients.size()]);
    }

    @Override
    public String getToolDirectory(Class<? extends ICommandPrintClient> toolClass) {
        // Matches on the exact runtime class of each tool; any other class gives null.
        if (toolClass.equals(hbootImageSign.getClass())) {
            return HBootPlugin.getDefault().getHBootImageSignHomeDir().getAbsolutePath();
        } else if (toolClass.equals(flasher.getClass())) {
            return FlashPlugin.getDefault().getFlasherHomeDir().getAbsolutePath();
        }
        return null;
    }

    @Override
    public boolean isScriptExportMenuEnabled() {
        return true;
    }

    @Override
    public IMessagePrintService getMessagePrintService() {
        return getDialog().getMessagePrintService();
    }

    @Override
    public Pattern getScriptExportCommandFilter() {
        // Matches every command, so nothing is filtered out of script export.
        return Pattern.compile(".*");
    }

    @Override
    public boolean isMessagesViewVisible() {
        return true;
    }

    @Override
    public boolean isConsoleViewVisible() {
        return true;
    }

}
