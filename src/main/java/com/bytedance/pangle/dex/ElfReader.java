/*
 * Parses the headers of an ELF file. The constructor opens the file and builds an ElfHeader from
 * its first bytes. It then uses that header's offsets, entry sizes and counts to read every
 * program header and section header into arrays, and finally resolves section names from the
 * section-name string table into a map keyed by name. Ident byte 4 selects the 32-bit or 64-bit
 * field layout and ident byte 5 selects the byte order, and both steer every later read.
 * isValidElf counts a file as valid when this whole parse finishes without an IOException, and
 * then closes the reader.
 */
package com.bytedance.pangle.dex;

import com.bytedance.pangle.util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * ELF文件读取器，用于解析ELF格式的文件
 */
public final class ElfReader implements Closeable {
    /**
     * Table read only by the outer decodeString, which XORs a slice of it with a key; the nested
     * header classes each keep their own table of the same name.
     */
    private static short[] encodedChars;

    /**
     * Owned by this reader and closed in close(); its channel carries every read, so the channel
     * position is state shared across the constructor's steps.
     */
    private final FileInputStream inputStream;
    private ElfHeader header = null;
    private ProgramHeader[] segments = null;
    private SectionHeader[] sections = null;
    /**
     * Filled only when a section-name string table exists; if two sections share a name, the later
     * section replaces the earlier one in the map.
     */
    private final Map<String, SectionHeader> sectionNames = new HashMap<>();

    private ElfReader(File file) throws IOException {
        // 打开文件并读取ELF文件头信息
        this.inputStream = new FileInputStream(file);
        // Every step below first moves this channel to an absolute offset and then reads, so the
        // steps do not depend on where the previous step stopped.
        FileChannel channel = this.inputStream.getChannel();
        // The header must be parsed first, because its phoff, shoff, entry sizes, counts and
        // shStrNdx drive all later reads.
        this.header = new ElfHeader(channel);
        
        // 读取程序头表
        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
        ((Buffer) byteBuffer).limit(this.header.phEntSize);
        // One 128-byte buffer is reused for each entry, with its limit set to the entry size so
        // that one read takes exactly one entry (for example 56 bytes for a 64-bit program
        // header). ElfHeader already rejected any value other than 1 or 2, so value 1 means
        // little-endian and anything else here means big-endian; this order stays in force for the
        // section reads as well.
        byteBuffer.order(this.header.ident[5] == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        channel.position(this.header.phoff);
        this.segments = new ProgramHeader[this.header.phNum];
        for (int i = 0; i < this.segments.length; ++i) {
            // readFully rewinds, fills the buffer up to its limit and flips it, so each
            // ProgramHeader parses from offset 0. Entries are read back to back because the
            // channel advances by one entry size per read.
            ElfReader.readFully(channel, byteBuffer, decodeString(0, 20, 600));
            // Ident byte 4 is passed as elfClass and selects the 32-bit or 64-bit field layout.
            this.segments[i] = new ProgramHeader(byteBuffer, this.header.ident[4]);
        }
        
        // 读取节头表
        channel.position(this.header.shoff);
        ((Buffer) byteBuffer).limit(this.header.shEntSize);
        // Same buffer and byte order, now limited to shEntSize (for example 64 bytes for a 64-bit
        // section header, 40 for a 32-bit one).
        this.sections = new SectionHeader[this.header.shNum];
        for (int i = 0; i < this.sections.length; ++i) {
            ElfReader.readFully(channel, byteBuffer, decodeString(20, 40, 2630));
            this.sections[i] = new SectionHeader(byteBuffer, this.header.ident[4]);
        }
        
        // 读取节名称
        if (this.header.shStrNdx > 0) {
            // shStrNdx indexes the sections array just read. When it is 0, this block is skipped,
            // every section's name stays null and sectionNames stays empty.
            SectionHeader sectionHeader = this.sections[this.header.shStrNdx];
            // The whole string table is loaded into a heap buffer sized from the section's size;
            // readCString depends on that backing array.
            ByteBuffer nameBuffer = ByteBuffer.allocate((int) sectionHeader.size);
            this.inputStream.getChannel().position(sectionHeader.offset);
            // Reads the table from its file offset in one piece, so later lookups are random
            // access within memory.
            ElfReader.readFully(this.inputStream.getChannel(), nameBuffer, decodeString(40, 64, 9028) + sectionHeader.name);
            // Each section's nameOffset is a byte offset into the table; reading from there to the
            // next NUL byte gives the section name.
            for (SectionHeader section : this.sections) {
                ((Buffer) nameBuffer).position(section.nameOffset);
                section.name = ElfReader.readCString(nameBuffer);
                this.sectionNames.put(section.name, section);
            }
        }
    }

    /**
     * 从文件通道中读取字节到字节缓冲区
     */
    private static void readFully(FileChannel fileChannel, ByteBuffer byteBuffer, String description) throws IOException {
        ((Buffer) byteBuffer).rewind();
        // Issues a single read call with no retry loop, so a short read counts as failure.
        int read = fileChannel.read(byteBuffer);
        // The IOException message joins the caller's description, the expected byte count (the
        // limit) and the actual count read.
        if (read != byteBuffer.limit()) {
            throw new IOException(description + decodeString(69, 110, 3511) + byteBuffer.limit() + decodeString(110, 126, 34) + read + decodeString(126, 143, 3253));
        }
        ((Buffer) byteBuffer).flip();
    }

    /**
     * 关闭文件流和释放资源
     */
    @Override
    public final void close() throws IOException {
        // Closing releases the file and drops the parsed tables; header stays assigned, but the
        // reader is not meant for further use.
        this.inputStream.close();
        this.sectionNames.clear();
        this.segments = null;
        this.sections = null;
    }

    /**
     * 判断是否是有效的ELF文件
     */
    public static boolean isValidElf(File file) {
        // Kept outside the try so that the finally block can close whatever was constructed.
        ElfReader elfReader = null;
        try {
            elfReader = new ElfReader(file);
            // Success means only that header, program header, section header and string-table
            // parsing all finished without an IOException.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Runs on both paths; when the constructor threw, elfReader is still null here.
            IoUtils.closeQuietly(elfReader);
        }
    }

    /**
     * 从字节缓冲区中读取C字符串
     */
    private static String readCString(ByteBuffer byteBuffer) {
        // array() requires a heap buffer, which the string-table buffer is, because it came from
        // ByteBuffer.allocate.
        byte[] bytes = byteBuffer.array();
        int start = byteBuffer.position();
        // Scans forward to the NUL terminator or the end of the buffer. Example: ".text\0"
        // starting at position 10 stops at 15, the position then moves to 16, and the length is 16
        // - 10 - 1 = 5.
        while (byteBuffer.hasRemaining() && bytes[byteBuffer.position()] != 0) {
            ((Buffer) byteBuffer).position(byteBuffer.position() + 1);
        }
        ((Buffer) byteBuffer).position(byteBuffer.position() + 1);
        // The minus 1 leaves the terminator out of the string; the charset name also comes from
        // decodeString.
        return new String(bytes, start, byteBuffer.position() - start - 1, Charset.forName(decodeString(64, 69, 4045)));
    }

    /**
     * ELF节头表类
     */
    static final class SectionHeader {
        /**
         * Raw offset into the section-name string table; name is filled from it later by the outer
         * constructor.
         */
        public final int nameOffset;
        public final int type;
        public final long flags;
        public final long addr;
        public final long offset;
        public final long size;
        public final int link;
        public final int info;
        public final long addrAlign;
        public final long entSize;
        public String name;

        private SectionHeader(ByteBuffer byteBuffer, int elfClass) throws IOException {
            // Fields are read in order from the start of the entry: the 32-bit layout is ten
            // 4-byte fields (40 bytes), and the 64-bit layout widens flags, addr, offset, size,
            // addrAlign and entSize to 8 bytes (64 bytes). Values from 32-bit files are widened
            // into the long fields.
            if (elfClass == 1) {
                this.nameOffset = byteBuffer.getInt();
                this.type = byteBuffer.getInt();
                this.flags = byteBuffer.getInt();
                this.addr = byteBuffer.getInt();
                this.offset = byteBuffer.getInt();
                this.size = byteBuffer.getInt();
                this.link = byteBuffer.getInt();
                this.info = byteBuffer.getInt();
                this.addrAlign = byteBuffer.getInt();
                this.entSize = byteBuffer.getInt();
            } else if (elfClass == 2) {
                this.nameOffset = byteBuffer.getInt();
                this.type = byteBuffer.getInt();
                this.flags = byteBuffer.getLong();
                this.addr = byteBuffer.getLong();
                this.offset = byteBuffer.getLong();
                this.size = byteBuffer.getLong();
                this.link = byteBuffer.getInt();
                this.info = byteBuffer.getInt();
                this.addrAlign = byteBuffer.getLong();
                this.entSize = byteBuffer.getLong();
            } else {
                // This decodeString is SectionHeader's own method, so it reads SectionHeader's
                // table, not the outer one.
                throw new IOException(decodeString(0, 22, 184) + elfClass);
            }
            // Left null here; the outer constructor assigns the name only when a string table
            // index is present.
            this.name = null;
        }

        private static short[] encodedChars;

        static {
            encodedChars = new short[]{237, 214, 221, 192, 200, 221, 219, 204, 221, 220, 152, 221, 212, 222, 152, 219, 212, 217, 203, 203, 130, 152};
        }

        /**
         * Shadows the outer decodeString inside SectionHeader: it XORs each entry of this class's
         * table in [start, end) with key and returns the resulting chars.
         */
        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            int index = 0;
            while (index < end - start) {
                chars[index] = (char)(encodedChars[start + index] ^ key);
                ++index;
            }
            return new String(chars);
        }
    }

    /**
     * ELF程序头表类
     */
    static final class ProgramHeader {
        public final int type;
        public final int flags;
        public final long offset;
        public final long vaddr;
        public final long paddr;
        public final long fileSize;
        public final long memSize;
        public final long align;

        private ProgramHeader(ByteBuffer byteBuffer, int elfClass) throws IOException {
            // The two layouts differ in order, not just width: the 32-bit entry (eight 4-byte
            // fields, 32 bytes) has flags after memSize, while the 64-bit entry (56 bytes) has
            // flags second, right after type.
            if (elfClass == 1) {
                this.type = byteBuffer.getInt();
                this.offset = byteBuffer.getInt();
                this.vaddr = byteBuffer.getInt();
                this.paddr = byteBuffer.getInt();
                this.fileSize = byteBuffer.getInt();
                this.memSize = byteBuffer.getInt();
                this.flags = byteBuffer.getInt();
                this.align = byteBuffer.getInt();
            } else if (elfClass == 2) {
                this.type = byteBuffer.getInt();
                this.flags = byteBuffer.getInt();
                this.offset = byteBuffer.getLong();
                this.vaddr = byteBuffer.getLong();
                this.paddr = byteBuffer.getLong();
                this.fileSize = byteBuffer.getLong();
                this.memSize = byteBuffer.getLong();
                this.align = byteBuffer.getLong();
            } else {
                // This call reads ProgramHeader's own table through its own shadowing
                // decodeString.
                throw new IOException(decodeString(0, 22, 10061) + elfClass);
            }
        }

        private static short[] encodedChars;

        static {
            encodedChars = new short[]{10008, 10019, 10024, 10037, 10045, 10024, 10030, 10041, 10024, 10025, 10093, 10024, 10017, 10027, 10093, 10030, 10017, 10028, 10046, 10046, 10103, 10093};
        }

        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            int index = 0;
            while (index < end - start) {
                chars[index] = (char)(encodedChars[start + index] ^ key);
                ++index;
            }
            return new String(chars);
        }
    }

    /**
     * ELF文件头类
     */
    static final class ElfHeader {
        /**
         * The first 16 bytes of the file; indexes 0-3 are checked as the ELF magic, 4 as the class
         * and 5 as the data encoding.
         */
        public final byte[] ident;
        public final short type;
        public final short machine;
        public final int version;
        public final long entry;
        public final long phoff;
        public final long shoff;
        public final int flags;
        public final short ehSize;
        public final short phEntSize;
        public final short phNum;
        public final short shEntSize;
        public final short shNum;
        public final short shStrNdx;

        private ElfHeader(FileChannel fileChannel) throws IOException {
            this.ident = new byte[16];
            // Reading ident from offset 0 leaves the channel at 16, so the readFully below
            // continues right after ident.
            fileChannel.position(0L);
            fileChannel.read(ByteBuffer.wrap(this.ident));
            // Requires the standard ELF magic 0x7F 'E' 'L' 'F'; otherwise the four bytes read are
            // formatted into the exception message.
            if (this.ident[0] != 127 || this.ident[1] != 69 || this.ident[2] != 76 || this.ident[3] != 70) {
                throw new IOException(String.format(decodeString(110, 137, 9279), this.ident[0], this.ident[1], this.ident[2], this.ident[3]));
            }
            // Only class 1 (32-bit) or class 2 (64-bit) is accepted.
            if (this.ident[4] <= 0 || this.ident[4] > 2) {
                throw new IOException(decodeString(0, 15, 9040) + this.ident[4]);
            }
            // Only data encoding 1 or 2 is accepted, which makes the little/big-endian choice
            // below binary.
            if (this.ident[5] <= 0 || this.ident[5] > 2) {
                throw new IOException(decodeString(15, 38, 8895) + this.ident[5]);
            }
            // Holds the rest of the header after ident: 52 - 16 = 36 bytes for a 32-bit file and
            // 64 - 16 = 48 bytes for a 64-bit file.
            ByteBuffer byteBuffer = ByteBuffer.allocate(this.ident[4] == 1 ? 36 : 48);
            byteBuffer.order(this.ident[5] == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            ElfReader.readFully(fileChannel, byteBuffer, decodeString(38, 71, 5065));
            this.type = byteBuffer.getShort();
            this.machine = byteBuffer.getShort();
            this.version = byteBuffer.getInt();
            // Only version 1 passes this check.
            if (this.version <= 0 || this.version > 1) {
                throw new IOException(decodeString(71, 88, 3656) + this.version);
            }
            // entry, phoff and shoff are 4 bytes wide in a 32-bit header and 8 bytes wide in a
            // 64-bit header; everything before and after them has the same width in both layouts.
            if (this.ident[4] == 1) {
                this.entry = byteBuffer.getInt();
                this.phoff = byteBuffer.getInt();
                this.shoff = byteBuffer.getInt();
            } else if (this.ident[4] == 2) {
                this.entry = byteBuffer.getLong();
                this.phoff = byteBuffer.getLong();
                this.shoff = byteBuffer.getLong();
            } else {
                throw new IOException(decodeString(88, 110, 9994) + this.ident[4]);
            }
            // The remaining fields are one int and six shorts, identical in both layouts, which
            // fills the buffer exactly (36 = 2 + 2 + 4 + 3*4 + 4 + 12).
            this.flags = byteBuffer.getInt();
            this.ehSize = byteBuffer.getShort();
            this.phEntSize = byteBuffer.getShort();
            this.phNum = byteBuffer.getShort();
            this.shEntSize = byteBuffer.getShort();
            this.shNum = byteBuffer.getShort();
            this.shStrNdx = byteBuffer.getShort();
        }

        private static short[] encodedChars;

        static {
            encodedChars = new short[]{9010, 9009, 9012, 9072, 9013, 9020, 9014, 9072, 9011, 9020, 9009, 8995, 8995, 9066, 9072, 8925, 8926, 8923, 8863, 8922, 8915, 8921, 8863, 8923, 8926, 8907, 8926, 8863, 8922, 8913, 8924, 8912, 8923, 8918, 8913, 8920, 8837, 8863, 5039, 5032, 5024, 5029, 5036, 5037, 5097, 5053, 5030, 5097, 5051, 5036, 5032, 5037, 5097, 5051, 5036, 5050, 5053, 5097, 5049, 5032, 5051, 5053, 5097, 5030, 5039, 5097, 5036, 5025, 5037, 5051, 5095, 3626, 3625, 3628, 3688, 3629, 3620, 3630, 3688, 3646, 3629, 3642, 3643, 3617, 3623, 3622, 3698, 3688, 10079, 10084, 10095, 10098, 10106, 10095, 10089, 10110, 10095, 10094, 10026, 10095, 10086, 10092, 10026, 10089, 10086, 10091, 10105, 10105, 10032, 10026, 9309, 9310, 9307, 9247, 9306, 9299, 9305, 9247, 9298, 9310, 9304, 9302, 9308, 9221, 9247, 9242, 9287, 9247, 9242, 9287, 9247, 9242, 9287, 9247, 9242, 9287, 9233};
        }

        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            int index = 0;
            while (index < end - start) {
                chars[index] = (char)(encodedChars[start + index] ^ key);
                ++index;
            }
            return new String(chars);
        }
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        int index = 0;
        while (index < end - start) {
            chars[index] = (char)(encodedChars[start + index] ^ key);
            ++index;
        }
        return new String(chars);
    }

    static {
        // Loaded once per class; the outer decodeString indexes it by absolute start and end
        // positions.
        encodedChars = new short[]{574, 569, 561, 564, 573, 572, 632, 556, 567, 632, 554, 573, 569, 572, 632, 552, 560, 572, 554, 630, 2592, 2599, 2607, 2602, 2595, 2594, 2662, 2610, 2601, 2662, 2612, 2595, 2599, 2594, 2662, 2613, 2606, 2594, 2612, 2664, 8994, 8997, 9005, 9000, 8993, 8992, 9060, 9008, 9003, 9060, 9014, 8993, 8997, 8992, 9060, 9015, 8993, 8999, 9008, 9005, 9003, 9002, 9086, 9060, 3980, 3998, 3982, 3972, 3972, 3479, 3557, 3538, 3524, 3523, 3479, 3541, 3534, 3523, 3538, 3524, 3479, 3550, 3545, 3524, 3522, 3537, 3537, 3550, 3540, 3550, 3538, 3545, 3523, 3483, 3479, 3538, 3535, 3527, 3538, 3540, 3523, 3479, 3523, 3544, 3479, 3525, 3538, 3542, 3539, 3479, 2, 64, 91, 86, 71, 81, 2, 64, 87, 86, 2, 77, 76, 78, 91, 2, 3221, 3287, 3276, 3265, 3280, 3270, 3221, 3266, 3280, 3271, 3280, 3221, 3271, 3280, 3284, 3281, 3227};
    }
}
