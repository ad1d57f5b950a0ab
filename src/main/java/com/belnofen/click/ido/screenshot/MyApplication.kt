/*
 * Application subclass that prepares the process at startup: it pins the font scale to 1,
 * registers a process-wide lifecycle observer and an activity-callback listener, and starts
 * analytics and ad libraries. ProcessObserverFactory builds the observer lazily and gives it a
 * whitelist. LifecycleCallbacks then passes it the name of each created or resumed activity. The
 * full library setup in initSdks runs during onCreate only when the stored init flag is non-zero,
 * while the analytics pre-init always runs. Literal strings are kept as XOR-coded short tables,
 * each decoded by the companion of the class that uses it.
 */
package com.belnofen.click.ido.screenshot

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import api.API_TX_Manager
import app.adswitch.AdManager
import app.bitmap.SettingsKeys
import app.permission.AppInfoUtils
import com.zenvivel.toutiaolibrary.TTManagerHolder
import com.zenvivel.umlibrary.UMPostUtils
import com.belnofen.click.ido.screenshot.base.BaseApp
import com.belnofen.click.ido.screenshot.base.ProcessLifecycleObserver

class MyApplication : BaseApp() {


    /**
     * Every resource lookup passes through here, so text ignores the system font-size setting: a
     * fontScale such as 1.3 is reset to 1 and written back, and later calls see 1 and skip the
     * update.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (resources != null && resources.configuration.fontScale != 1f) {//非默认值
            val configuration = resources.configuration
            configuration.fontScale = 1f //设置默认
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    /**
     * The first call builds the observer through ProcessObserverFactory; onCreate and
     * LifecycleCallbacks then share that one instance.
     */
    private fun getProcessObserver(): ProcessLifecycleObserver {
        return _processObserver.value
    }

    /**
     * Starts the analytics, ad-network, second ad-network and ad-switch libraries in that order.
     * The ad-network call gets the 7-character string from table entries 9 to 15, and the second
     * ad network is set up only when its singleton getter returns non-null.
     */
    fun initSdks() {
        UMPostUtils.init(this)
        UMPostUtils.setDebugLog(false)
        TTManagerHolder.doInit(applicationContext, decode(9, 16, 5869), false, false, false, false, false, false)
        if (API_TX_Manager.getInstance() != null) {
            API_TX_Manager.getInstance().init(applicationContext, decode(16, 26, 7815))
        }

        AdManager.getInstance().init(
            this,
            packageName,
            AppInfoUtils.getVersionCode(this),
            AppInfoUtils.getChannel(this)
        )
    }

    override fun onCreate() {
        super.onCreate()
        // Registered before any library init, so foreground and background changes are tracked
        // from launch.
        ProcessLifecycleOwner.get().lifecycle.addObserver(getProcessObserver())
        this.registerActivityLifecycleCallbacks(LifecycleCallbacks(this))
        // Pre-init always runs, with the 24-character string from entries 79 to 102 and the
        // channel.
        UMPostUtils.preInit(this, decode(79, 103, 27226), AppInfoUtils.getChannel(this))
        // A flag of 0 skips initSdks at launch; any other value starts all libraries here.
        if (SettingsKeys.getInitFlag(applicationContext) != 0) {
            initSdks()
        }
    }

    /**
     * Property initializers run during construction, before the system calls onCreate, so the
     * delegate exists when onCreate reads it.
     */
    private val _processObserver: Lazy<ProcessLifecycleObserver> = lazy(ProcessObserverFactory(this))


    companion object CompanionObject {
        private var appForeground = false

        private var appStarted = false

        private val encodedStrings: ShortArray =
            shortArrayOf(
                3386, 3373, 3387, 3367, 3389, 3386, 3371, 3373, 3387, 5848, 5853, 5853, 5854, 5845,
                5853, 5848, 7862, 7862, 7863, 7857, 7871, 7860, 7856, 7860, 7856, 7862, 5022, 5007, 5005, 4997, 5007, 5001,
                5003, 5024, 5007, 4995, 5003, 6016, 6018, 6035, 6066, 6026, 6018, 6025, 6016, 6052, 6031, 6022, 6025, 6025,
                6018, 6027, 6095, 6035, 6031, 6030, 6036, 6094, 30803, 30801, 30784, 30817, 30809, 30801, 30810, 30803,
                30839, 30812, 30805, 30810, 30810, 30801, 30808, 30748, 30784, 30812, 30813, 30791, 30749, 27247, 27235,
                27199, 27196, 27196, 27244, 27196, 27246, 27196, 27240, 27235, 27198, 27235, 27234, 27242, 27247, 27241,
                27235, 27242, 27242, 27242, 27242, 27244, 27244, 22302, 22287, 22287, 22291, 22294, 22300, 22302, 22283,
                22294, 22288, 22289, 22332, 22288, 22289, 22283, 22298, 22279, 22283
            )

        // Each stored value is XOR-ed with the key to give one character.
        private fun decode(start: Int, end: Int, xorKey: Int): String {
            // Reads end - start entries beginning at start, so end is exclusive: decode(9, 16, k)
            // reads indices 9 to 15 and returns 7 characters. A range past the table throws
            // ArrayIndexOutOfBoundsException.
            val builder = StringBuilder()
            for (i in 0 until (end - start)) {
                // toChar keeps the low 16 bits of the XOR result, so negative keys and negative
                // table values still give valid characters.
                builder.append((encodedStrings[start + i].toInt() xor xorKey).toChar())
            }
            return builder.toString()
        }

        fun getAppForeground(): Boolean {
            return appForeground
        }

        fun setAppStarted(started: Boolean) {
            appStarted = started
        }

        fun setAppForeground(foreground: Boolean) {
            appForeground = foreground
        }
    }


    /**
     * Serves as the initializer passed to lazy by implementing the function type () ->
     * ProcessLifecycleObserver, and keeps the application so the observer can be built on first
     * access.
     */
    private class ProcessObserverFactory(
        private val app: MyApplication)
        : () -> ProcessLifecycleObserver {
        override fun invoke(): ProcessLifecycleObserver {
            return ProcessLifecycleObserver(app).apply {
                // decode here resolves to this class's own companion, not MyApplication's, so the
                // seven consecutive ranges cover entries 0 to 153 of the table below.
                setWhiteList(arrayOf(decode(0, 14, 7250), decode(14, 37, 1905), decode(37, 62, 8705),
                    decode(62, 88, 9706), decode(88, 105, 8713), decode(105, 136, 940), decode(136, 154, 618)))
            }
        }

        companion object {
            private val encodedStrings: ShortArray =
                shortArrayOf(
                    7169, 7202, 7230, 7219, 7201, 7226, 7187, 7217, 7206, 7227, 7204, 7227, 7206,
                    7211, 1826, 1810, 1795, 1812, 1812, 1823, 1794, 1817, 1822, 1797, 1825, 1822, 1793, 1796, 1793,
                    1840, 1810, 1797, 1816, 1799, 1816, 1797, 1800, 8781, 8814, 8815, 8806, 8786, 8802, 8819, 8804,
                    8804, 8815, 8786, 8809, 8814, 8821, 8785, 8819, 8804, 8768, 8802, 8821, 8808, 8823, 8808, 8821,
                    8824, 9645, 9615, 9630, 9639, 9615, 9614, 9603, 9611, 9658, 9624, 9605, 9600, 9615, 9609, 9630,
                    9603, 9605, 9604, 9643, 9609, 9630, 9603, 9628, 9603, 9630, 9619, 8783, 8828, 8805, 8805, 8799,
                    8800, 8813, 8812, 8806, 8776, 8810, 8829, 8800, 8831, 8800, 8829, 8816, 1023, 984, 985, 974, 1011,
                    1023, 984, 973, 962, 968, 973, 990, 968, 1011, 1020, 963, 990, 984, 990, 973, 965, 984, 1011, 1005,
                    975, 984, 965, 986, 965, 984, 981, 570, 517, 536, 542, 536, 523, 515, 542, 555, 558, 555, 521, 542,
                    515, 540, 515, 542, 531
                )

            // Each stored value is XOR-ed with the key to give one character.
            private fun decode(start: Int, end: Int, xorKey: Int): String {
                val builder = StringBuilder()
                for (i in 0 until (end - start)) {
                    builder.append((encodedStrings[start + i].toInt() xor xorKey).toChar())
                }
                return builder.toString()
            }
        }
    }


    /**
     * Created and resumed events both log the activity name at error level and record it as the
     * top activity, so a resumed screen overwrites the earlier name. A destroyed event only logs,
     * and the other callbacks do nothing.
     */
    private class LifecycleCallbacks(private val app: MyApplication) : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            Log.e(decode(8, 25, -27595), activity.localClassName)
            // A nested class may call the outer class's private getProcessObserver, so this shares
            // the one lazy observer.
            app.getProcessObserver().setTopActivityName(activity.localClassName)
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.e(decode(33, 52, -27402), activity.localClassName)
        }

        override fun onActivityResumed(activity: Activity) {
            Log.e(decode(68, 85, 30970), activity.localClassName)
            app.getProcessObserver().setTopActivityName(activity.localClassName)
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        companion object {
            private val encodedStrings: ShortArray =
                shortArrayOf(
                    -26783, -26781, -26764, -26775, -26762, -26775, -26764, -26759, -27558, -27557,
                    -27532, -27562, -27583, -27556, -27581, -27556, -27583, -27572, -27530, -27577, -27568, -27564,
                    -27583, -27568, -27567, -28451, -28449, -28472, -28459, -28470, -28459, -28472, -28475, -27495,
                    -27496, -27465, -27499, -27518, -27489, -27520, -27489, -27518, -27505, -27470, -27501, -27515,
                    -27518, -27516, -27495, -27505, -27501, -27502, 31680, 31682, 31701, 31688, 31703, 31688, 31701,
                    31704, 25947, 25945, 25934, 25939, 25932, 25939, 25934, 25923, 30869, 30868, 30907, 30873, 30862,
                    30867, 30860, 30867, 30862, 30851, 30888, 30879, 30857, 30863, 30871, 30879, 30878, -16668, -16666,
                    -16655, -16660, -16653, -16660, -16655, -16644, -18265, -18243, -18244, -18277, -18244, -18263,
                    -18244, -18259, 31637, 31639, 31616, 31645, 31618, 31645, 31616, 31629, -11922, -11924, -11909,
                    -11930, -11911, -11930, -11909, -11914
                )

            // Each stored value is XOR-ed with the key to give one character.
            private fun decode(start: Int, end: Int, xorKey: Int): String {
                val builder = StringBuilder()
                // Same exclusive-end decoding as the outer table. Here both the table values and
                // some keys are negative, for example -27595 for the 17-character tag from entries
                // 8 to 24.
                for (i in 0 until (end - start)) {
                    builder.append((encodedStrings[start + i].toInt() xor xorKey).toChar())
                }
                return builder.toString()
            }
        }

    }
}
