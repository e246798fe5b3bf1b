package com.zalsania.netx.tools.flasher.serialization;

import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.serialization.archive.ArchiveFileEntry;
import com.zalsania.netx.tools.flasher.serialization.archive.TarXzArchiver;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpHierarchieNavigator;
import com.zalsania.netx.tools.hboot.sign.SignedFileValidator;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Top level archiver/persister.
 * 
 * Load, save or save as re directed and handled by this class.
 * 
 * Currently supports 2 types: - old type (archive with control xml file) - new
 * type (readable xml control file and flat structure for bins)
 * 
 * Recalculation of the locations of all the objects is the responsibility of
 * this class.
 */
public class WfpGeneralPersister {

    /**
     * Accepted entry extensions when unpacking an archive: the signed-file formats plus "xml", so
     * that the wfp.xml control file survives the filter.
     */
    private final static Set<String> FILE_FORMATS_FILTER = Stream.concat(SignedFileValidator.SUPPORTED_FILE_FORMATS.stream(), Arrays.asList("xml").stream()).collect(Collectors.toSet());

    private final static String XML_CONTROL_FILE_NAME = "wfp.xml";

    private final static String XML = "xml";

    private final static String WFP_ARCHIVE = "wfp";

    private boolean isPackageReadOnly;

    private WfpRoot wfpPackage;

    /**
     * Loads WFP package from either an archive or readable control file
     * 
     * @param file the file to load
     * @throws InvalidParameterException if the supplied archive does not have
     *             supported wfp extension
     * @throws IOException in case of read problems
     * @throws JAXBException in case of XML deserialization problems
     */
    public void load(final File file) throws InvalidParameterException, IOException, JAXBException {
        // FilenameUtils gives "" when the name has no extension, so such a file falls through to
        // the default branch and is rejected.
        final String extension = FilenameUtils.getExtension(file.getName());
        switch (extension) {
        // A .wfp archive is loaded read-only. save() only writes a readable xml control file, and
        // saveAs() can only copy the archive unchanged.
        case WFP_ARCHIVE:
            this.wfpPackage = this.loadFromArchive(file);
            this.isPackageReadOnly = true;
            break;
        case XML:
            //the directory of the xml file is used to resolve the relative paths of the other files
            final String xml = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            final Path xmlDirLocation = file.toPath().getParent();
            this.wfpPackage = this.loadFromXml(xml, xmlDirLocation);
            this.isPackageReadOnly = false;
            break;
        default:
            throw new InvalidParameterException("Invalid WFP file extension");
        }
    }

    /**
     * Saves the opened wfp package to the given xml control file and updates
     * the locations of all items
     * 
     * @param file the file to save
     * @throws JAXBException
     * @throws IOException
     */
    public void save(final File file) throws JAXBException, IOException {
        final Path xmlDirLocation = file.toPath().getParent();
        WfpModelBuilder modelBuilder = new WfpModelBuilder(xmlDirLocation);
        final FlasherPackage dto = modelBuilder.buildDto(this.wfpPackage);
        WfpControlFilePersister.save(file, dto);

        // Runs after the file is written, so locations are taken from the xml exactly as it now
        // sits on disk.
        this.recalculateItemsXmlPoss(file);
    }

    /**
     * Stores the wfp project
     * 
     * Works like this: if the wfpArchive file is xml, the package is saved to
     * the target file. If the wfpArchive file is a wfp archive, it is copied to
     * the target file unless both are the same file. Other extensions are
     * rejected.
     * 
     * @param wfpArchive input wfp archive or control file
     * @param targetFile output file for saved wfp
     *            project
     * @throws JAXBException
     * @throws IOException
     */
    public void saveAs(final File wfpArchive, final File targetFile) throws JAXBException, IOException {
        final String extension = FilenameUtils.getExtension(wfpArchive.getName());
        switch (extension) {
        case WFP_ARCHIVE:
            // Without this check, copying a file onto itself would be attempted when the target is
            // the opened archive.
            if (!wfpArchive.equals(targetFile)) {
                FileUtils.copyFile(wfpArchive, targetFile);
            }
            break;
        case XML:
            this.save(targetFile);
            break;
        default:
            throw new InvalidParameterException("Invalid WFP file extension");
        }
    }

    /**
     * Loads model from an old type of wfp
     * 
     * @param wfp old type of wfp file
     * @return wfp root object in the internal object model (not the serialized
     *         version)
     * @throws IOException
     * @throws JAXBException
     */
    private WfpRoot loadFromArchive(File wfp) throws IOException, JAXBException {
        final List<ArchiveFileEntry> unpackedFiles = TarXzArchiver.unpack(wfp, FILE_FORMATS_FILTER);
        // The control file must be named exactly "wfp.xml". If the archive holds more than one
        // entry with that name, the first one wins.
        final ArchiveFileEntry controlXml = unpackedFiles.stream().filter(f -> XML_CONTROL_FILE_NAME.equals(f.getFileName())).findFirst()
                .orElse(null);
        if (controlXml == null) {
            throw new IOException("WFP control file is missing from the WFP archive");
        }
        // Decoded with the platform default charset, unlike the UTF-8 used for readable control
        // files.
        final String xml = new String(controlXml.getData());
        return this.loadFromXml(xml, unpackedFiles);
    }

    /**
     * Loads model from a new type of wfp
     * 
     * @param xml string content of a new type of wfp file
     * @param xmlDirLocation directory used to resolve the referenced files
     * @return wfp root object in the internal object model
     * @throws JAXBException
     */
    private WfpRoot loadFromXml(final String xml, final Path xmlDirLocation) throws JAXBException {
        final FlasherPackage flasherPackage = WfpControlFilePersister.load(xml);
        WfpModelBuilder modelBuilder = new WfpModelBuilder(xmlDirLocation);
        return modelBuilder.buildModel(flasherPackage);
    }

    /**
     * Loads model from an old type of wfp
     * 
     * @param xml string content of the control file from the archive
     * @param files all files of the archive that will be included
     * @return wfp root object in the internal object model
     * @throws JAXBException
     */
    private WfpRoot loadFromXml(final String xml, final List<ArchiveFileEntry> files) throws JAXBException {
        final FlasherPackage flasherPackage = WfpControlFilePersister.load(xml);
        WfpModelBuilder modelBuilder = new WfpModelBuilder(files);
        return modelBuilder.buildModel(flasherPackage);
    }

    public boolean isPackageReadOnly() {
        return this.isPackageReadOnly;
    }

    public void setPackageReadOnly(boolean isPackageReadOnly) {
        this.isPackageReadOnly = isPackageReadOnly;
    }

    public WfpRoot getWfpRoot() {
        return this.wfpPackage;
    }

    /**
     * Re-reads the file just saved and copies each item's line and column from the reloaded tree
     * into the live one, so the existing objects keep their identity while their locations match
     * the new file.
     */
    private void recalculateItemsXmlPoss(final File file) throws IOException, JAXBException {
        final String xml = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        final Path xmlDirLocation = file.toPath().getParent();
        final WfpRoot reloadedModel = this.loadFromXml(xml, xmlDirLocation);

        // walk both trees breadth-first in parallel and copy the locations
        // from the reloaded model into the current one
        Queue<BaseWfpItem> queueCurrModel = new LinkedList<>();
        Queue<BaseWfpItem> queueLoadedModel = new LinkedList<>();

        queueCurrModel.add(this.wfpPackage);
        queueLoadedModel.add(reloadedModel);

        // Pairing by poll order assumes both trees have the same shape and child order. If the
        // reloaded tree had fewer nodes, loadedModel would be null here. For example, buildDto
        // drops flash interfaces with no operations, yet the reloaded target is rebuilt with every
        // supported interface of its device.
        while (!queueCurrModel.isEmpty()) {
            final BaseWfpItem currModel = queueCurrModel.poll();
            final BaseWfpItem loadedModel = queueLoadedModel.poll();

            currModel.setLocation(loadedModel.getLocation());

            for (final BaseWfpItem child : WfpHierarchieNavigator.getWfpItemChildren(currModel)) {
                queueCurrModel.add(child);
            }

            for (final BaseWfpItem child : WfpHierarchieNavigator.getWfpItemChildren(loadedModel)) {
                queueLoadedModel.add(child);
            }
        }
    }

}
