/*
 * Checks the plug-in runtime on a Robolectric device: ELF validation, native-library extraction by
 * ABI, the in-place id rewrite of a plug-in APK, the verify code for an APK without an id map, and
 * the per-version directory layout. Every test starts from setUp's runtime initialisation on the
 * bare application. The static helpers build fixtures on disk (ELF-filled zips, an aapt-linked APK
 * with its entries stored or compressed) and read them back, and PluginRuntimeExample reuses them.
 * The rewrite is reached through reflection and is checked by finding where APP_NAME sat in an
 * entry and reading the same offset after the rewrite.
 */
package com.bytedance.pangle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.pangle.dex.ElfReader;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.pangle.res.archive.ResourceVisitor;
import com.bytedance.pangle.res.archive.SortType;
import com.bytedance.pangle.runtime.PathManager;
import com.bytedance.pangle.runtime.SoLibHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The host is a bare Application: the runtime needs nothing of the app's own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginRuntimeTest {
    /** Id aapt gives the plug-in's string app_name (types: attr, layout, string). */
    static final int APP_NAME = 0x7f030000;
    /** The entries of the plug-in APK whose ids are rewritten, by the names the APK holds. */
    static final String LAYOUT = "res/layout/main.xml", TABLE = "resources.arsc";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    /**
     * Runs before every test, so each test starts with the runtime initialised on the fresh
     * application.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Zeus.init(app);
    }

    @Test
    public void elfCheckAcceptsElf() {
        assertTrue(ElfReader.isValidElf(elf()));
    }

    @Test
    public void elfCheckRejectsTruncatedAndForeignFiles() throws Exception {
        File truncated = tmp.newFile();
        // Keeps only the first 100 bytes of a real ELF file, so the ELF magic is still there and
        // the check has to reject the file on more than its first bytes.
        Files.write(truncated.toPath(), Arrays.copyOf(Files.readAllBytes(elf().toPath()), 100));
        assertFalse(ElfReader.isValidElf(truncated));
        // A zip begins with a zip signature rather than the ELF magic, even though every entry
        // inside it is ELF.
        assertFalse(ElfReader.isValidElf(zip(tmp.newFile(), "lib/x86/libdemo.so")));
    }

    @Test
    public void extractsNativeLibraryForDeviceAbi() throws Exception {
        String abi = SoLibHelper.getAbi();
        // Two ABIs in one zip; only the device's library may come out.
        File zip = zip(tmp.newFile(), "lib/" + abi + "/libdemo.so", "lib/" + otherAbi(abi) + "/libother.so");
        File dest = new File(tmp.getRoot(), "so");
        // Registered under the same name that is passed to extractSoFiles, in the same order as
        // the example.
        Zeus.registerPlugin("demo.plugin", new Plugin());
        assertTrue(SoLibHelper.scanPluginZip(zip).first);
        SoLibHelper.extractSoFiles(zip, dest, "demo.plugin", null);
        // Exactly one file is expected: libother.so of the other ABI is left behind, and the
        // extracted copy must still be a whole ELF file.
        assertArrayEquals(new String[]{"libdemo.so"}, dest.list());
        assertTrue(ElfReader.isValidElf(new File(dest, "libdemo.so")));
    }

    @Test
    public void extractsNothingWhenDeviceAbiMissingFromZip() throws Exception {
        File zip = zip(tmp.newFile(), "lib/" + otherAbi(SoLibHelper.getAbi()) + "/libother.so");
        File dest = new File(tmp.getRoot(), "so");
        Zeus.registerPlugin("demo.plugin", new Plugin());
        // With no entry for the device ABI, the scan reports false and extraction must not even
        // create dest.
        assertFalse(SoLibHelper.scanPluginZip(zip).first);
        SoLibHelper.extractSoFiles(zip, dest, "demo.plugin", null);
        assertFalse(dest.exists());
    }

    @Test
    public void rewritesPluginIdsToHostIdsFromMap() throws Throwable {
        File apk = pluginApk(tmp.getRoot(), true);
        byte[] layout = entry(apk, LAYOUT), table = entry(apk, TABLE);
        // The host id must differ from the plug-in's, or the equality checks below would pass even
        // if nothing were rewritten.
        int hostId = hostIds(app).get(APP_NAME);
        assertNotEquals(APP_NAME, hostId);
        // Offsets come from the entries read before the rewrite; reading the same offsets
        // afterwards works because the rewrite patches bytes in place.
        rewrite(apk, hostIds(app), LAYOUT, TABLE);
        assertEquals(hostId, intAt(entry(apk, LAYOUT), indexOf(layout, APP_NAME)));
        assertEquals(hostId, intAt(entry(apk, TABLE), indexOf(table, APP_NAME)));
    }

    @Test
    public void rewritesArchiveWhoseEntriesCarryComments() throws Throwable {
        File plain = pluginApk(tmp.getRoot(), true), apk = tmp.newFile();
        try (ZipFile in = new ZipFile(plain); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                // new ZipEntry(entry) copies the method, size and CRC, so stored entries stay
                // stored. ZipOutputStream writes entry comments only in the central directory, so
                // each central record grows by the comment's length while the local headers do
                // not.
                ZipEntry commented = new ZipEntry(entry);
                commented.setComment("reviewed");
                out.putNextEntry(commented);
                out.write(in.getInputStream(entry).readAllBytes());
            }
        }
        byte[] layout = entry(apk, LAYOUT);
        // Only the layout is named, so resources.arsc is left as it was.
        rewrite(apk, hostIds(app), LAYOUT);
        assertEquals((int) hostIds(app).get(APP_NAME), intAt(entry(apk, LAYOUT), indexOf(layout, APP_NAME)));
    }

    @Test
    public void rewriteFailsOnTruncatedForeignOrCompressedArchive() throws Exception {
        File apk = pluginApk(tmp.newFolder(), true), truncated = tmp.newFile(), foreign = tmp.newFile();
        // 100 bytes of the APK keep the start of a local header but lose the end of the archive,
        // where its central directory lies.
        Files.write(truncated.toPath(), Arrays.copyOf(Files.readAllBytes(apk.toPath()), 100));
        // REPLACE_EXISTING is needed because newFile has already created foreign.
        Files.copy(elf().toPath(), foreign.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The third archive has compressed entries, which the rewrite must refuse as well; the
        // file name as assertion message shows which of the three did not throw.
        for (File file : new File[]{truncated, foreign, pluginApk(tmp.newFolder(), false)}) {
            assertThrows(file.getName(), Throwable.class, () -> rewrite(file, hostIds(app), LAYOUT, TABLE));
        }
    }

    @Test
    public void verifyReportsApkWithoutIdMap() throws Exception {
        // pluginApk never writes an id map, so this pins the code verify gives when the map is
        // absent.
        assertEquals(200, new SortType().verify(pluginApk(tmp.getRoot(), true), false, new StringBuilder()));
    }

    @Test
    public void laysOutPluginDirectoriesPerVersion() {
        String version = PathManager.getPluginVersionDirPath("demo.plugin", 2);
        // Each getter must return a path under the version directory and leave that directory
        // existing, so calling the getter is what creates it.
        for (String dir : new String[]{PathManager.getPluginDataPath("demo.plugin", 2),
                PathManager.getPluginNativeDirPath("demo.plugin", 2), PathManager.getPluginOptDexPath("demo.plugin", 2),
                PathManager.getPluginOdexDirPath("demo.plugin", 2), PathManager.getPluginSoPath("demo.plugin", 2),
                PathManager.getPluginVersionSubDirPath("demo.plugin", 2)}) {
            assertTrue(dir, dir.startsWith(version + "/") && new File(dir).isDirectory());
        }
        // These two are checked for the prefix only, not for existence.
        assertTrue(PathManager.getPluginDirPath("demo.plugin", 2).startsWith(version + "/"));
        assertTrue(PathManager.getPluginCodeDirPath("demo.plugin", 2).startsWith(version + "/"));
        // Another version number must give another version directory.
        assertNotEquals(version, PathManager.getPluginVersionDirPath("demo.plugin", 3));
    }

    static File elf() {
        // The running JDK's libjava.so serves as a real ELF file; this assumes a JDK that has
        // lib/libjava.so, as on Linux.
        return new File(System.getProperty("java.home"), "lib/libjava.so");
    }

    /** An ABI of another family than abi. */
    static String otherAbi(String abi) {
        // arm64-v8a gives x86_64, and any other ABI (x86, x86_64, armeabi-v7a) gives arm64-v8a, so
        // the result always differs from abi.
        return abi.equals("arm64-v8a") ? "x86_64" : "arm64-v8a";
    }

    /** A zip whose entries all hold an ELF library. */
    static File zip(File file, String... names) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                // Each entry holds the full bytes of libjava.so, read again for each name.
                put(out, name, Files.readAllBytes(elf().toPath()));
            }
        }
        return file;
    }

    /** Stored, as the rewrite patches entries in place. */
    static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        // For a STORED entry, ZipOutputStream needs the size and CRC before putNextEntry and
        // throws ZipException without them; the compressed size then defaults to the size.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }

    /** A plug-in APK linked by aapt, its entries stored (or, when not stored, compressed). */
    static File pluginApk(File dir, boolean stored) throws Exception {
        // A minimal manifest, a string app_name with an alias that refers to it, and a layout that
        // refers to app_name, so the id APP_NAME appears both in the resource table and in the
        // compiled layout.
        write(dir, "AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"demo.plugin\"><application/></manifest>");
        write(dir, "res/values/strings.xml", "<resources><string name=\"app_name\">Plug-in</string>"
                + "<item type=\"string\" name=\"alias\">@string/app_name</item></resources>");
        write(dir, LAYOUT, "<TextView xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " android:text=\"@string/app_name\"/>");
        File linked = new File(dir, "linked.apk");
        // aapt must be on the PATH and the framework resources at this fixed path; the test fails
        // on any nonzero exit code.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", linked.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());

        File apk = new File(dir, "plugin.apk");
        // Repacks every linked entry, so the whole archive is uniformly stored or uniformly
        // deflated, whatever aapt chose for each entry.
        try (ZipFile in = new ZipFile(linked); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                if (stored) {
                    put(out, entry.getName(), in.getInputStream(entry).readAllBytes());
                } else {
                    // A fresh ZipEntry takes ZipOutputStream's default method, DEFLATED.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(in.getInputStream(entry).readAllBytes());
                }
            }
        }
        return apk;
    }

    /** The plug-in's ids to the host's, each looked up by type and name as the runtime's id map gives them. */
    static Map<Integer, Integer> hostIds(Application host) {
        // The map holds one pair only, so every other id passes through remap unchanged;
        // getIdentifier returns 0 when the host has no such resource.
        return Map.of(APP_NAME, host.getResources().getIdentifier("app_name", "string", host.getPackageName()));
    }

    /** The runtime's in-place rewrite of the named entries of apk, ids mapped by ids (others kept). */
    static void rewrite(File apk, Map<Integer, Integer> ids, String... entries) throws Throwable {
        // The same set goes to the runtime and backs the visitor's contains, so both agree on
        // which entries are patched.
        HashSet<String> targets = new HashSet<>(Arrays.asList(entries));
        // The method is looked up by its exact parameter types, and setAccessible lets the test
        // call it whatever access it declares.
        Method rewrite = SortType.class.getDeclaredMethod("rewrite", File.class, HashSet.class, ResourceVisitor.class);
        rewrite.setAccessible(true);
        try {
            // The null receiver means the method is static.
            rewrite.invoke(null, apk, targets, new ResourceVisitor() {
                @Override
                public int remap(int oldId) {
                    // An id missing from the map comes back unchanged, so remap only touches
                    // APP_NAME.
                    return ids.getOrDefault(oldId, oldId);
                }

                @Override
                public boolean contains(String entryName) {
                    return targets.contains(entryName);
                }
            });
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper, so callers and assertThrows see the runtime's own
            // exception.
            throw e.getCause();
        }
    }

    static void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        // Creates intermediate directories such as res/layout first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] entry(File zip, String name) throws Exception {
        try (ZipFile file = new ZipFile(zip)) {
            // getEntry returns null for a missing name, and the read then fails instead of
            // returning empty bytes.
            return file.getInputStream(file.getEntry(name)).readAllBytes();
        }
    }

    static int intAt(byte[] data, int offset) {
        // Reads four bytes at offset as a little-endian int, the byte order of Android's compiled
        // resource formats.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    static int indexOf(byte[] data, int value) {
        // Tries every byte offset, not only multiples of four, and returns the first match: bytes
        // 00 00 03 7f at i give 0x7f030000. The test fails with AssertionError if the value never
        // occurs.
        for (int i = 0; i + 4 <= data.length; i++) {
            if (intAt(data, i) == value) {
                return i;
            }
        }
        throw new AssertionError(Integer.toHexString(value) + " not found");
    }
}
