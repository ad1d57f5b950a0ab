/*
 * Rewrites resource ids inside a plugin APK in place so that they match the host application's
 * ids, and saves the updated id map as JSON beside the APK. `verify` loads the JSON either from a
 * sibling file or from a zip entry, collects the entry names to process, and passes `rewrite` a
 * visitor whose `remap` looks up each old id's descriptor and resolves it through the host's
 * Resources. `rewrite` maps the file read-write, walks the ZIP central directory, and copies each
 * listed stored entry's bytes. It hands those bytes to `ResourceRewriter` or
 * `ResourceTableRewriter` according to the entry name, then writes them back at the same offset.
 * `verify` reports 100 for success, 200 when a required zip entry is missing and 300 for any
 * failure.
 */
package com.bytedance.pangle.res.archive;

import android.content.res.Resources;
import android.text.TextUtils;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.util.FileUtils;
import com.bytedance.pangle.util.IoUtils;
import com.bytedance.pangle.util.PairValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SortType {
    /**
     * Returns 100 on success, even when no id changed. It returns 200 without touching anything
     * when the zip lacks the entry looked up below. Any failure returns 300, with the reason
     * appended to error.
     */
    public final int verify(File file, boolean isExternal, StringBuilder error) {
        String TAG = decode(268, 287, 1233);
        String idMapKey = decode(200, 210, 381);

        String errorMessage = decode(183, 200, 6036);
        String MISSING_FILE_MESSAGE = decode(210, 243, 6033);
        String FAILURE_MESSAGE = decode(243, 268, 1108);

        ZipFile zipFile = null;
        // Stays 100 unless the JSON write fails or an exception is caught.
        int retCode = 100;
        try {
            zipFile = new ZipFile(file);
            ZipEntry zipEntry = zipFile.getEntry(decode(287, 308, 296));
            // The zip is still closed by the finally block on this early return.
            if (zipEntry == null) {
                return 200;
            }

            String outputFileName = decode(308, 321, 4859);
            String jsonContent;
            // In external mode the JSON comes from the sibling file, and that same file is
            // overwritten with the updated map at the end. Otherwise the JSON is read from the zip
            // entry found above.
            if (isExternal) {
                File file2 = new File(file.getParentFile(), outputFileName);
                if (!file2.exists()) {
                    ZeusLogger.errReport(TAG, MISSING_FILE_MESSAGE + file2.getAbsolutePath());
                    error.append(MISSING_FILE_MESSAGE + file2.getAbsolutePath());
                    return 300;
                }

                FileInputStream fileInputStream = new FileInputStream(file2);
                FileChannel fc = fileInputStream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0L, fc.size());
                // Maps the whole sibling file read-only and decodes it with the platform default
                // charset.
                jsonContent = Charset.defaultCharset().newDecoder().decode(bb.asReadOnlyBuffer()).toString();
                fc.close();
                fileInputStream.close();
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream is = zipFile.getInputStream(zipEntry);
                // A null stream leaves out empty, which the emptiness check below turns into code
                // 300.
                if (is != null) {
                    ReadableByteChannel src = Channels.newChannel(is);
                    WritableByteChannel dest = Channels.newChannel(out);
                    FileUtils.copy(src, dest);
                    src.close();
                    dest.close();
                }
                jsonContent = out.toString();
            }

            // An empty result from either source stops the process before the APK is mapped.
            if (android.text.TextUtils.isEmpty(jsonContent)) {
                ZeusLogger.errReport(TAG, decode(321, 361, 5959) + isExternal);
                error.append(decode(361, 403, 6278) + isExternal);

                return 300;
            }

            // Parsing the same text twice keeps lookups in the old map separate from the edits
            // made to the new one, so removing or adding keys during remapping cannot change later
            // lookups.
            JSONObject j_data_old = new JSONObject(jsonContent);
            JSONObject j_data_new = new JSONObject(jsonContent);

            // The targets array lists zip entry names to process. A wrong JSON type or a
            // non-string element throws a `ClassCastException`, which the catch below reports as
            // code 300.
            JSONArray jTargetEntriesArray = (JSONArray) j_data_old.get(decode(403, 412, 1515));
            HashSet<String> targetEntriesSet = new HashSet<String>();
            for (int i = 0; i < jTargetEntriesArray.length(); ++i) {
                targetEntriesSet.add((String) jTargetEntriesArray.get(i));
            }

            JSONObject oldIdMap = (JSONObject) j_data_old.get(idMapKey);
            JSONObject newIdMap = (JSONObject) j_data_new.get(idMapKey);

            // A one-element array lets the anonymous visitor increment a counter captured from
            // this method; it counts ids whose value actually changed.
            final int[] count = new int[1];

            rewrite(file, targetEntriesSet, new ResourceVisitor() {
                // This is the visitor's own message table, used only by its own `decode`.
                private final short[] encoded = {7001, 6929, 356, 7475, 7788, 4075, 4052, 4036, 4034, 3998,
                        4056, 4063, 4034, 4037, 4048, 4061, 4061, 4078, 4033, 4048, 4063, 4054, 4061,
                        4052, 8235, 8233, 8248, 8197, 8232, 8233, 8226, 8248, 8229, 8234, 8229, 8233,
                        8254, 8300, 8234, 8237, 8229, 8224, 8233, 8232, 8290, 8300, 8254, 8233, 8255,
                        8194, 8237, 8225, 8233, 8300, 8229, 8255, 8300, 6900, 6897, 6885, 6880, 6901,
                        6884, 6817, 6899, 6884, 6898, 6860, 6880, 6897, 6897, 6888, 6895, 6886, 6851,
                        6880, 6890, 6817, 6887, 6880, 6888, 6893, 6884, 6885, 6831};

                @Override
                public int remap(final int oldId) {
                    String RESOURCE_PREFIX = decode(0, 2, 7017);
                    String resIdStr = RESOURCE_PREFIX + Integer.toHexString(oldId);
                    String resourceOldInfo = (String) oldIdMap.opt(resIdStr);
                    if (resourceOldInfo == null) {
                        return oldId;
                    }
                    Resources localResources = Zeus.getAppApplication().getResources();
                    String separator = decode(2, 3, 324);
                    String resourceNewEntryName = resourceOldInfo.split(separator)[1];
                    String resourceNewType = resourceOldInfo.split(separator)[0];
                    String packageName = Zeus.getAppApplication().getPackageName();
                    int ret = localResources.getIdentifier(resourceNewEntryName, resourceNewType, packageName);
                    // `getIdentifier` returns 0 when nothing matches. The retry uses `replaceAll`,
                    // whose first argument is a regular expression.
                    if (ret == 0) {
                        // Retry the lookup with a rewritten entry name
                        resourceNewEntryName = resourceNewEntryName.replaceAll(decode(3, 4, 7532), decode(4, 5, 7746));
                        ret = localResources.getIdentifier(resourceNewEntryName, resourceNewType, packageName);
                    }
                    String logTag = decode(5, 24, 4017);
                    // If both lookups fail, the old id is kept and only a warning is logged.
                    if (ret == 0) {
                        ZeusLogger.w(logTag, decode(24, 57, 8268) + resourceOldInfo);
                        return oldId;
                    }
                    String newId = RESOURCE_PREFIX + Integer.toHexString(ret);
                    // The old key is removed only while it still holds this same descriptor. This
                    // protects an entry that an earlier remap stored under this key because that
                    // resource's new id equalled this old id.
                    if (android.text.TextUtils.equals(newIdMap.optString(resIdStr), resourceOldInfo)) {
                        newIdMap.remove(resIdStr);
                    }
                    try {
                        // When ret equals oldId, this puts back the key just removed.
                        newIdMap.put(newId, resourceOldInfo);
                    } catch (Throwable e) {
                        ZeusLogger.errReport(logTag, decode(57, 85, 6785), e);
                    }
                    if (ret != oldId) {
                        count[0]++;
                    }
                    return ret;
                }

                @Override
                public boolean contains(String packageName) {
                    return targetEntriesSet.contains(packageName);
                }

                private String decode(int start, int end, int key) {
                    char[] cs = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        cs[i] = (char) (encoded[start + i] ^ key);
                    }
                    return new String(cs);
                }
            });

            ZeusLogger.d(TAG, decode(412, 430, 4432) + count[0]);

            // Writes the whole updated map to the file beside the APK. A false result has already
            // had its details appended to error by `writeToFile`.
            boolean ret = FileUtils.writeToFile(j_data_new.toString(), new File(file.getParentFile(), outputFileName), error);
            if (!ret) {
                ZeusLogger.errReport(TAG, errorMessage + error.toString());
                error.append(errorMessage);
                retCode = 300;
            }
        } catch (Throwable e) {
            ZeusLogger.errReport(TAG, FAILURE_MESSAGE + e.getMessage(), e);
            error.append(FAILURE_MESSAGE + e.getMessage());
            retCode = 300;
        } finally {
            if (zipFile != null) {
                IoUtils.close(zipFile);
            }
        }
        return retCode;
    }

    /**
     * Edits the APK in place through a read-write mapping. Each entry named in preloadPre must be
     * stored uncompressed; its data is copied out, given to a rewriter and copied back. Because
     * the rewriters receive a fixed-length array, an entry's size and every offset in the file
     * stay the same.
     */
    private static void rewrite(File inputApk, HashSet<String> preloadPre, ResourceVisitor visitor) throws Throwable {
        MappedByteBuffer mMappedByteBuffer = mapFile(inputApk);
        int centralDirOffset = 0;
        // find end central record offset
        int endCentralOffset = -1;
        // 22 bytes is the size of an end-of-central-directory record with an empty comment.
        int endCentralMinLen = 22;
        int n = mMappedByteBuffer.capacity();
        if (n >= endCentralMinLen) {
            // j is the candidate comment length, searched up to 65535, the largest a 16-bit field
            // allows. A record matches when its signature is found and its comment-length field at
            // +20 equals j, so it ends exactly at the end of the file. For a 1000-byte file with
            // no comment, j = 0 tests o = 978.
            int maxLen = Math.min(n - endCentralMinLen, 65535);
            int j = 0;
            while (j < maxLen) {
                int o = n - endCentralMinLen - j;
                if (mMappedByteBuffer.getInt(o) == 0x06054b50 && mMappedByteBuffer.getShort(o + 4 + 2 + 2 + 2 + 2 + 4 + 4) == j) {
                    endCentralOffset = o;
                    break;
                }
                ++j;
            }
        }
        if (-1 == endCentralOffset) {
            throw new Throwable(decode(157, 183, 2297));
        }

        // The central directory size is at +12 and its start offset is at +16.
        int centralSize = mMappedByteBuffer.getInt(endCentralOffset + 4 + 2 + 2 + 2 + 2);
        centralDirOffset = mMappedByteBuffer.getInt(endCentralOffset + 4 + 2 + 2 + 2 + 2 + 4);
        int offset = centralDirOffset;
        while (offset < centralDirOffset + centralSize) {
            // Each central directory header must begin with the signature 0x02014b50; anything
            // else aborts the scan.
            if (mMappedByteBuffer.getInt(offset) != 0x02014b50) {
                throw new RuntimeException(decode(130, 157, 5044) + mMappedByteBuffer.getInt(offset));
            }
            // read file name position, length, next file start offset.
            int fileNameLen = mMappedByteBuffer.getShort(offset + 28);
            int extraLen = mMappedByteBuffer.getShort(offset + 30);
            int commentLen = mMappedByteBuffer.getShort(offset + 32);
            int keyLen = fileNameLen;
            byte[] keyBytes = new byte[keyLen];
            for (int i = 0; i < keyLen; ++i) {
                // The file name starts right after the fixed 46-byte header, and `new String`
                // decodes it with the platform default charset.
                keyBytes[i] = mMappedByteBuffer.get((offset + 4 + 2 + 2 + 2 + 2 + 2 + 2 + 4 + 4 + 4 + 2 + 2 + 2 + 2 + 2 + 4 + 4) + i);
            }
            String key = new String(keyBytes);
            // The compressed size is at +20 and the uncompressed size at +24.
            int compSize = mMappedByteBuffer.getInt(offset + 20);
            int unCompSize = mMappedByteBuffer.getInt(offset + 24);
            // Moves to the next header, which begins 46 + name + extra + comment bytes later.
            offset = offset + 4 + 2 + 2 + 2 + 2 + 2 + 2 + 4 + 4 + 4 + 2 + 2 + 2 + 2 + 2 + 4 + 4 + fileNameLen + extraLen + commentLen;

            if (preloadPre.contains(key)) {
                // Only entries with equal sizes, meaning stored without compression, can be edited
                // byte for byte in place.
                if (compSize != unCompSize) {
                    throw new Throwable(key + decode(115, 130, 7473));
                }

                // local header offset is the last field of the central directory entry
                PairValue<Integer, byte[]> pairValue = readLocalEntry(mMappedByteBuffer, mMappedByteBuffer.getInt(offset - Integer.SIZE / Byte.SIZE - fileNameLen - extraLen - commentLen), key);
                try {
                    // The primary name, and names with both the prefix and the suffix, go to
                    // `ResourceRewriter`, while the table name goes to `ResourceTableRewriter`.
                    // Other listed names are written back unchanged.
                    if (!android.text.TextUtils.isEmpty(key) && visitor.contains(key)) {
                        String primaryEntryName = decode(74, 93, 8471);
                        String entryPrefix = decode(97, 101, 6944);
                        String entrySuffix = decode(93, 97, 3848);
                        String facadeEntryName = decode(101, 115, 7463);
                        if (key.equals(primaryEntryName)) {
                            ResourceRewriter.rewrite(pairValue.second, visitor);
                        } else if ((key.endsWith(entrySuffix) && key.startsWith(entryPrefix)) || TextUtils.equals(key, primaryEntryName)) {
                            ResourceRewriter.rewrite(pairValue.second, visitor);
                        } else if (key.equals(facadeEntryName)) {
                            new ResourceTableRewriter(pairValue.second, visitor).apply();
                        }
                    }
                } catch (Throwable t) {
                    // Any failure, checked or not, ends the whole scan; entries handled before it
                    // remain written.
                    throw new RuntimeException(t);
                }
                // pairValue.first is the absolute offset of the entry's data, so the possibly
                // changed bytes overwrite the original ones in the file.
                for (int i = 0; i < pairValue.second.length; ++i) {
                    mMappedByteBuffer.put(pairValue.first + i, pairValue.second[i]);
                }
            }
        }
    }

    /**
     * Checks the local header signature 0x04034b50 and requires the sizes at +18 and +22 to be
     * equal. The local name and extra lengths are read from this header because the extra length
     * can differ from the central one. It returns the data offset together with a copy of the
     * data.
     */
    private static PairValue<Integer, byte[]> readLocalEntry(MappedByteBuffer mappedByteBuffer, int offset, String key) {
        int sign = mappedByteBuffer.getInt(offset);
        if (sign != 0x04034b50) {
            throw new RuntimeException(decode(35, 62, 8053) + sign + decode(62, 72, 4679) + key);
        }

        int compressMode = mappedByteBuffer.getInt(offset + 4 + 2 + 2 + 2 + 2 + 2 + 4);
        int unCompressMode = mappedByteBuffer.getInt(offset + 4 + 2 + 2 + 2 + 2 + 2 + 4 + 4);
        if (compressMode != unCompressMode) {
            throw new RuntimeException(key + decode(0, 29, 8216) + compressMode + decode(29, 35, 8102) + unCompressMode);
        }

        byte[] unpack = new byte[unCompressMode];
        // The fixed local header is 30 bytes long; the name length is at +26 and the extra length
        // at +28.
        int fileHeadLength = 4 + 2 + 2 + 2 + 2 + 2 + 4 + 4 + 4 + 2 + 2;
        int fileNameLen = mappedByteBuffer.getShort(4 + offset + 2 + 2 + 2 + 2 + 2 + 4 + 4 + 4);
        int extraLen = mappedByteBuffer.getShort(4 + offset + 2 + 2 + 2 + 2 + 2 + 4 + 4 + 4 + 2);
        int dataOffset = offset + fileHeadLength + fileNameLen + extraLen;
        for (int i = 0; i < unCompressMode; ++i) {
            unpack[i] = mappedByteBuffer.get(dataOffset + i);
        }
        return new PairValue<Integer, byte[]>(dataOffset, unpack);
    }

    /**
     * Maps the whole file read-write, which requires the decoded open mode to allow writing. It
     * then reads through the mapping in 4 MiB chunks, so a 10 MiB file takes two full chunks and a
     * 2 MiB remainder. Later code uses only absolute get and put, so the position left at the end
     * does not matter. The mapping stays usable after the file is closed in finally.
     */
    private static MappedByteBuffer mapFile(File file) throws IOException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, decode(72, 74, 5551));
            FileChannel channel = raf.getChannel();
            long size = channel.size();
            MappedByteBuffer mappedByteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0L, size);
            int maxLen = 4 * 1024 * 1024;
            byte[] unpack = new byte[maxLen];
            long len = size / maxLen;
            int left = (int) (size % maxLen);
            for (int i = 0; i < len; ++i) {
                mappedByteBuffer.get(unpack);
            }
            if (left > 0) {
                byte[] left4M = new byte[left];
                mappedByteBuffer.get(left4M);
            }
            // ZIP header fields are little-endian, and every `getInt` and `getShort` above depends
            // on this order.
            mappedByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            return mappedByteBuffer;
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
    }

    /**
     * Builds a message by XORing the values in [start, end) of `encoded` with key.
     */
    private static String decode(int start, int end, int key) {
        char[] cs = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cs[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(cs);
    }

    /**
     * Holds the messages and entry names used by `verify`, `rewrite`, `readLocalEntry` and
     * `mapFile`; each one is a range with its own key.
     */
    private static short[] encoded = {8248, 8305, 8299, 8248, 8315, 8311, 8309, 8296, 8298, 8317, 8299, 8299, 8317, 8316,
            8246, 8248, 8315, 8311, 8309, 8296, 8298, 8317, 8299, 8299, 8267, 8305, 8290, 8317, 8226, 8070, 8149, 8143,
            8156, 8131, 8092, 7984, 7949, 7941, 7952, 7958, 7937, 7952, 7953, 8015, 8021, 8005, 7949, 8005, 8001, 8005,
            8006, 8001, 7959, 8000, 8005, 8025, 8021, 7954, 7962, 7937, 8015, 8021, 4711, 4609, 4654, 4651, 4642, 4617,
            4646, 4650, 4642, 4733, 5597, 5592, 8534, 8569, 8563, 8549, 8568, 8574, 8563, 8538, 8566, 8569, 8574, 8561,
            8562, 8548, 8547, 8505, 8559, 8570, 8571, 3878, 3952, 3941, 3940, 6994, 6981, 6995, 6927, 7509, 7490, 7508,
            7496, 7506, 7509, 7492, 7490, 7508, 7433, 7494, 7509, 7508, 7492, 7441, 7512, 7490, 7441, 7506, 7518, 7516,
            7489, 7491, 7508, 7490, 7490, 7508, 7509, 7455, 5105, 5068, 5060, 5073, 5079, 5056, 5073, 5072, 5006, 5012,
            4996, 5068, 4996, 4998, 4996, 4997, 4992, 5078, 4993, 4996, 5016, 5012, 5075, 5083, 5056, 5006, 5012, 2204,
            2199, 2205, 2230, 2207, 2234, 2204, 2199, 2189, 2187, 2200, 2197, 2217, 2198, 2186, 2192, 2189, 2192, 2198,
            2199, 2265, 2244, 2244, 2265, 2260, 2248, 6115, 6118, 6141, 6112, 6129, 6080, 6129, 6124, 6112, 6068, 6130,
            6133, 6141, 6136, 6129, 6128, 6074, 271, 280, 270, 304, 284, 269, 269, 276, 275, 282, 6115, 6132, 6114,
            6108, 6128, 6113, 6113, 6136, 6143, 6134, 6099, 6128, 6138, 6103, 6136, 6141, 6132, 6065, 6136, 6114, 6065,
            6143, 6142, 6117, 6065, 6132, 6121, 6136, 6114, 6117, 6114, 6079, 6065, 1081, 1083, 1072, 1085, 1074, 1069,
            1030, 1073, 1063, 1140, 1074, 1077, 1085, 1080, 1073, 1072, 1146, 1140, 1079, 1077, 1056, 1079, 1084, 1134,
            1140, 1163, 1204, 1188, 1186, 1278, 1208, 1215, 1186, 1189, 1200, 1213, 1213, 1166, 1185, 1200, 1215, 1206,
            1213, 1204, 329, 347, 347, 333, 348, 347, 263, 370, 333, 349, 347, 378, 333, 347, 357, 329, 344, 344, 321,
            326, 335, 4745, 4766, 4744, 4790, 4762, 4747, 4747, 4754, 4757, 4764, 4793, 4762, 4752, 5949, 5922, 5938,
            5940, 5909, 5922, 5940, 5898, 5926, 5943, 5943, 5934, 5929, 5920, 5892, 5928, 5929, 5939, 5922, 5929, 5939,
            5991, 5922, 5930, 5943, 5939, 5950, 5995, 5991, 5938, 5940, 5922, 5893, 5926, 5932, 5889, 5934, 5931, 5922,
            6013, 6396, 6371, 6387, 6389, 6356, 6371, 6389, 6347, 6375, 6390, 6390, 6383, 6376, 6369, 6341, 6377, 6376,
            6386, 6371, 6376, 6386, 6310, 6383, 6389, 6339, 6379, 6390, 6386, 6399, 6312, 6310, 6387, 6389, 6371, 6340,
            6375, 6381, 6336, 6383, 6378, 6371, 6332, 1421, 1410, 1415, 1422, 1445, 1418, 1414, 1422, 1432, 4413, 4415,
            4404, 4409, 4406, 4393, 4354, 4405, 4387, 4464, 4403, 4415, 4389, 4414, 4388, 4464, 4461, 4464};
}
