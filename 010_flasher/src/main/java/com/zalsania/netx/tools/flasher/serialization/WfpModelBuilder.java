/*
 * Converts between the serialized control-file objects and the internal WFP model in both
 * directions. buildModel turns a FlasherPackage into a WfpRoot tree of conditions, targets,
 * flashes and data or erase operations. buildDto walks a WfpRoot back into a FlasherPackage.
 * Referenced data files are resolved in one of two ways, chosen by the constructor: relative to a
 * directory on disk, or by name among entries already unpacked from an archive. Each target's
 * devices and flash interfaces come from a flasher instance made by the plugin.
 */
package com.zalsania.netx.tools.flasher.serialization;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.WfpSignedFileValidator;
import com.zalsania.netx.tools.flasher.model.ChipType;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceType;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpConditions;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpErase;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTargets;
import com.zalsania.netx.tools.flasher.serialization.archive.ArchiveFileEntry;

import java.io.File;
import java.nio.file.Path;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

/**
 * Translates between data transfer objects (DTO) and internal object model
 *
 * Handles both types of wfp (readable and old one with archive)
 */
public class WfpModelBuilder {

    /**
     * Used only when building targets: it turns the device type id into a chip type, and the chip
     * type into a device with its flash interfaces.
     */
    private final IFlasher flasher = FlashPlugin.getDefault()
            .newFlasher();

    /**
     * Exactly one of xmlDirLocation and files is non-null, depending on the constructor used. The
     * data builder checks files == null to choose between the directory and the archive mode.
     */
    private final Path xmlDirLocation;

    private final List<ArchiveFileEntry> files;

    /**
     * Decides which buses are supported and translates bus names when flash entries from the
     * control file are matched to device interfaces.
     */
    private final WfpFlasherTargets flasherTargets = new WfpFlasherTargets();

    protected WfpModelBuilder(final Path xmlDirLocation) {
        this.xmlDirLocation = xmlDirLocation;
        this.files = null;
    }

    protected WfpModelBuilder(final List<ArchiveFileEntry> files) {
        this.xmlDirLocation = null;
        this.files = files;
    }

    /**
     * The version and the allowSubdirs flag must be set before targets are built, because data
     * operations read allowSubdirs back through flash, target, targets and package to decide how
     * archive file names are matched. Each child receives its parent container so that it can
     * navigate upward.
     */
    protected WfpRoot buildModel(FlasherPackage dto) {

        WfpRoot model = new WfpRoot();
        model.setVersion(dto.getVersion());
        model.setAllowSubdirs(dto.getHasSubDirectories());

        for (final Condition dtoCondition : dto.getConditions()) {
            model.getConditions()
                    .getWfpCondtions()
                    .add(buildModel(dtoCondition, model.getConditions()));
        }

        for (final Target dtoTarget : dto.getTargets()) {
            model.getTargets()
                    .getWfpTargets()
                    .add(buildModel(dtoTarget, model.getTargets()));
        }

        return model;
    }

    /**
     * Mirrors buildModel, writing conditions first and then targets in model order.
     */
    protected FlasherPackage buildDto(final WfpRoot model) {

        FlasherPackage dto = new FlasherPackage();
        dto.setVersion(model.getVersion());
        dto.setHasSubDirectories(model.getAllowSubdirs());

        for (final WfpCondition modelCondition : model.getConditions()
                .getWfpCondtions()) {
            dto.getConditions()
                    .add(buildDto(modelCondition));
        }

        for (final WfpTarget modelTarget : model.getTargets()
                .getWfpTargets()) {
            dto.getTargets()
                    .add(buildDto(modelTarget));
        }

        return dto;
    }

    /**
     * A WfpTarget holds a WfpFlash for every supported interface of its device, including ones
     * with no operations. Skipping the empty ones means only interfaces that carry data or erase
     * operations are written.
     */
    private Target buildDto(final WfpTarget model) {
        Target dto = new Target();
        dto.setNetXType(WfpFlasherTargets.NETX_TYPE_TO_WFP_TARGET_MAP.get(model.getType()));
        for (final WfpFlash modelFlash : model.getWfpFlashes()) {
            if (modelFlash.getFlashOperations()
                    .isEmpty()) {
                continue;
            }
            dto.getFlashInterfaces()
                    .add(this.buildDto(modelFlash));
        }
        return dto;
    }

    /**
     * Bus, chip select and unit identify the interface. When the file is loaded again,
     * buildModel(Target) uses these three values to find the matching device interface.
     */
    private Flash buildDto(final WfpFlash model) {
        FlashInterface flashInterface = model.getFlashInterface();
        Flash dto = new Flash();
        dto.setBus(WfpFlasherTargets.NETX_FLASHER_BUS_TO_WFP_BUS_MAP.get(flashInterface.getBus()));
        dto.setChipSelect(flashInterface.getChipSelect());
        dto.setUnit(flashInterface.getUnit());
        for (final WfpBaseFlashOperation modelOperation : model.getFlashOperations()) {
            if (modelOperation instanceof WfpData) {
                dto.getFlashOperations()
                        .add(buildDto((WfpData) modelOperation));
            }
            if (modelOperation instanceof WfpErase) {
                dto.getFlashOperations()
                        .add(this.buildDto((WfpErase) modelOperation));
            }
        }
        return dto;
    }

    /**
     * Size and offset are written as plain decimal strings. Long.decode reads these back unchanged
     * on load, because Long.toString never adds a leading zero or a radix prefix. For example,
     * 4096 becomes "4096".
     */
    private Erase buildDto(final WfpErase model) {
        Erase dto = new Erase();
        dto.setSize(Long.toString(model.getSize()
                .longValue()));
        dto.setOffset(Long.toString(model.getStartOffset()
                .longValue()));
        dto.setCondition(model.getCondition());
        return dto;
    }

    private Data buildDto(final WfpData model) {
        Data dto = new Data();
        dto.setSize(Long.toString(model.getSize()
                .longValue()));
        dto.setOffset(Long.toString(model.getStartOffset()
                .longValue()));
        dto.setCondition(model.getCondition());
        if (model.getFile() != null) {
            String processedFilePath = model.getFile();
            // unify path separators in order to be same across all platforms
            processedFilePath = processedFilePath.replace("\\", "/");
            dto.setFilePath(processedFilePath);
        }
        return dto;
    }

    /**
     * A condition with no possible values gets no test type. On load, such a condition therefore
     * ends up with no values and no default.
     */
    private Condition buildDto(final WfpCondition model) {
        final Condition dto = new Condition();
        dto.setName(model.getDisplayName());
        if (model.getDefaultValue() != null) {
            dto.setDefaultValue(model.getDefaultValue()
                    .getValue());
        }
        if (!model.getPossibleValues()
                .isEmpty()) {
            dto.setTestType("list");
            // Possible values A, B and C are joined into "A,B,C" with the test type "list". A
            // value that itself contains a comma would be split into two values on load.
            dto.setTestValue(String.join(",", model.getPossibleValues()
                    .stream()
                    .map(p -> p.getValue())
                    .collect(Collectors.toList())));
        }
        return dto;
    }

    private WfpCondition buildModel(final Condition dto, final WfpConditions parent) {
        // The line and column of the element in the XML are kept on the model item. After saving,
        // the persister reloads the file and copies these locations onto the live tree.
        final BaseWfpItem.Location location = new BaseWfpItem.Location(dto.getLocation()
                .getLineNumber(), dto.getLocation()
                        .getColumnNumber());
        final WfpCondition model = new WfpCondition(location, parent, dto.getName());
        // A null test type leaves the condition without possible values or a default.
        if (dto.getTestType() != null) {
            if (!dto.getTestType()
                    .equals("list")) {
                throw new IllegalArgumentException("Only 'list' type of conditions are supported.");
            }
            final String testValue = dto.getTestValue();
            // The string is split on commas without trimming, so "A, B" yields "A" and " B".
            // String.split also drops trailing empty pieces, so "A,B," yields two values.
            final List<WfpCondition.PossibleValue> values = Arrays.asList(testValue.split(","))
                    .stream()
                    .map(v -> new WfpCondition.PossibleValue(v))
                    .collect(Collectors.toList());
            model.getPossibleValues()
                    .addAll(values);
            // The default is the first possible value equal to the stored default string. If no
            // value matches, or no default was stored, the default is null.
            model.setDefaultValue(values.stream()
                    .filter(v -> v.getValue()
                            .equals(dto.getDefaultValue()))
                    .findFirst()
                    .orElse(null));
        }
        return model;
    }

    /**
     * An unknown netX type string stops the load with an InvalidParameterException that names the
     * bad value. Flashes are first created for every supported interface the device reports. Flash
     * entries from the control file are then attached only to interfaces that match.
     */
    private WfpTarget buildModel(final Target dto, final WfpTargets parent) {
        final DeviceType deviceType = WfpFlasherTargets.WFP_TARGET_TO_NETX_TYPE_MAP.get(dto.getNetXType());
        if (deviceType == null) {
            throw new InvalidParameterException(String.format("The value '%s' is invalid netx type", dto.getNetXType()));
        }
        final ChipType chipType = this.flasher.getChipType(deviceType.getId());
        final Device device = this.flasher.getDevice(chipType);
        final BaseWfpItem.Location targetLocation = new BaseWfpItem.Location(dto.getLocation()
                .getLineNumber(), dto.getLocation()
                        .getColumnNumber());
        WfpTarget model = new WfpTarget(targetLocation, parent, deviceType, device);
        for (final FlashInterface flashInterface : device.getFlashInterfaces(true)) {
            if (!this.flasherTargets.isBusSupported(flashInterface.getBus())) {
                continue;
            }
            // Each flash gets the location of its target element rather than a location of its
            // own.
            BaseWfpItem.Location flashLocation = new BaseWfpItem.Location(dto.getLocation()
                    .getLineNumber(), dto.getLocation()
                            .getColumnNumber());
            model.getWfpFlashes()
                    .add(new WfpFlash(flashLocation, model, flashInterface));
        }
        for (final Flash dtoFlash : dto.getFlashInterfaces()) {
            // An entry matches an interface only when the translated bus name, the unit and the
            // chip select all agree. If two entries match the same interface, both add their
            // operations to that one WfpFlash, in file order.
            WfpFlash flashModel = model.getWfpFlashes()
                    .stream()
                    .filter(f -> {
                        String fName1 = this.flasherTargets.getFlashBusIdFromWfpFlashBusName(f.getFlashInterface()
                                .getBus());
                        String fName2 = dtoFlash.getBus();
                        int fUnit1 = f.getFlashInterface()
                                .getUnit();
                        int fUnit2 = dtoFlash.getUnit();
                        int fCS1 = f.getFlashInterface()
                                .getChipSelect();
                        int fCS2 = dtoFlash.getChipSelect();
                        if (fName1.equals(fName2)
                                && fUnit1 == fUnit2
                                && fCS1 == fCS2) {
                            return true;
                        }
                        return false;
                    })
                    .findFirst()
                    .orElse(null);
            if (flashModel == null) {
                // flash interfaces not offered by the device are skipped
                continue;
            }
            this.buildModel(dtoFlash, flashModel);
        }
        return model;
    }

    /**
     * Operations keep their file order. Any operation type other than Data or Erase stops the
     * load.
     */
    private void buildModel(final Flash dto, final WfpFlash model) {
        for (final BaseFlashOperation flashOperationDto : dto.getFlashOperations()) {
            if (flashOperationDto instanceof Data) {
                model.getFlashOperations()
                        .add(buildModel((Data) flashOperationDto, model));
                continue;
            }
            if (flashOperationDto instanceof Erase) {
                model.getFlashOperations()
                        .add(buildModel((Erase) flashOperationDto, model));
                continue;
            }
            throw new RuntimeException("API error. Unknown type flash operation type.");
        }
    }

    /**
     * Values are applied in a fixed order: file, then size, then offset, then condition. Because
     * of this, an explicit size in the control file overrides the size taken from the referenced
     * file.
     */
    private WfpData buildModel(final Data dto, final WfpFlash flash) {

        if (this.files == null && this.xmlDirLocation == null) {
            throw new RuntimeException("Invalid API call. Both xml directory and Archive files where null.");
        }

        final BaseWfpItem.Location location = new BaseWfpItem.Location(dto.getLocation()
                .getLineNumber(), dto.getLocation()
                        .getColumnNumber());
        final WfpData model = new WfpData(location, flash);
        if (dto.getFilePath() != null && !dto.getFilePath()
                .isEmpty()) {
            if (this.files == null) {
                // The relative path is stored as written and resolved against the control file's
                // directory. The size is taken from the file only if the file exists and is not
                // empty; otherwise the size stays at whatever WfpData sets by default.
                model.setFile(dto.getFilePath());
                final File file = new File(this.xmlDirLocation.toFile(), dto.getFilePath());

                if (file.exists() && file.length() != 0) {
                    model.setSize(file.length());
                    // the signature check only applies to chip type id 14
                    if (flash.getWfpTarget()
                            .getDevice()
                            .getChipType()
                            .getId() == 14) {
                        model.setSigned(WfpSignedFileValidator.isSignedFile(file));
                    }
                }
            } else {
                final String searchFileName;
                // When subdirectories are not allowed, only the base name is matched. For example,
                // "bin/fw.bin" is looked up as "fw.bin". Otherwise the whole path must equal the
                // entry name.
                if (!flash.getWfpTarget()
                        .getWfpTargets()
                        .getWfpPackage()
                        .getAllowSubdirs()) {
                    searchFileName = FilenameUtils.getName(dto.getFilePath());
                } else {
                    searchFileName = dto.getFilePath();
                }

                final ArchiveFileEntry fileEntry = this.files.stream()
                        .filter(f -> searchFileName.equals(f.getFileName()))
                        .findFirst()
                        .orElse(null);
                if (fileEntry == null) {
                    throw new RuntimeException(
                            "WFP control file is referencing file name that is missing from the WFP archive. There may be a difference in path style inside the xml file and archiving java lib.");
                }
                // The model stores the archive entry's name, which can differ from the path
                // written in the control file.
                model.setFile(fileEntry.getFileName());
                model.setSize(fileEntry.getSize());
                if (flash.getWfpTarget()
                        .getDevice()
                        .getChipType()
                        .getId() == 14 && fileEntry.getData() != null) {
                    model.setSigned(WfpSignedFileValidator.isSignedData(fileEntry.getData(), fileEntry.getFileName(), this.files));
                }
            }
        }
        if (dto.getSize() != null && !dto.getSize()
                .isEmpty()) {
            // Long.decode accepts decimal, "0x" hex and leading-zero octal. For example, a
            // 8192-byte file with size "0x1000" ends up with size 4096. A malformed number throws
            // NumberFormatException.
            model.setSize(Long.decode(dto.getSize()));
        }
        if (dto.getOffset() != null && !dto.getOffset()
                .isEmpty()) {
            model.setStartOffset(Long.decode(dto.getOffset()));
        }
        if (dto.getCondition() != null && !dto.getCondition()
                .isEmpty()) {
            model.setCondition(dto.getCondition());
        }
        return model;
    }

    /**
     * Follows the same rules as data operations for size, offset and condition, but an erase
     * references no file, so its size comes only from the control file.
     */
    private WfpErase buildModel(final Erase dto, final WfpFlash flash) {
        final BaseWfpItem.Location location = new BaseWfpItem.Location(dto.getLocation()
                .getLineNumber(), dto.getLocation()
                        .getColumnNumber());
        final WfpErase model = new WfpErase(location, flash);

        if (dto.getSize() != null && !dto.getSize()
                .isEmpty()) {
            model.setSize(Long.decode(dto.getSize()));
        }
        if (dto.getOffset() != null && !dto.getOffset()
                .isEmpty()) {
            model.setStartOffset(Long.decode(dto.getOffset()));
        }
        if (dto.getCondition() != null && !dto.getCondition()
                .isEmpty()) {
            model.setCondition(dto.getCondition());
        }

        return model;
    }
}
