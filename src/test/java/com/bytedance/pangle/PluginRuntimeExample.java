/*
 * Runs the plug-in runtime's main steps once on a Robolectric device and prints what each step
 * yields, using PluginRuntimeTest's helpers for its fixtures. It initialises the runtime on the
 * test application and checks two files with the ELF reader. It then extracts native libraries
 * from a two-ABI zip into the plug-in's version-1 library directory and rewrites an aapt-built
 * plug-in APK's ids to the host's. Last, it lists what the path getters created under the version
 * directory.
 */
package com.bytedance.pangle;

import static com.bytedance.pangle.PluginRuntimeTest.APP_NAME;
import static com.bytedance.pangle.PluginRuntimeTest.LAYOUT;
import static com.bytedance.pangle.PluginRuntimeTest.TABLE;

import android.app.Application;

import com.bytedance.pangle.dex.ElfReader;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.pangle.runtime.PathManager;
import com.bytedance.pangle.runtime.ProcessUtils;
import com.bytedance.pangle.runtime.SoLibHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/**
 * The plug-in runtime's part on a Robolectric device, host a bare Application:
 * mvn -B test -Dtest=PluginRuntimeExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginRuntimeExample {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void run() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        Zeus.init(app);
        File elf = PluginRuntimeTest.elf(), manifest = new File("src/main/AndroidManifest.xml");
        // The manifest is plain XML, so it gives the reader a non-ELF file to set beside
        // libjava.so.
        System.out.println("ELF: " + elf + " " + ElfReader.isValidElf(elf) + ", " + manifest + " " + ElfReader.isValidElf(manifest));

        String abi = SoLibHelper.getAbi();
        File zip = PluginRuntimeTest.zip(tmp.newFile("plugin.zip"),
                "lib/" + abi + "/libdemo.so", "lib/" + PluginRuntimeTest.otherAbi(abi) + "/libother.so");
        Zeus.registerPlugin("demo.plugin", new Plugin());
        // The getter's version-1 path is the extraction target, so the listing at the end shows
        // the library under the version directory.
        File so = new File(PathManager.getPluginSoPath("demo.plugin", 1));
        SoLibHelper.extractSoFiles(zip, so, "demo.plugin", null);
        System.out.println("native libraries for ABI " + abi + ": " + Arrays.toString(so.list()) + " in " + so);

        File apk = PluginRuntimeTest.pluginApk(tmp.newFolder(), true);
        // The untouched bytes are kept so the printout can find where APP_NAME sat and read the
        // new value at that same offset in the rewritten entries.
        byte[] layout = PluginRuntimeTest.entry(apk, LAYOUT), table = PluginRuntimeTest.entry(apk, TABLE);
        PluginRuntimeTest.rewrite(apk, PluginRuntimeTest.hostIds(app), LAYOUT, TABLE);
        System.out.printf("id rewrite: @string/app_name 0x%x -> 0x%x in %s, 0x%x in %s%n", APP_NAME,
                PluginRuntimeTest.intAt(PluginRuntimeTest.entry(apk, LAYOUT), PluginRuntimeTest.indexOf(layout, APP_NAME)), LAYOUT,
                PluginRuntimeTest.intAt(PluginRuntimeTest.entry(apk, TABLE), PluginRuntimeTest.indexOf(table, APP_NAME)), TABLE);

        System.out.println("plug-in directories:");
        File version = new File(PathManager.getPluginVersionDirPath("demo.plugin", 1));
        // The results are unused: these getters are called so that their directories exist for the
        // listing, as the tests show the getters creating them.
        PathManager.getPluginDataPath("demo.plugin", 1);
        PathManager.getPluginOdexDirPath("demo.plugin", 1);
        // from skips the version path and its slash: with version /d/v (length 4), from is 5 and
        // /d/v/so prints as so.
        print(version, version.getPath().length() + 1);
        System.out.println("process: " + ProcessUtils.getProcessName() + ", main: " + ProcessUtils.isMainProcess(app));
    }

    /**
     * Prints every file under dir depth first, each path cut at from; listFiles gives no fixed
     * order, so sibling order may differ between runs.
     */
    private static void print(File dir, int from) {
        for (File file : dir.listFiles()) {
            System.out.println("  " + file.getPath().substring(from));
            if (file.isDirectory()) {
                print(file, from);
            }
        }
    }
}
