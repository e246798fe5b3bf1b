/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.utils.elf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr32;

/** Reads the section headers of a 32-bit or 64-bit ELF file. */
public class Elf {
    private final Section[] sections;

    public static class Section {
        public static final int SHT_PROGBITS = 1;
        public static final int SHF_WRITE = 0x1;
        public static final int SHF_ALLOC = 0x2;
        public static final int SHF_EXECINSTR = 0x4;

        public long sh_name;
        public int sh_type;
        public long sh_flags;
        public IAddress sh_addr;
        public long sh_offset;
        public long sh_size;
        String name = "";

        @Override
        public String toString() {
            return name;
        }
    }

    public Elf(String file) throws IOException {
        byte[] data;
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            data = new byte[(int) f.length()];
            f.readFully(data);
        }
        if (data.length < 52 || data[0] != 0x7f || data[1] != 'E' || data[2] != 'L' || data[3] != 'F') {
            throw new IOException("Not an ELF file: " + file);
        }
        boolean is64 = data[4] == 2;
        ByteBuffer b = ByteBuffer.wrap(data).order(data[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long shoff = is64 ? b.getLong(0x28) : b.getInt(0x20) & 0xFFFFFFFFL;
        int shentsize = b.getShort(is64 ? 0x3A : 0x2E) & 0xFFFF;
        int shnum = b.getShort(is64 ? 0x3C : 0x30) & 0xFFFF;
        int shstrndx = b.getShort(is64 ? 0x3E : 0x32) & 0xFFFF;
        sections = new Section[shnum];
        for (int i = 0; i < shnum; i++) {
            int o = (int) (shoff + (long) i * shentsize);
            Section s = new Section();
            s.sh_name = b.getInt(o) & 0xFFFFFFFFL;
            s.sh_type = b.getInt(o + 4);
            s.sh_flags = is64 ? b.getLong(o + 8) : b.getInt(o + 8) & 0xFFFFFFFFL;
            // Addresses are always wrapped in Addr32, so a 64-bit file keeps only the low 32 bits
            // of each address; CDT's Elf uses a 64-bit address for 64-bit files.
            s.sh_addr = new Addr32(is64 ? b.getLong(o + 16) : b.getInt(o + 12));
            s.sh_offset = is64 ? b.getLong(o + 24) : b.getInt(o + 16) & 0xFFFFFFFFL;
            s.sh_size = is64 ? b.getLong(o + 32) : b.getInt(o + 20) & 0xFFFFFFFFL;
            sections[i] = s;
        }
        if (shstrndx < shnum) {
            int strOff = (int) sections[shstrndx].sh_offset;
            for (Section s : sections) {
                int start = strOff + (int) s.sh_name;
                int end = start;
                while (end < data.length && data[end] != 0) {
                    end++;
                }
                s.name = new String(data, start, end - start, StandardCharsets.US_ASCII);
            }
        }
    }

    public Section[] getSections() {
        return sections;
    }

    /**
     * This does nothing because the constructor read the whole file into memory and closed it;
     * CDT's Elf keeps the file open until dispose closes it.
     */
    public void dispose() {
    }
}
