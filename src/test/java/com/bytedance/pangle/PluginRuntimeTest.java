package com.bytedance.pangle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.pangle.dex.ElfReader;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.pangle.res.archive.SortType;
import com.bytedance.pangle.runtime.PathManager;
import com.bytedance.pangle.runtime.SoLibHelper;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The host is a bare Application: the runtime needs nothing of the app's own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginRuntimeTest {
    /** Ids aapt gives the plug-in's strings app_name and only_here (types: attr, layout, string). */
    static final int APP_NAME = 0x7f030000, ONLY_HERE = 0x7f030001;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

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
        Files.write(truncated.toPath(), Arrays.copyOf(Files.readAllBytes(elf().toPath()), 100));
        assertFalse(ElfReader.isValidElf(truncated));
        assertFalse(ElfReader.isValidElf(zip(tmp.newFile(), "lib/x86/libdemo.so")));
    }

    @Test
    public void extractsNativeLibraryForDeviceAbi() throws Exception {
        String abi = SoLibHelper.getAbi();
        File zip = zip(tmp.newFile(), "lib/" + abi + "/libdemo.so", "lib/" + otherAbi(abi) + "/libother.so");
        File dest = new File(tmp.getRoot(), "so");
        Zeus.registerPlugin("demo.plugin", new Plugin());
        assertTrue(SoLibHelper.scanPluginZip(zip).first);
        SoLibHelper.extractSoFiles(zip, dest, "demo.plugin", null);
        assertArrayEquals(new String[]{"libdemo.so"}, dest.list());
        assertTrue(ElfReader.isValidElf(new File(dest, "libdemo.so")));
    }

    @Test
    public void extractsNothingWhenDeviceAbiMissingFromZip() throws Exception {
        File zip = zip(tmp.newFile(), "lib/" + otherAbi(SoLibHelper.getAbi()) + "/libother.so");
        File dest = new File(tmp.getRoot(), "so");
        Zeus.registerPlugin("demo.plugin", new Plugin());
        assertFalse(SoLibHelper.scanPluginZip(zip).first);
        SoLibHelper.extractSoFiles(zip, dest, "demo.plugin", null);
        assertFalse(dest.exists());
    }

    @Test
    public void rewritesPluginIdsToHostIdsFromMap() throws Exception {
        File apk = pluginApk(tmp.getRoot());
        byte[] layout = entry(apk, "res/layout/main.xml"), table = entry(apk, "resources.arsc");
        assertEquals(100, new SortType().verify(apk, false, new StringBuilder()));
        int hostId = app.getResources().getIdentifier("app_name", "string", app.getPackageName());
        assertNotEquals(APP_NAME, hostId);
        assertEquals(hostId, intAt(entry(apk, "res/layout/main.xml"), indexOf(layout, APP_NAME)));
        assertEquals(hostId, intAt(entry(apk, "resources.arsc"), indexOf(table, APP_NAME)));
    }

    @Test
    public void keepsIdAbsentFromMap() throws Exception {
        File apk = pluginApk(tmp.getRoot());
        int at = indexOf(entry(apk, "res/layout/main.xml"), ONLY_HERE);
        assertEquals(100, new SortType().verify(apk, false, new StringBuilder()));
        assertEquals(ONLY_HERE, intAt(entry(apk, "res/layout/main.xml"), at));
    }

    @Test
    public void laysOutPluginDirectoriesPerVersion() {
        String version = PathManager.getPluginVersionDirPath("demo.plugin", 2);
        for (String dir : new String[]{PathManager.getPluginDataPath("demo.plugin", 2),
                PathManager.getPluginNativeDirPath("demo.plugin", 2), PathManager.getPluginOptDexPath("demo.plugin", 2),
                PathManager.getPluginOdexDirPath("demo.plugin", 2), PathManager.getPluginSoPath("demo.plugin", 2),
                PathManager.getPluginVersionSubDirPath("demo.plugin", 2)}) {
            assertTrue(dir, dir.startsWith(version + "/") && new File(dir).isDirectory());
        }
        assertTrue(PathManager.getPluginDirPath("demo.plugin", 2).startsWith(version + "/"));
        assertTrue(PathManager.getPluginCodeDirPath("demo.plugin", 2).startsWith(version + "/"));
        assertNotEquals(version, PathManager.getPluginVersionDirPath("demo.plugin", 3));
    }

    static File elf() {
        return new File(System.getProperty("java.home"), "lib/libjava.so");
    }

    /** An ABI of another family than abi. */
    static String otherAbi(String abi) {
        return abi.equals("arm64-v8a") ? "x86_64" : "arm64-v8a";
    }

    /** A zip whose entries all hold an ELF library. */
    static File zip(File file, String... names) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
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
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }

    /**
     * A plug-in APK linked by aapt, its entries stored, with an id map that maps its app_name and
     * not its only_here. The map's names are the runtime's own, as it decodes them when it runs.
     */
    static File pluginApk(File dir) throws Exception {
        write(dir, "AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"demo.plugin\"><application/></manifest>");
        write(dir, "res/values/strings.xml", "<resources><string name=\"app_name\">Plug-in</string>"
                + "<string name=\"only_here\">Only here</string>"
                + "<item type=\"string\" name=\"alias\">@string/app_name</item></resources>");
        write(dir, "res/layout/main.xml", "<TextView xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " android:text=\"@string/app_name\" android:hint=\"@string/only_here\"/>");
        File linked = new File(dir, "linked.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", linked.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());

        Constructor<?> visitor = Class.forName(SortType.class.getName() + "$1").getDeclaredConstructors()[0];
        visitor.setAccessible(true);
        Object remap = visitor.newInstance(new Object[visitor.getParameterCount()]);
        JSONArray targets = new JSONArray();
        File apk = new File(dir, "plugin.apk");
        try (ZipFile in = new ZipFile(linked); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                put(out, entry.getName(), in.getInputStream(entry).readAllBytes());
                targets.put(entry.getName());
            }
            JSONObject ids = new JSONObject().put(runtimeName(remap, 0, 2, 7017) + Integer.toHexString(APP_NAME),
                    "string" + runtimeName(remap, 2, 3, 324) + "app_name");
            JSONObject map = new JSONObject().put(runtimeName(SortType.class, 403, 412, 1515), targets)
                    .put(runtimeName(SortType.class, 200, 210, 381), ids);
            put(out, runtimeName(SortType.class, 287, 308, 296), map.toString().getBytes(StandardCharsets.UTF_8));
        }
        return apk;
    }

    /** A name the runtime's code holds hidden, from its own decode (owner: its class, or an instance). */
    static String runtimeName(Object owner, int start, int end, int key) throws Exception {
        boolean isClass = owner instanceof Class;
        Method decode = (isClass ? (Class<?>) owner : owner.getClass()).getDeclaredMethod("decode", int.class, int.class, int.class);
        decode.setAccessible(true);
        return (String) decode.invoke(isClass ? null : owner, start, end, key);
    }

    static void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] entry(File zip, String name) throws Exception {
        try (ZipFile file = new ZipFile(zip)) {
            return file.getInputStream(file.getEntry(name)).readAllBytes();
        }
    }

    static int intAt(byte[] data, int offset) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    static int indexOf(byte[] data, int value) {
        for (int i = 0; i + 4 <= data.length; i++) {
            if (intAt(data, i) == value) {
                return i;
            }
        }
        throw new AssertionError(Integer.toHexString(value) + " not found");
    }
}
