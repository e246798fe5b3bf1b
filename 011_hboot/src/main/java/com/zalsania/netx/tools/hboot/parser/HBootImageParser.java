/*
 * Reads netX hboot images, from a file or a byte array, and turns them into header byte arrays and
 * lists of typed chunk objects. The image type comes only from the file extension, and it selects
 * where the headers and chunk data lie. Communication images are walked chunk by chunk from a
 * type-specific data offset until an all-zero chunk id. Application images are only checked for a
 * single ASIG chunk placed right after the header and the image body that the header declares. The
 * extension checks read addresses from the hboot header or from file headers v3, or look at the
 * last parsed chunk, and test them against a fixed address range. All members are static and hold
 * no mutable state, and each File-based call opens its own RandomAccessFile, so one public call
 * may read the same file several times.
 */
package com.zalsania.netx.tools.hboot.parser;

import com.zalsania.netx.tools.hboot.parser.model.AsigChunk;
import com.zalsania.netx.tools.hboot.parser.model.ExecChunk;
import com.zalsania.netx.tools.hboot.parser.model.HBootChunk;
import com.zalsania.netx.tools.hboot.parser.model.HBootImageType;
import com.zalsania.netx.tools.hboot.parser.model.HtblChunk;
import com.zalsania.netx.tools.hboot.parser.model.SkipChunk;
import com.zalsania.netx.tools.hboot.parser.model.headers.FHv3BootHeaderParams;
import com.zalsania.netx.tools.hboot.parser.model.headers.HBootHeaderParams;
import com.zalsania.netx.tools.hboot.parser.model.headers.NXSHeaderParams;
import com.zalsania.netx.tools.hboot.parser.model.mdup.MdupChunk;
import com.zalsania.netx.tools.hboot.parser.model.next.BootDevice;
import com.zalsania.netx.tools.hboot.parser.model.next.NextChunk;
import com.zalsania.netx.tools.hboot.parser.model.regi.RegiChunk;
import com.zalsania.netx.tools.hboot.parser.model.usip.UsipChunk;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.Assert;

/**
 * Static-only utility; the private constructor prevents instances.
 */
public class HBootImageParser {

    /**
     * Start and end of the half-open address range [start, end) used by hasApplicationExtension,
     * getExtensionStartOffset and hasCommunicationExtension.
     */
    private static final long SQIFLASH_START_ADDRESS = 0x64000000L;
    private static final long SQIFLASH_END_ADDRESS = 0x68000000L;
    /**
     * Added to a SKIP chunk's target before that target is tested against the SQI flash range in
     * hasCommunicationExtension.
     */
    private static final long NXI_START_ADDRESS = 0x103000L;

    /**
     * A chunk id of four zero bytes ends the chunk walk in both parseCommunicationImage variants.
     */
    private static final byte[] STOP_CHUNK = new byte[] {0, 0 ,0, 0};

    /**
     * Chunk ids the communication parser accepts; any other id aborts parsing with an exception.
     * ASIG is not listed because only the application parser reads it.
     */
    private static final Set<String> ALLOWED_CHUNKS;

    static {
        Set<String> chunks = new HashSet<>();
        chunks.add("OPTS");     // Options
        chunks.add("SPIM");     // SPI interface mode
        chunks.add("MDUP");     // Baud rate detection pattern
        chunks.add("FRWL");     // Flash read wait latency programming
        chunks.add("SKIP");     // Skip chunk
        chunks.add("SCPY");     // Segment copy
        chunks.add("TEXT");     // Text data: Offset to destination address in netX RAM + data.
        chunks.add("DATA");
        chunks.add("REGI");     // Register preset
        chunks.add("NEXT");     // Next file
        chunks.add("EXEC");     // Call internal code
        chunks.add("HTBL");     // HBoot image command table
        chunks.add("USIP");     // Code executed at unknown state
        ALLOWED_CHUNKS = Collections.unmodifiableSet(chunks);
    }

    private HBootImageParser() {
    }

    /**
     * Get the file headers v3 or return an empty array if no file headers
     * are present.
     *
     * @param hbootImageFile
     * @return the file headers v3 or an empty array if no file headers are
     * present
     * @throws HBootImageParserException
     */
    public static byte[] getFileHeadersV3(File hbootImageFile) throws HBootImageParserException {
        // The result is discarded; the call still throws when the type declares an hboot header
        // that fails verification, so a bad image fails before file headers v3 are looked for.
        getHBootHeader(hbootImageFile);
        HBootImageType type = getHBootImageType(hbootImageFile);
        if (type == null) {
            return new byte[0];
        }
        // Types without file headers v3 parameters report "none" as an empty array, not as an
        // error.
        FHv3BootHeaderParams params = type.getFHv3BootHeaderParams();
        if (params == null) {
            return new byte[0];
        }

        int offset = params.getOffset();
        int size = params.getSize();

        try (RandomAccessFile raf = new RandomAccessFile(hbootImageFile, "r")) {
            // Only the header part is read first; verifyBootHeader reads words at 0x00 and 0x18,
            // so the configured size must be at least 0x1C bytes.
            byte[] fileHeadersV3Header = new byte[size];
            raf.seek(offset);
            raf.readFully(fileHeadersV3Header);

            // Unlike getHBootHeader, a mismatch here is not an error and only means that no file
            // headers v3 are present.
            if (!verifyBootHeader(fileHeadersV3Header, params.getMagicCookie(), params.getSignature())) {
                // not file headers v3
                return new byte[0];
            }

            // read the complete file headers v3
            int fileHeadersV3Size = type.getFHv3Size();
            // The full block starts at the same offset as its header, so the file is read a second
            // time from that offset with the larger size.
            byte[] fileHeadersV3 = new byte[fileHeadersV3Size];
            raf.seek(offset);
            raf.readFully(fileHeadersV3);

            return fileHeadersV3;
        } catch (IOException e) {
            // EOFException from readFully, thrown when the file is shorter than offset plus size,
            // also ends up here.
            throw new HBootImageParserException(String.format("Failed to read file %s", hbootImageFile.getAbsolutePath()), e);
        }
    }

    /**
     * Get the hboot header or return an empty array if no hboot header is
     * present.
     *
     * @param hbootImageFile
     * @return the hboot header or an empty array if no hboot header is
     * present
     * @throws HBootImageParserException
     */
    public static byte[] getHBootHeader(File hbootImageFile) throws HBootImageParserException {
        // An unknown extension gives a null type, which yields an empty array rather than an
        // exception.
        HBootImageType type = getHBootImageType(hbootImageFile);
        if (type == null) {
            return new byte[0];
        }
        HBootHeaderParams params = type.getHbootHeaderParams();
        if (params == null) {
            // no hboot header
            return new byte[0];
        }
        int offset = params.getOffset();
        int size = params.getSize();

        // The buffer size comes from the type's parameters, and readFully fills it completely or
        // throws.
        byte[] hbootHeader = new byte[size];

        try (RandomAccessFile raf = new RandomAccessFile(hbootImageFile, "r")) {
            raf.seek(offset);
            raf.readFully(hbootHeader);
        } catch (IOException e) {
            throw new HBootImageParserException(String.format("Failed to read file %s", hbootImageFile.getAbsolutePath()), e);
        }

        // An empty array is returned only when the type has no header parameters; a type that
        // expects a header but finds wrong bytes throws instead.
        if (!verifyBootHeader(hbootHeader, params.getMagicCookie(), params.getSignature())) {
            throw new HBootImageParserException("The hboot image does not have an hboot boot header");
        }
        return hbootHeader;
    }

    /**
     * Get the hboot header or return an empty array if no hboot header is
     * present.
     *
     * @param hbootImageContent
     * @param type
     * @return the hboot header or an empty array if no hboot header is
     * present
     * @throws HBootImageParserException
     */
    public static byte[] getHBootHeader(byte[] hbootImageContent, HBootImageType type) throws HBootImageParserException {
        // type must not be null; callers pass a type already resolved from an extension.
        HBootHeaderParams params = type.getHbootHeaderParams();
        if (params == null) {
            // no hboot header
            return new byte[0];
        }
        int offset = params.getOffset();
        int size = params.getSize();

        // copyOfRange pads with zeros past the end of a short array instead of failing, and it
        // throws if offset exceeds the array length; the cookie and signature check then judges
        // the padded bytes.
        byte[] hbootHeader = Arrays.copyOfRange(hbootImageContent, offset, offset + size);

        if (!verifyBootHeader(hbootHeader, params.getMagicCookie(), params.getSignature())) {
            throw new HBootImageParserException("The hboot image does not have an hboot boot header");
        }
        return hbootHeader;
    }

    /**
     * Get the nxs header
     *
     * @param nxsFile
     * @return the nxs header.
     * @throws HBootImageParserException
     */
    public static byte[] getNXSHeader(File nxsFile) throws HBootImageParserException {
        // The NXS parameters are used whatever the file's extension is, so any file can be read as
        // NXS.
        NXSHeaderParams params = HBootImageType.NXS.getNXSHeaderParams();
        int offset = params.getOffset();
        int size = params.getSize();

        byte[] nxsHeader = new byte[size];

        try (RandomAccessFile raf = new RandomAccessFile(nxsFile, "r")) {
            raf.seek(offset);
            raf.readFully(nxsHeader);
        } catch (IOException e) {
            throw new HBootImageParserException(String.format("Failed to read file %s", nxsFile.getAbsolutePath()), e);
        }

        // Only the magic cookie in the first word is compared; NXS headers have no signature
        // check.
        if (!verifyNXSHeader(nxsHeader, params.getMagicCookie())) {
            throw new HBootImageParserException("The image does not have a NXS header");
        }
        return nxsHeader;
    }

    /**
     * Get the nxs header
     *
     * @param nxsContent
     * @return the nxs header.
     * @throws HBootImageParserException
     */
    public static byte[] getNXSHeader(byte[] nxsContent) throws HBootImageParserException {
        NXSHeaderParams params = HBootImageType.NXS.getNXSHeaderParams();
        int offset = params.getOffset();
        int size = params.getSize();

        // As in getHBootHeader(byte[], HBootImageType), bytes past the end of a short array are
        // padded with zeros before the cookie check.
        byte[] nxsHeader = Arrays.copyOfRange(nxsContent, offset, offset + size);

        if (!verifyNXSHeader(nxsHeader, params.getMagicCookie())) {
            throw new HBootImageParserException("The image does not have a NXS header");
        }
        return nxsHeader;
    }

    /**
     * Check if the hboot image contains a file headers v3
     *
     * @param hbootImageFile
     * @return true if the hboot image contains a file headers v3, false otherwise
     * @throws HBootImageParserException
     */
    public static boolean hasFileHeadersV3(File hbootImageFile) throws HBootImageParserException {
        // Exceptions from getFileHeadersV3, such as a failed hboot header check, propagate rather
        // than giving false.
        byte[] fileHeadersV3 = getFileHeadersV3(hbootImageFile);
        if (fileHeadersV3.length != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the hboot image contains an application/communication extension
     *
     * @param hbootImageFile
     * @return true if the image has an extension
     * @throws HBootImageParserException
     */
    public static boolean hasExtension(File hbootImageFile) throws HBootImageParserException {
        // NAI images use the hboot header address check and NXI images use file headers v3 or the
        // chunk walk; every other type, including NAE and unknown extensions, reports no
        // extension.
        HBootImageType type = getHBootImageType(hbootImageFile);
        if (type == HBootImageType.NAI) {
            return hasApplicationExtension(hbootImageFile);
        } else if (type == HBootImageType.NXI) {
            return hasCommunicationExtension(hbootImageFile);
        }
        return false;
    }

    /**
     * Get the offset of the extension. An address inside the SQI flash is
     * returned relative to the SQI flash start, any other address as it is.
     *
     * @param hbootImageFile
     * @return the offset of the extension
     * @throws HBootImageParserException
     */
    public static long getExtensionStartOffset(File hbootImageFile) throws HBootImageParserException {
        // Only NAI images are accepted; every other type, including unknown ones, throws.
        HBootImageType type = getHBootImageType(hbootImageFile);
        if (type == HBootImageType.NAI) {
            long nextHeaderAddress = getApplicationExtensionAddress(hbootImageFile);
            // An address inside the SQI flash range becomes relative, for example 0x64010000 gives
            // 0x10000. Addresses outside the range, and 0 when there is no header, are returned
            // unchanged.
            if (nextHeaderAddress != 0 && nextHeaderAddress >= SQIFLASH_START_ADDRESS && nextHeaderAddress < SQIFLASH_END_ADDRESS) {
                // extension in the sqiflash
                // -> the extension offset will be relative
                nextHeaderAddress = nextHeaderAddress - SQIFLASH_START_ADDRESS;
            }
            return nextHeaderAddress;
        } else {
            throw new HBootImageParserException("Invalid HBoot image type");
        }
    }

    /**
     * Parse the hboot image as an application or communication image
     *
     * @param hbootImageFile
     * @return the list of hboot chunks
     * @throws HBootImageParserException
     */
    public static List<HBootChunk> parse(File hbootImageFile) throws HBootImageParserException {
        // NXS images and unknown extensions produce an empty list, NAI and NAE use the ASIG
        // lookup, and every other known type is walked as a communication image.
        HBootImageType type = getHBootImageType(hbootImageFile);

        if (type == null || type == HBootImageType.NXS) {
            return Collections.emptyList();
        }

        if (type == HBootImageType.NAI || type == HBootImageType.NAE) {
            return parseApplicationImage(hbootImageFile, type);
        } else {
            return parseCommunicationImage(hbootImageFile, type);
        }
    }

    /**
     *
     * Parse the hboot image content as an application or communication image
     *
     * @param hbootImageContent
     * @return the list of hboot chunks
     * @throws HBootImageParserException
     */
    public static List<HBootChunk> parse(byte[] hbootImageContent, String extension) throws HBootImageParserException {
        // With no file name, the caller supplies the extension, and it must have the same form
        // that FilenameUtils.getExtension yields for files, without the dot.
        HBootImageType type = HBootImageType.getByExtension(extension);
        if (type == null || type == HBootImageType.NXS) {
            return Collections.emptyList();
        }
        if (type == HBootImageType.NAI || type == HBootImageType.NAE) {
            return parseApplicationImage(hbootImageContent, type);
        } else {
            return parseCommunicationImage(hbootImageContent, type);
        }
    }

    /**
     * The checksum is the first four bytes of a SHA-384 digest over the chunk id, the length in
     * 32-bit words and the data, read as an unsigned little-endian int.
     */
    public static long calculateChunkChecksum(String chunkId, int chunkLength, byte[] chunkData) throws NoSuchAlgorithmException {
        // Eclipse Assert throws AssertionFailedException when the id is not four characters or the
        // length is not a multiple of four bytes.
        Assert.isTrue(chunkId.length() == 4);
        Assert.isTrue(chunkLength % 4 == 0);
        // The 8 bytes are the four-byte ASCII id plus the four-byte word count. chunkLength is not
        // checked against chunkData, so the two may differ.
        final int dataSize = 8 + (chunkData != null ? chunkData.length : 0);
        ByteBuffer bb = ByteBuffer.allocate(dataSize).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(chunkId.getBytes(StandardCharsets.US_ASCII));
        // The length is stored in words, so a chunkLength of 12 bytes is written as 3.
        bb.putInt(chunkLength / 4);
        if (chunkData != null) {
            bb.put(chunkData);
        }
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-384");
        final byte[] hash = messageDigest.digest(bb.array());
        // Only the first 4 of the 48 digest bytes are kept, and they are read little-endian so
        // that they match the checksum word stored in the image.
        final byte[] checksum = Arrays.copyOf(hash, 4);
        return unsigned(ByteBuffer.wrap(checksum).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    /*
     * Private methods
     */

    private static List<HBootChunk> parseCommunicationImage(File hbootImageFile, HBootImageType type) throws HBootImageParserException {
        // Throws early if the type's hboot header does not verify. The returned bytes are not
        // needed because chunks start at the type's data offset.
        getHBootHeader(hbootImageFile);
        int offset = type.getDataOffset();
        List<HBootChunk> chunks = new ArrayList<>();
        try (RandomAccessFile raf = new RandomAccessFile(hbootImageFile, "r")) {
            raf.seek(offset);
            for (;;) {
                // offset records where each chunk starts; it is stored in the chunk objects and
                // used in error messages.
                offset = (int)raf.getFilePointer();
                byte[] chunkIDBuffer = new byte[4];
                raf.readFully(chunkIDBuffer);
                String chunkID = new String(chunkIDBuffer, StandardCharsets.US_ASCII);
                // The stop id is checked before the allowed set because four zero bytes are not a
                // valid id.
                if (Arrays.equals(chunkIDBuffer, STOP_CHUNK)) {
                    break;
                } else if (!ALLOWED_CHUNKS.contains(chunkID)) {
                    throw new HBootImageParserException(String.format("The hboot image contains an unknown chunk at offset 0x%X", offset));
                }
                // The length field counts 32-bit words, so a field of 5 gives 20 bytes. A very
                // large field overflows int and is then rejected by readChunkData.
                int chunkLength = readLittleEndianInt(raf) * 4;
                // SKIP has a checksum word straight after its length, and SkipChunk works out the
                // target from its offset, length and checksum.
                if (chunkID.equals("SKIP")) {
                    long checksum = unsigned(readLittleEndianInt(raf));
                    SkipChunk skipChunk = new SkipChunk(offset, chunkLength, checksum);
                    chunks.add(skipChunk);
                    // A target beyond the end of the file ends the walk with SKIP as the last
                    // chunk, which hasCommunicationExtension then reads as a jump into flash.
                    if (skipChunk.getSkipTo() > hbootImageFile.length()) {
                        break;
                    }
                    raf.seek(skipChunk.getSkipTo());
                } else if (chunkID.equals("USIP") || chunkID.equals("HTBL")) {
                    // USIP and HTBL take their whole length as data, and no separate checksum word
                    // is read here.
                    byte[] chunkData = readChunkData(raf, chunkLength);
                    if (chunkID.equals("USIP")) {
                        chunks.add(new UsipChunk(offset, chunkLength, chunkData));
                    } else if (chunkID.equals("HTBL")) {
                        chunks.add(new HtblChunk(offset, chunkLength, chunkData));
                    }
                } else {
                    // For the other chunks the last word of the length is the checksum. A field of
                    // 4 gives 16 bytes, 12 of data and 4 of checksum. A field of 0 gives -4, which
                    // readChunkData rejects.
                    byte[] chunkData = readChunkData(raf, chunkLength - 4);
                    long checksum = unsigned(readLittleEndianInt(raf));
                    switch (chunkID) {
                        case "MDUP":
                            chunks.add(new MdupChunk(offset, chunkLength, chunkData, checksum));
                            break;
                        case "REGI":
                            chunks.add(new RegiChunk(offset, chunkLength, chunkData, checksum));
                            break;
                        case "NEXT":
                            chunks.add(new NextChunk(offset, chunkLength, chunkData, checksum));
                            break;
                        case "EXEC":
                            chunks.add(new ExecChunk(offset, chunkLength, chunkData, checksum));
                            break;
                        default:
                            chunks.add(new HBootChunk(offset, chunkID, chunkLength, chunkData, checksum));
                            break;
                    }
                }
            }
        } catch (IOException e) {
            // Any read past the end, including EOFException from readChunkData, is reported with
            // the start offset of the chunk that failed.
            throw new HBootImageParserException(String.format("Unexpected hboot image end at offset 0x%X", offset));
        }
        return chunks;
    }

    private static List<HBootChunk> parseCommunicationImage(byte[] hbootImageContent, HBootImageType type) throws HBootImageParserException {
        // Checks that the hboot header is valid before the walk starts, as the File variant does.
        getHBootHeader(hbootImageContent, type);
        try {
            // Little-endian order makes every getInt below read words the same way
            // readLittleEndianInt does for files.
            ByteBuffer bb = ByteBuffer.wrap(hbootImageContent).order(ByteOrder.LITTLE_ENDIAN);
            bb.position(type.getDataOffset());
            List<HBootChunk> chunks = new ArrayList<>();
            for (;;) {
                int offset = bb.position();
                byte[] chunkIDBuffer = new byte[4];
                bb.get(chunkIDBuffer);
                String chunkID = new String(chunkIDBuffer, StandardCharsets.US_ASCII);
                if (Arrays.equals(chunkIDBuffer, STOP_CHUNK)) {
                    break;
                } else if (!ALLOWED_CHUNKS.contains(chunkID)) {
                    throw new HBootImageParserException(String.format("The hboot image contains an unknown chunk at offset 0x%X", offset));
                }
                int chunkLength = bb.getInt() * 4;
                if (chunkID.equals("SKIP")) {
                    long checksum = unsigned(bb.getInt());
                    SkipChunk skipChunk = new SkipChunk(offset, chunkLength, checksum);
                    chunks.add(skipChunk);
                    // Targets beyond the array end the walk. Otherwise the long target is cast to
                    // int for position().
                    if (skipChunk.getSkipTo() > hbootImageContent.length) {
                        break;
                    }
                    bb.position((int)skipChunk.getSkipTo());
                } else if (chunkID.equals("USIP") || chunkID.equals("HTBL")) {
                    // As in the File variant, USIP and HTBL have no trailing checksum, so their
                    // full length is data.
                    byte[] chunkData = readChunkData(bb, chunkLength);
                    if (chunkID.equals("USIP")) {
                        chunks.add(new UsipChunk(offset, chunkLength, chunkData));
                    } else if (chunkID.equals("HTBL")) {
                        chunks.add(new HtblChunk(offset, chunkLength, chunkData));
                    }
                } else {
                    // The length includes the trailing checksum word, so 4 bytes are left out of
                    // the data.
                    byte[] chunkData = readChunkData(bb, chunkLength - 4);
                    long checksum = unsigned(bb.getInt());
                    switch (chunkID) {
                        case "MDUP":
                            chunks.add(new MdupChunk(offset, chunkLength, chunkData, checksum));
                            break;
                        case "REGI":
                            chunks.add(new RegiChunk(offset, chunkLength, chunkData, checksum));
                            break;
                        case "NEXT":
                            chunks.add(new NextChunk(offset, chunkLength, chunkData, checksum));
                            break;
                        case "EXEC":
                            chunks.add(new ExecChunk(offset, chunkLength, chunkData, checksum));
                            break;
                        default:
                            chunks.add(new HBootChunk(offset, chunkID, chunkLength, chunkData, checksum));
                            break;
                    }
                }
            }
            return chunks;
        } catch (BufferUnderflowException e) {
            // The array length is reported here, not the chunk offset. Unknown chunk ids are
            // thrown above and are not caught by this block.
            throw new HBootImageParserException(String.format("Unexpected hboot image end at offset 0x%X", hbootImageContent.length));
        }
    }

    private static List<HBootChunk> parseApplicationImage(File hbootImageFile, HBootImageType type) throws HBootImageParserException {
        // getHBootHeader throws when there is no valid header; the size word at 0x10 then gives
        // the image body length in bytes.
        byte[] hbootHeader = getHBootHeader(hbootImageFile);
        int hbootImageSize = readHBootHeaderImageSize(hbootHeader);
        HBootHeaderParams params = type.getHbootHeaderParams();
        int offset = params.getOffset();
        int size = params.getSize();
        // ASIG is expected right after the header and the body. A header at 0 of 0x40 bytes with a
        // size word of 0x100 gives 0x40 + 0x400 = 0x440.
        offset += (size + hbootImageSize);
        try (RandomAccessFile raf = new RandomAccessFile(hbootImageFile, "r")) {
            raf.seek(offset);
            // seek past the end is allowed by RandomAccessFile, so a missing tail simply yields an
            // empty list. A tail of 1 to 3 bytes makes readFully throw.
            if (raf.getFilePointer() < raf.length()) {
                byte[] chunkIDBuffer = new byte[4];
                raf.readFully(chunkIDBuffer);
                String chunkID = new String(chunkIDBuffer, StandardCharsets.US_ASCII);
                // Any id other than ASIG means there is no signature chunk, and the empty list
                // below is returned.
                if (chunkID.equals("ASIG")) {
                    int chunkLength = readLittleEndianInt(raf) * 4;
                    // ASIG has no separate checksum, so its whole length is data.
                    byte[] chunkData = readChunkData(raf, chunkLength);
                    // Application parsing returns a fixed-size or immutable list, while
                    // communication parsing returns an ArrayList, so callers must not add to the
                    // result.
                    return Arrays.asList(new AsigChunk(offset, chunkLength, chunkData));
                }
            }
        } catch (IOException e) {
            throw new HBootImageParserException(String.format("Unexpected hboot image end at offset 0x%X", offset));
        }
        return Collections.emptyList();
    }

    private static List<HBootChunk> parseApplicationImage(byte[] hbootImageContent, HBootImageType type) throws HBootImageParserException {
        try {
            byte[] hbootHeader = getHBootHeader(hbootImageContent, type);
            ByteBuffer bb = ByteBuffer.wrap(hbootHeader).order(ByteOrder.LITTLE_ENDIAN);
            // This reads the same size word at 0x10 as readHBootHeaderImageSize, here done inline.
            bb.position(0x10);
            int hbootImageSize = bb.getInt() * 4;
            HBootHeaderParams params = type.getHbootHeaderParams();
            bb = ByteBuffer.wrap(hbootImageContent).order(ByteOrder.LITTLE_ENDIAN);
            // Math.min keeps position() from throwing when the computed end lies past the array,
            // so such images give an empty list through hasRemaining.
            bb.position(Math.min(params.getOffset() + params.getSize() + hbootImageSize, hbootImageContent.length));
            if (bb.hasRemaining()) {
                int offset = bb.position();
                byte[] chunkIDBuffer = new byte[4];
                bb.get(chunkIDBuffer);
                String chunkID = new String(chunkIDBuffer, StandardCharsets.US_ASCII);
                if (chunkID.equals("ASIG")) {
                    int chunkLength = bb.getInt() * 4;
                    byte[] chunkData = readChunkData(bb, chunkLength);
                    return Arrays.asList(new AsigChunk(offset, chunkLength, chunkData));
                }
            }
            return Collections.emptyList();
        } catch (BufferUnderflowException e) {
            throw new HBootImageParserException(String.format("Unexpected hboot image end at offset 0x%X", hbootImageContent.length));
        }
    }

    private static boolean hasCommunicationExtension(File hbootImageFile) throws HBootImageParserException {
        byte[] fileHeadersV3 = getFileHeadersV3(hbootImageFile);
        if (fileHeadersV3.length != 0) {
            ByteBuffer bb = ByteBuffer.wrap(fileHeadersV3).order(ByteOrder.LITTLE_ENDIAN);
            // Always the NXI parameters, since hasExtension only calls this for NXI images. The
            // word 0x30 bytes past the FHv3 header size is tested, and a non-zero value means an
            // extension.
            int offset = HBootImageType.NXI.getFHv3BootHeaderParams().getSize();
            bb.position(offset + 0x30);
            long commonHeaderCRC32 = unsigned(bb.getInt());
            if (commonHeaderCRC32 != 0) {
                // communication extension is present
                return true;
            } else {
                return false;
            }
        } else {
            // no file headers v3: check where the last chunk points to
            List<HBootChunk> chunks = parse(hbootImageFile);
            if (!chunks.isEmpty()) {
                HBootChunk lastChunk = chunks.get(chunks.size() - 1);
                if (lastChunk instanceof SkipChunk) {
                    // The skip target is relative to NXI_START_ADDRESS. For example, a target of
                    // 0x63F00000 gives 0x64003000, which lies in the range, so the result is true.
                    if (((SkipChunk)lastChunk).getSkipTo() + NXI_START_ADDRESS >= SQIFLASH_START_ADDRESS &&
                        ((SkipChunk)lastChunk).getSkipTo() + NXI_START_ADDRESS < SQIFLASH_END_ADDRESS) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (lastChunk instanceof NextChunk) {
                    // A NEXT chunk signals an extension only when it names the SQI flash on chip
                    // select 0; any other device or last chunk gives false.
                    if (((NextChunk)lastChunk).getDevice() == BootDevice.BOOTDEV_SQI_FLASH_CS0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    private static boolean hasApplicationExtension(File hbootImageFile) throws HBootImageParserException {
        // An extension exists when the address word is non-zero and inside
        // [SQIFLASH_START_ADDRESS, SQIFLASH_END_ADDRESS).
        long nextHeaderAddress = getApplicationExtensionAddress(hbootImageFile);
        if (nextHeaderAddress != 0 && nextHeaderAddress >= SQIFLASH_START_ADDRESS && nextHeaderAddress < SQIFLASH_END_ADDRESS) {
            // extension found
            return true;
        }
        // no extension found
        return false;
    }

    private static long getApplicationExtensionAddress(File hbootImageFile) throws HBootImageParserException {
        // A type without hboot header parameters gives 0, which callers treat as no extension.
        byte[] hbootHeader = getHBootHeader(hbootImageFile);
        if (hbootHeader.length == 0) {
            return 0;
        }
        ByteBuffer bb = ByteBuffer.wrap(hbootHeader).order(ByteOrder.LITTLE_ENDIAN);
        bb.position(0x08);
        // The word at 0x08 is read unsigned, so bytes 00 00 00 64 give 0x64000000 as a positive
        // long.
        return unsigned(bb.getInt());
    }

    /**
     * Compares the word at 0x00 with the magic cookie and the word at 0x18 with the signature;
     * both must match.
     */
    private static boolean verifyBootHeader(byte[] hbootHeader, long magicCookie, long signature) {
        ByteBuffer bb = ByteBuffer.wrap(hbootHeader).order(ByteOrder.LITTLE_ENDIAN);
        bb.position(0x00);
        // The unsigned conversion is needed because the parameters are longs. A stored 0xFFFFFFFF
        // would read as int -1 and never equal 4294967295 without it.
        if (unsigned(bb.getInt()) != magicCookie) {
            return false;
        }
        bb.position(0x18);
        if (unsigned(bb.getInt()) != signature) {
            return false;
        }
        return true;
    }

    private static boolean verifyNXSHeader(byte[] nxsHeader, long magicCookie) {
        ByteBuffer bb = ByteBuffer.wrap(nxsHeader).order(ByteOrder.LITTLE_ENDIAN);
        // A freshly wrapped buffer starts at position 0, so this reads the first word.
        if (unsigned(bb.getInt()) == magicCookie) {
            return true;
        }
        return false;
    }

    private static int readHBootHeaderImageSize(byte[] hbootHeader) {
        ByteBuffer bb = ByteBuffer.wrap(hbootHeader).order(ByteOrder.LITTLE_ENDIAN);
        bb.position(0x10);
        // The header stores the body size in words. Counts of 0x20000000 or more overflow int when
        // multiplied by 4.
        return bb.getInt() * 4;
    }

    /**
     * RandomAccessFile.readInt is big-endian, so the four bytes are decoded little-endian through
     * a ByteBuffer instead.
     */
    private static int readLittleEndianInt(RandomAccessFile raf) throws IOException {
        byte[] intBytes = new byte[4];
        raf.readFully(intBytes);
        ByteBuffer bb = ByteBuffer.wrap(intBytes).order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    private static long unsigned(int i) {
        // Keeps the 32-bit pattern as a value from 0 to 4294967295, so header words compare
        // correctly with long constants.
        return Integer.toUnsignedLong(i);
    }

    private static byte[] readChunkData(RandomAccessFile raf, int length) throws IOException {
        // A negative length, for example one overflowed from a word count, or a length longer than
        // what remains is rejected before the array is allocated. EOFException is an IOException,
        // so the callers report it as an unexpected image end.
        if (length < 0 || length > raf.length() - raf.getFilePointer()) {
            throw new EOFException();
        }
        byte[] data = new byte[length];
        raf.readFully(data);
        return data;
    }

    private static byte[] readChunkData(ByteBuffer bb, int length) {
        // Throws the same BufferUnderflowException that bb.get would throw, so the byte-array
        // parsers' catch blocks handle it and no oversized array is allocated.
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] data = new byte[length];
        bb.get(data);
        return data;
    }

    private static HBootImageType getHBootImageType(File hbootImageFile) {
        // Only the extension is used, never the content; for example, fw.nxi gives nxi. An unknown
        // or missing extension gives null.
        String hbootImageFileExtension = FilenameUtils.getExtension(hbootImageFile.getName());
        return HBootImageType.getByExtension(hbootImageFileExtension);
    }
}
