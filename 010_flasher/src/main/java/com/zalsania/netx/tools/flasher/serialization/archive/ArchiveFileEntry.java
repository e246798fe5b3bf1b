package com.zalsania.netx.tools.flasher.serialization.archive;

/**
 * One file of an unpacked archive: its entry name, size and (when kept) its data.
 */
public class ArchiveFileEntry {

    private String fileName;
    private long size;
    /**
     * The data is null when it was not kept. The size is set on its own and is not derived from
     * the data.
     */
    private byte[] data;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
