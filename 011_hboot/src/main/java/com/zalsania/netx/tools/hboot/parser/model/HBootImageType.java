/*
 * Catalogue of HBoot image file types keyed by file extension. Each constant records which header
 * parameter objects its layout carries and the byte offset where its data begins. A header that
 * the type lacks stays null. Callers look a type up with getByExtension, then read its header
 * parameters and data offset, and can use getFHv3Size for the combined FHv3 header length.
 */
package com.zalsania.netx.tools.hboot.parser.model;

import com.zalsania.netx.tools.hboot.parser.model.headers.FHv3BootHeaderParams;
import com.zalsania.netx.tools.hboot.parser.model.headers.FHv3CommonHeaderParams;
import com.zalsania.netx.tools.hboot.parser.model.headers.FHv3DeviceHeaderParams;
import com.zalsania.netx.tools.hboot.parser.model.headers.FHv3ModuleHeaderParams;
import com.zalsania.netx.tools.hboot.parser.model.headers.HBootHeaderParams;
import com.zalsania.netx.tools.hboot.parser.model.headers.NXSHeaderParams;

public enum HBootImageType {

    BIN("bin", new HBootHeaderParams(0, 4089360128L, 1213157197L), null, null, null, null,
            64),

    HWC("hwc", new HBootHeaderParams(0, 4089360128L, 1213157197L), null, null, null, null,
            64),

    /**
     * FHv3-only layout: all four FHv3 headers are present, but getHbootHeaderParams returns null.
     */
    NXI("nxi", null, new FHv3BootHeaderParams(0, 1230523950L, 1481917774L), new FHv3CommonHeaderParams(
            64), new FHv3DeviceHeaderParams(128),
            new FHv3ModuleHeaderParams(192),
            512),

    /**
     * NXE combines both layouts, with FHv3 headers at 0, 64, 128 and 192, the HBoot header at 384,
     * and data at 448, which is 64 past the HBoot header, as with 0 and 64 for BIN.
     */
    NXE("nxe", new HBootHeaderParams(384, 4089360128L, 1213157197L), new FHv3BootHeaderParams(0,
            1163415086L, 1481917774L), new FHv3CommonHeaderParams(64), new FHv3DeviceHeaderParams(
            128), new FHv3ModuleHeaderParams(192),
            448),

    /**
     * Same layout as BIN, with a different second HBoot header value.
     */
    MWC("mwc", new HBootHeaderParams(0, 4088241664L, 1213157197L), null, null, null, null,
            64),

    MXF("mxf", null, new FHv3BootHeaderParams(0, 1180192046L, 1481917774L), new FHv3CommonHeaderParams(
            64), new FHv3DeviceHeaderParams(128),
            new FHv3ModuleHeaderParams(192),
            512),

    /**
     * Like the other types, the common header sits at 576 on the 64-byte grid used by
     * 512 and 640.
     */
    NAI("nai", new HBootHeaderParams(448, 4089360128L, 1095782465L), new FHv3BootHeaderParams(
            512, 1229016622L, 1481917774L), new FHv3CommonHeaderParams(
            576), new FHv3DeviceHeaderParams(640),
            null, 704),

    /**
     * NAE and NAI carry no module header, so getFHv3ModuleHeaderParams returns null for them and
     * getFHv3Size counts only three headers.
     */
    NAE("nae", new HBootHeaderParams(0, 4089360128L, 1095782465L), new FHv3BootHeaderParams(64,
            1161907758L, 1481917774L), new FHv3CommonHeaderParams(128),
            new FHv3DeviceHeaderParams(192), null,
            704),

    USP("usp", new HBootHeaderParams(0, 4089360128L, 1213157197L), null, null, null, null,
            64),

    /**
     * NXS is the only type built with the NXS constructor, so every HBoot and FHv3 getter returns
     * null for it.
     */
    NXS("nxs", new NXSHeaderParams(0, 1398296110L), 644);

    /** The image extension */
    private String extension;

    private HBootHeaderParams hbootHeaderParams;
    private FHv3BootHeaderParams fhv3BootHeaderParams;
    private FHv3CommonHeaderParams fhv3CommonHeaderParams;
    private FHv3DeviceHeaderParams fhv3DeviceHeaderParams;
    private FHv3ModuleHeaderParams fhv3ModuleHeaderParams;
    private NXSHeaderParams nxsHeaderParams;

    /** The offset in bytes where the data starts */
    private int dataOffset;

    /**
     * Leaves nxsHeaderParams null, so getNXSHeaderParams returns null for every type except NXS.
     */
    HBootImageType(String extension, HBootHeaderParams hbootHeaderParams, FHv3BootHeaderParams fhv3BootHeaderParams,
            FHv3CommonHeaderParams fhv3CommonHeaderParams, FHv3DeviceHeaderParams fhv3DeviceHeaderParams,
            FHv3ModuleHeaderParams fhv3ModuleHeaderParams, int dataOffset) {
        this.extension = extension;
        this.hbootHeaderParams = hbootHeaderParams;
        this.fhv3BootHeaderParams = fhv3BootHeaderParams;
        this.fhv3CommonHeaderParams = fhv3CommonHeaderParams;
        this.fhv3DeviceHeaderParams = fhv3DeviceHeaderParams;
        this.fhv3ModuleHeaderParams = fhv3ModuleHeaderParams;
        this.dataOffset = dataOffset;
    }

    /**
     * Sets only the NXS parameters; the HBoot and FHv3 fields keep their default null.
     */
    HBootImageType(String extension, NXSHeaderParams nxsHeaderParams, int dataOffset) {
        this.extension = extension;
        this.nxsHeaderParams = nxsHeaderParams;
        this.dataOffset = dataOffset;
    }

    /**
     * @return the file extension for this image type
     */
    public String getExtension() {
        return extension;
    }

    public FHv3BootHeaderParams getFHv3BootHeaderParams() {
        return fhv3BootHeaderParams;
    }

    public FHv3CommonHeaderParams getFhv3CommonHeaderParams() {
        return fhv3CommonHeaderParams;
    }

    public FHv3DeviceHeaderParams getFHv3DeviceHeaderParams() {
        return fhv3DeviceHeaderParams;
    }

    public FHv3ModuleHeaderParams getFHv3ModuleHeaderParams() {
        return fhv3ModuleHeaderParams;
    }

    /**
     * @return see {@link HBootHeaderParams}
     */
    public HBootHeaderParams getHbootHeaderParams() {
        return hbootHeaderParams;
    }

    /**
     * @return see {@link NXSHeaderParams}
     */
    public NXSHeaderParams getNXSHeaderParams() {
        return nxsHeaderParams;
    }

    /**
     * @return the size of the fhv3 header in bytes
     */
    public int getFHv3Size() {
        // Adds the size of each FHv3 header that is present and skips null ones. For BIN, HWC,
        // MWC, USP and NXS all four are null, so the result is 0.
        int size = 0;
        size += fhv3BootHeaderParams != null ? fhv3BootHeaderParams.getSize() : 0;
        size += fhv3CommonHeaderParams != null ? fhv3CommonHeaderParams.getSize() : 0;
        size += fhv3DeviceHeaderParams != null ? fhv3DeviceHeaderParams.getSize() : 0;
        size += fhv3ModuleHeaderParams != null ? fhv3ModuleHeaderParams.getSize() : 0;

        return size;
    }

    /**
     * @return the offset in bytes where the data starts
     */
    public int getDataOffset() {
        return dataOffset;
    }

    /**
     * @param extension
     *            the file extension to get a header type for, e.g. "bin"
     * @return the corresponding HBootImageType
     */
    public static HBootImageType getByExtension(String extension) {
        // Scans in declaration order; the extensions are unique, so at most one constant can
        // match.
        for (HBootImageType type : HBootImageType.values()) {
            // Case-insensitive, so "NXE" finds NXE; a null argument makes equalsIgnoreCase return
            // false for every type.
            if (type.getExtension().equalsIgnoreCase(extension)) {
                return type;
            }
        }

        // When nothing matches, including null input, the result is null rather than an exception.
        return null;
    }

}
