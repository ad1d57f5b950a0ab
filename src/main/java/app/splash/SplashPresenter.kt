/*
 * Shows a splash screen inside a container supplied by the caller. Unless it is set to
 * splash-only, it tries the ad sources listed in the SplashAdRequest one after another until one
 * loads or the list runs out. The constructor inflates the layout and attaches it to the
 * container. startSplash then either runs a countdown on the main thread or starts the waterfall
 * through loadSplashByType and tryNextSplashType, with splashIndex marking the current position.
 * Each SDK listener turns its callbacks into the five event codes handled by dispatchEvent, which
 * passes them to the request's listener and ends the splash through finishSplash for every code
 * except show.
 */
package app.splash

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import api.splash.Splash_API_HW
import api.splash.Splash_API_KS
import api.splash.Splash_API_TT
import api.splash.Splash_API_TT_MORE
import api.splash.Splash_API_TX
import app.adswitch.AdInfo
import com.kmfengyejwlkj.hfglpapp.R.layout as LayoutIds
import com.kmfengyejwlkj.hfglpapp.R.id as ViewIds
import app.permission.AppInfoUtils
import app.permission.HuaweiChecker
import app.permission.NetworkUtils
import com.zenvivel.umlibrary.UMPostUtils
import java.util.HashMap

/**
 * One instance serves one request. config supplies the activity, the container, the ad code ids,
 * the source order and the listener, and config.release is called when the splash ends.
 */
class SplashPresenter(private val config: SplashAdRequest) {

    // ===================== 基础变量 =====================
    private lateinit var inflater: LayoutInflater
    /**
     * Root view inflated from splash_layout. The views below are looked up inside it, so they are
     * usable only after initViews has run.
     */
    private lateinit var splashView: View

    // 对应 XML 里的 ID
    private lateinit var appIconView: ImageView
    /**
     * Shows the app's own drawable when getAdImageRes is not -1. It is hidden again as soon as any
     * ad SDK reports a load.
     */
    private lateinit var adImageView: ImageView
    private lateinit var appNameView: TextView
    /**
     * Shows the formatted countdown. In splash-only mode with at least 3 seconds, it also works as
     * the skip button.
     */
    private lateinit var skipTextView: TextView
    /**
     * Made visible only when isShowVip is true. Its click ends the splash with skipEvent.
     */
    private lateinit var vipTextView: TextView

    // iconLayout -> iconLayout，bodyLayout -> sp_body_layout
    private lateinit var iconLayout: RelativeLayout
    /**
     * Container handed to every ad SDK, so the loaded ad is drawn inside the splash layout.
     */
    private lateinit var bodyLayout: FrameLayout

    /**
     * Index into config.getAdTypes() of the source being tried. It is reset to 0 in initViews and
     * startSplash and is only moved forward by tryNextSplashType.
     */
    private var splashIndex = 0
    /**
     * Set only by the VIP click. Once it is true, SDK time-over and dismiss callbacks no longer
     * send success, so the skip event stays the single outcome.
     */
    private var userSkipped = false

    // 倒计时
    private val msgPeriod = 1000
    /**
     * Seconds left in splash-only mode. It is overwritten from getSkipSeconds before the countdown
     * starts.
     */
    private var countdownSeconds = 5
    /**
     * Bound to the main looper, so the countdown and the 500 ms post-click delays run on the UI
     * thread, where the views may be changed.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Event codes understood by dispatchEvent. Every code except showEvent also finishes the
     * splash.
     */
    private val showEvent = 0
    private val successEvent = 1
    private val clickEvent = 2
    private val failEvent = 3
    private val skipEvent = 4


    private companion object {
        /**
         * Shared character table read by the three-argument decodeString. A string is the slice
         * from start up to, but not including, end, with each entry XORed with the key given at
         * the call.
         */
        private val encryptedStrings = shortArrayOf(9225, 9226, 9238, 9243, 9225, 9234, 9272, 9231, 9235, 9238, 9246, 9247, 9224, 2034, 2030, 2031, 2037, 1954, 1974, 4897, 4895, 4903, 4901, 4924, 4878, 4920, 4898, -28824, -29348, 699, 702, 767, 652, 645, 664, 647, 651, 670, 706, 652, 645, 664, 647, 651, 670, 710, 714, 704, 651, 664, 653, 665, 707, 5900, 5923, 5902, 5893, 5912, 5933, 5888, 5912, 5902, 5908, 5909, 7386, 7422, 7392, 7421, 7402, 7393, 7364, 7398, 7405, 7404, 7397, 9861, 9894, 9914, 9911, 9893, 9918, 9856, 9919, 9907, 9889, 9974, 9880, 9913, 9974, 9861, 9907, 9914, 9907, 9909, 9890, 9974, 9861, 9874, 9885, 1113, 1144, 1079, 1092, 1138, 1147, 1138, 1140, 1123, 1079, 1092, 1107, 1116, 8339, 8368, 8364, 8353, 8371, 8360, 8342, 8361, 8357, 8375, 8416, 8334, 8367, 8416, 8328, 8343, 8416, 8339, 8324, 8331, 7571, 7568, 7564, 7553, 7571, 7560, 7586, 7573, 7561, 7564, 7556, 7557, 7570, 7630, 7563, 7571, 7598, 7553, 7572, 7561, 7574, 7557, 7600, 7567, 7571, 7593, 7588, 9440, 9411, 9439, 9426, 9408, 9435, 9445, 9434, 9430, 9412, 9363, 9469, 9436, 9363, 9464, 9440, 9363, 9440, 9463, 9464, 1188, 1159, 1179, 1174, 1156, 1183, 1185, 1182, 1170, 1152, 1239, 1209, 1176, 1239, 1200, 1203, 1187, 1239, 1191, 1176, 1156, 1214, 1203, 3105, 3074, 3102, 3091, 3073, 3098, 3108, 3099, 3095, 3077, 3154, 3132, 3101, 3154, 3125, 3126, 3110, 3154, 3105, 3126, 3129, 1693, 1726, 1698, 1711, 1725, 1702, 1688, 1703, 1707, 1721, 1774, 1664, 1697, 1774, 1677, 1693, 1668, 1774, 1694, 1697, 1725, 1671, 1674, 7028, 6999, 6987, 6982, 6996, 6991, 7025, 6990, 6978, 6992, 6919, 7017, 6984, 6919, 7012, 7028, 7021, 6919, 7028, 7011, 7020, 6874, 6849, 6872, 6872, 6804, 6871, 6869, 6874, 6874, 6875, 6848, 6804, 6870, 6865, 6804, 6871, 6869, 6855, 6848, 6804, 6848, 6875, 6804, 6874, 6875, 6874, 6809, 6874, 6849, 6872, 6872, 6804, 6848, 6861, 6852, 6865, 6804, 6869, 6874, 6864, 6854, 6875, 6877, 6864, 6810, 6869, 6852, 6852, 6810, 6901, 6871, 6848, 6877, 6850, 6877, 6848, 6861, 2715, 2744, 2724, 2729, 2747, 2720, 2718, 2721, 2733, 2751, 2792, 2694, 2727, 2792, 2699, 2715, 2690, 2693, 2727, 2746, 2733, 2792, 2712, 2727, 2747, 2689, 2700, 3581, 3550, 3522, 3535, 3549, 3526, 3576, 3527, 3531, 3545, 3470, 3552, 3521, 3470, 3565, 3581, 3556, 3555, 3521, 3548, 3531, 3470, 3581, 3562, 3557, 7359, 7356, 7328, 7341, 7359, 7332, 7310, 7353, 7333, 7328, 7336, 7337, 7358, 7394, 7343, 7331, 7330, 7352, 7337, 7348, 7352, 9575, 9587, 9582, 9580, 9513, 9586, 9585, 9581, 9568, 9586, 9577, 9539, 9588, 9576, 9581, 9573, 9572, 9587, 9519, 9570, 9582, 9583, 9589, 9572, 9593, 9589, 9512, 2778, 2814, 2777, 2769, 2779, 2774, 2755, 2770, 2757, 8503, 8467, 8500, 8508, 8502, 8507, 8494, 8511, 8488, 8564, 8499, 8500, 8508, 8502, 8507, 8494, 8511, 8562, 8456, 8564, 8502, 8507, 8483, 8501, 8495, 8494, 8564, 8489, 8490, 8502, 8507, 8489, 8498, 8453, 8502, 8507, 8483, 8501, 8495, 8494, 8566, 8570, 8500, 8495, 8502, 8502, 8563, 6359, 6377, 6346, 6380, 6355, 6367, 6349, 3697, 3663, 3692, 3658, 3701, 3705, 3691, 3634, 3706, 3701, 3698, 3704, 3658, 3701, 3705, 3691, 3678, 3685, 3669, 3704, 3636, 3662, 3634, 3701, 3704, 3634, 3710, 3699, 3688, 3688, 3699, 3697, 3651, 3709, 3692, 3692, 3669, 3711, 3699, 3698, 3637, 3960, 3924, 3941, 3941, 3932, 3958, 3962, 3963, 820, 778, 809, 783, 816, 828, 814, 887, 831, 816, 823, 829, 783, 816, 828, 814, 795, 800, 784, 829, 881, 779, 887, 816, 829, 887, 798, 798, 784, 820, 830, 880, 80, 110, 77, 107, 84, 88, 74, 19, 91, 84, 83, 89, 107, 84, 88, 74, 127, 68, 116, 89, 21, 111, 19, 84, 89, 19, 95, 82, 73, 73, 82, 80, 98, 92, 77, 77, 115, 92, 80, 88, 20, 8480, 8478, 8509, 8475, 8484, 8488, 8506, 8547, 8491, 8484, 8483, 8489, 8475, 8484, 8488, 8506, 8463, 8500, 8452, 8489, 8549, 8479, 8547, 8484, 8489, 8547, 8510, 8486, 8484, 8509, 8473, 8488, 8501, 8505, 8548, 8246, 8200, 8235, 8205, 8242, 8254, 8236, 8309, 8253, 8242, 8245, 8255, 8205, 8242, 8254, 8236, 8217, 8226, 8210, 8255, 8307, 8201, 8309, 8242, 8255, 8309, 8232, 8235, 8247, 8250, 8232, 8243, 8196, 8237, 8242, 8235, 8306, 2605, 2579, 2608, 2582, 2601, 2597, 2615, 2670, 2598, 2601, 2606, 2596, 2582, 2601, 2597, 2615, 2562, 2617, 2569, 2596, 2664, 2578, 2670, 2601, 2596, 2670, 2601, 2595, 2607, 2606, 2572, 2593, 2617, 2607, 2613, 2612, 2665, 2447, 2481, 2450, 2484, 2443, 2439, 2453, 2508, 2436, 2443, 2444, 2438, 2484, 2443, 2439, 2453, 2464, 2459, 2475, 2438, 2506, 2480, 2508, 2443, 2438, 2508, 2449, 2450, 2493, 2432, 2445, 2438, 2459, 2493, 2446, 2435, 2459, 2445, 2455, 2454, 2507, 477, 497, 448, 448, 510, 465, 477, 469, 8128, 8131, 8159, 8146, 8128, 8155, 8177, 8134, 8154, 8159, 8151, 8150, 8129, 8093, 8146, 8151, 8133, 8188, 8129, 8151, 8150, 8129, 8178, 8129, 8129, 8168, 8128, 8155, 8156, 8132, 8186, 8157, 8151, 8150, 8139, 8174, 4445, 4464, 4464, 4412, 4431, 4472, 4471, 4412, 4442, 4477, 4469, 4464, 4473, 4472, 9130, 9097, 9109, 9112, 9098, 9105, 9135, 9104, 9116, 9102, 9177, 4624, 4660, 4650, 4663, 4640, 4651, 4622, 4652, 4647, 4646, 4655, 2323, 2334, 2327, 2306, 2770, 2768, 2753, 2806, 2778, 2779, 2753, 2768, 2765, 2753, 2717, 2716, 2715, 2772, 2757, 2757, 2777, 2780, 2774, 2772, 2753, 2780, 2778, 2779, 2806, 2778, 2779, 2753, 2768, 2765, 2753, 2967, 2962, 2973, 2950, 7680, 7739, 7684, 7709, 764, 726, 726, 728, 764, 758, 7488, 7550, 7494, 7492, 7517, 7535, 7513, 7491, 5713, 5709, 5708, 5718, 5633, 5653, 3234, 3261, 3236, 3223, 3256, 3261, 3255, 3263, 2234, 2209, 2214, 2238, 2181, 2214, 2222, 2214, 3456, 3492, 3514, 3495, 3504, 3515, 3486, 3516, 3511, 3510, 3519, 8614, 8612, 8629, 8578, 8622, 8623, 8629, 8612, 8633, 8629, 8681, 8680, 8687, 8608, 8625, 8625, 8621, 8616, 8610, 8608, 8629, 8616, 8622, 8623, 8578, 8622, 8623, 8629, 8612, 8633, 8629, 1832, 1826, 1839, 1853, 1830, 1809, 1853, 1850, 1839, 1852, 1850, 5572, 5575, 5595, 5590, 5572, 5599, 5621, 5570, 5598, 5595, 5587, 5586, 5573, 5529, 5590, 5587, 5569, 5624, 5573, 5587, 5586, 5573, 5622, 5573, 5573, 5612, 5572, 5599, 5592, 5568, 5630, 5593, 5587, 5586, 5583, 5610, 3472, 3507, 3503, 3490, 3504, 3499, 3477, 3498, 3494, 3508, 3555, 3469, 3500, 3555, 3458, 3495, 3509, 3468, 3505, 3495, 3494, 3505, 3458, 3505, 3505, 8121, 8120, 8086, 8115, 8088, 8101, 8115, 8114, 8101, 8086, 8101, 8101, 701, 700, 652, 698, 701, 679, 694, 673, 701, 694, 679, 8616, 8587, 8599, 8602, 8584, 8595, 8621, 8594, 8606, 8588, 8667, 8629, 8596, 8667, 8629, 8606, 8591, 8620, 8596, 8585, 8592, 6769, 6750, 6747, 6738, 6666, 2173, 2076, 2105, 2110, 2101, 2157, 9282, 9250, 9226, 9243, 9223, 9216, 9227, 9298, 2825, 2824, 2841, 2828, 2830, 2821, 2856, 2847, 2847, 2818, 2847, 4352, 4354, 4371, 4388, 4360, 4361, 4371, 4354, 4383, 4371, 4431, 4430, 4425, 4358, 4375, 4375, 4363, 4366, 4356, 4358, 4371, 4366, 4360, 4361, 4388, 4360, 4361, 4371, 4354, 4383, 4371, 9940, 9950, 9939, 9921, 9946, 9965, 9940, 9939, 9947, 9950, 9943, 9942)

        // 各广告回调各自使用的字符串表
        private val ttMoreListenerStrings = shortArrayOf(4927, 4899, 4898, 4920, 4975, 4987, -29999, -30015, -29992, -29953, -29987, -30016, -29993, -29967, -29986, -29989, -29999, -29991, -16924, -16908, -16915, -16950, -16920, -16907, -16926, -16959, -16922, -16914, -16917, -16963, -16924, -16920, -16925, -16926, -16966, -19494, -19561, -19575, -19555, -19513, 7555, 7571, 7562, 7597, 7567, 7570, 7557, 7596, 7567, 7553, 7556, 4927, 4891, 4913, 4925, 4924, 4894, 4915, 4907, 4925, 4903, 4902, 3541, 3583, 3583, 3569, 3541, 3551, 23812, 23828, 23821, 23850, 23816, 23829, 23810, 23860, 23823, 23816, 23824)

        /**
         * Table for the CSJ listener, read through the four-argument decodeString with the same
         * slicing and XOR rule.
         */
        private val ttListenerStrings = shortArrayOf(4411, 4391, 4390, 4412, 4459, 4479, -29939, -29923, -29948, -29907, -29950, -29945, -29939, -29947, -17752, -17781, -17769, -17766, -17784, -17773, -17747, -17774, -17762, -17780, -17701, -17743, -17751, -17745, -17745, -17730, -17783, -17783, -17772, -17783, -17727, -17368, -17396, -17390, -17393, -17384, -17389, -17354, -17388, -17377, -17378, -17385, -18554, -18538, -18545, -18525, -18556, -18548, -18551, -18465, -18554, -18550, -18559, -18560, -18472, -18801, -18750, -18724, -18744, -18798, 7130, 7114, 7123, 7157, 7126, 7128, 7133, 5069, 5097, 5059, 5071, 5070, 5100, 5057, 5081, 5071, 5077, 5076, 5595, 5617, 5617, 5631, 5595, 5585, 28848, 28832, 28857, 28800, 28859, 28860, 28836)

        private val txListenerStrings = shortArrayOf(142, 146, 147, 137, 222, 202, -16692, -16689, -16673, -16664, -16697, -16702, -16696, -16704, 18657, 18669, 18662, 18663, 25306, 25284, 25296, 25858, 25889, 25917, 25904, 25890, 25913, 25863, 25912, 25908, 25894, 25969, 25878, 25877, 25861, 25879, 25904, 25912, 25917, 25963, 20093, 20057, 20039, 20058, 20045, 20038, 20067, 20033, 20042, 20043, 20034, 24656, 24640, 24665, 24693, 24658, 24666, 24671, 24585, 24656, 24668, 24663, 24662, 24590, 25145, 25204, 25194, 25214, 25124, 4472, 4444, 4470, 4474, 4475, 4441, 4468, 4460, 4474, 4448, 4449, 4448, 4426, 4426, 4420, 4448, 4458, 2060, 2063, 2079, 2087, 2052, 2058, 2063, 24557, 24558, 24574, 24537, 24546, 24549, 24573)

        private val ksListenerStrings = shortArrayOf(1988, 2008, 2009, 1987, 1940, 1920, -28393, -28401, -28353, -28400, -28395, -28385, -28393, 31639, 31625, 31645, 25689, 25722, 25702, 25707, 25721, 25698, 25692, 25699, 25711, 25725, 25642, 25665, 25689, 25679, 25720, 25720, 25701, 25720, 25648, 28022, 27986, 27980, 27985, 27974, 27981, 28008, 27978, 27969, 27968, 27977, 18518, 18510, 18555, 18524, 18516, 18513, 18439, 18526, 18514, 18521, 18520, 18432, 20255, 20306, 20300, 20312, 20226, 5827, 5863, 5837, 5825, 5824, 5858, 5839, 5847, 5825, 5851, 5850, 1282, 1320, 1320, 1318, 1282, 1288, 7209, 7217, 7182, 7213, 7203, 7206, 27502, 27510, 27478, 27501, 27498, 27506)

        private val hwListenerStrings = shortArrayOf(8202, 8214, 8215, 8205, 8282, 8270, -29047, -29034, -29022, -29043, -29048, -29054, -29046, -28193, -28165, -28187, -28168, -28177, -28188, -28223, -28189, -28184, -28183, -28192, -26272, -26301, -26273, -26286, -26304, -26277, -26267, -26278, -26282, -26300, -26349, -26349, -26245, -26268, -26349, -26277, -26300, -26256, -26273, -26278, -26288, -26280, -23253, -23288, -23276, -23271, -23285, -23280, -23250, -23279, -23267, -23281, -23208, -23248, -23249, -23235, -23286, -23286, -23273, -23286, -23230, -22355, -22391, -22377, -22390, -22371, -22378, -22349, -22383, -22374, -22373, -22382, -30807, -30794, -30841, -30816, -30808, -30803, -30725, -30814, -30802, -30811, -30812, -30724, -20448, -20371, -20365, -20377, -20419, 98, 70, 108, 96, 97, 67, 110, 118, 96, 122, 123, 5, 47, 47, 33, 5, 15, 7697, 7694, 7733, 7702, 7704, 7709, 18958, 18961, 18997, 18958, 18953, 18961, -1417, -1453, -1459, -1456, -1465, -1460, -1431, -1461, -1472, -1471, -1464, -892, -857, -837, -842, -860, -833, -895, -834, -846, -864, -777, -777, -865, -896, -777, -840, -839, -893, -834, -838, -846, -872, -863, -846, -859)

        /**
         * Rebuilds a string from encryptedStrings. The length is end minus start, so a call with
         * start 27 and end 32 yields five characters, and start equal to end yields an empty
         * string.
         */
        @JvmStatic
        private fun decodeString(start: Int, end: Int, key: Int): String {
            val length = end - start
            val chars = CharArray(length)
            for (i in 0 until length) {
                // toInt sign-extends negative shorts, and toChar keeps only the low 16 bits, so a
                // negative entry or key still maps to exactly one UTF-16 unit.
                val encryptedChar = encryptedStrings[start + i].toInt()
                val decryptedChar = encryptedChar xor key
                chars[i] = decryptedChar.toChar()
            }
            return String(chars)
        }

        /**
         * Same decoding over the table passed in, so each SDK listener reads its own array. An end
         * past the table throws ArrayIndexOutOfBoundsException, and an end below start gives a
         * negative CharArray size, which throws.
         */
        @JvmStatic
        private fun decodeString(table: ShortArray, start: Int, end: Int, key: Int): String {
            val length = end - start
            val chars = CharArray(length)
            for (i in 0 until length) {
                val encryptedChar = table[start + i].toInt()
                val decryptedChar = encryptedChar xor key
                chars[i] = decryptedChar.toChar()
            }
            return String(chars)
        }
    }


    /**
     * Countdown for splash-only mode, first posted by startSplash with no delay. Each run either
     * sends success when one second remains, or decrements, redraws and reposts itself after
     * msgPeriod. With getSkipSeconds 5, the runs at 0 s, 1 s, 2 s and 3 s show 4, 3, 2 and 1, and
     * the run at 4 s sends successEvent, so this runnable never draws the starting value.
     */
    private val timeRunnable: Runnable = object : Runnable {
        override fun run() {
            // The check comes before the decrement, so success fires on the run that finds 1
            // rather than after 0 has been shown. The early return also means no further run is
            // posted.
            if (1 == countdownSeconds) {
                dispatchEvent(successEvent)
                return
            }
            countdownSeconds--
            updateCountdownText(countdownSeconds)
            // Reposting keeps the loop alive. finishSplash removes any pending run when the splash
            // ends by another path, such as the skip button.
            handler.postDelayed(this, msgPeriod.toLong())
        }
    }

    /**
     * Views are inflated and attached at construction, so startSplash and every listener can rely
     * on the lateinit fields being set.
     */
    init {
        initViews()
    }

    private fun initViews() {
        splashIndex = 0
        // getActivity reads from config, so config must already hold a usable Activity when the
        // presenter is created.
        inflater = LayoutInflater.from(getActivity())

        // 加载开屏布局
        splashView = inflater.inflate(LayoutIds.splash_layout, null)

        // 绑定控件
        appIconView = splashView.findViewById(ViewIds.bottom_appIcon)
        // Chooses between two AppInfoUtils icon helpers by API level: the first from Android O
        // (API 26) upward, the legacy one below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appIconView.setImageBitmap(AppInfoUtils.getAppIconBitmap(getActivity(), getActivity().packageName))
        } else {
            appIconView.setImageBitmap(AppInfoUtils.getAppIconBitmapLegacy(getActivity(), getActivity().packageName))
        }
        adImageView = splashView.findViewById(ViewIds.GGImg)
        appNameView = splashView.findViewById(ViewIds.bottom_appName)
        skipTextView = splashView.findViewById(ViewIds.skipText)
        vipTextView = splashView.findViewById(ViewIds.splash_vip)
        iconLayout = splashView.findViewById(ViewIds.iconLayout)
        bodyLayout = splashView.findViewById(ViewIds.sp_body_layout)

        appNameView.text = AppInfoUtils.getAppName(getActivity())

        // 添加到外部 Container
        config.getContainer().addView(splashView)
    }

    /**
     * 分发事件(回调给外面)
     */
    private fun dispatchEvent(eventType: Int) {
        // With no listener set, the event is dropped completely, including the finishSplash call
        // that the other branches make.
        if (config.getListener() == null) {
            return
        }
        // Show only notifies. Success, fail, click and skip notify and then call finishSplash,
        // which stops the countdown and releases config. Codes outside the five constants are
        // ignored.
        if (eventType == showEvent) {
            config.getListener()?.onShow()
        } else if (eventType == successEvent) {
            config.getListener()?.onSuccess()
            finishSplash()
        } else if (eventType == failEvent) {
            config.getListener()?.onFail()
            finishSplash()
        } else if (eventType == clickEvent) {
            config.getListener()?.onClick()
            finishSplash()
        } else if (eventType == skipEvent) {
            // skipEvent reaches the listener as onVipClick, since only the VIP button sends it.
            config.getListener()?.onVipClick()
            finishSplash()
        }
    }

    private fun getActivity(): Activity {
        return config.getActivity()
    }

    /**
     * Stores the value as well as drawing it, so the counter and the label change in one step.
     * String.format fills the pattern from decodeString(27, 32, 667) with remaining, using the
     * default locale.
     */
    private fun updateCountdownText(remaining: Int) {
        countdownSeconds = remaining
        val text = String.format(decodeString(27, 32, 667), remaining)
        skipTextView.text = text
    }

    /**
     * 根据类型加载开屏广告
     */
    private fun loadSplashByType(type: AdInfo) {
        // One log tag, reused by every "SDK missing" or "code missing" message in this method.
        val logTag = decodeString(64, 75, 7305)

        // Local to one call, so each attempted source gets a fresh flag captured by its listener.
        // A click sets it, and then a later time-over or dismiss no longer sends success, which
        // leaves the delayed click event as the outcome.
        var shouldReport = false

        // Each branch ends in one of three ways: a load call whose listener later drives the
        // outcome, a move to the next source through tryNextSplashType, or a final failure through
        // logAndFail.
        when (type) {
            AdInfo.CSJ -> {
                // 穿山甲
                val ttSplashApi = Splash_API_TT.getInstance()
                // A null SDK instance or an empty code id is handled like a load error: this
                // source is skipped and the next entry in getAdTypes is tried.
                if (ttSplashApi != null) {
                    if (config.getTtCodeId().isNullOrEmpty()) {
                        Log.e(logTag, decodeString(223, 246, 1742))
                        tryNextSplashType()
                    } else {
                        // Receives the activity, the CSJ code id, the body container and the
                        // request's CSJ option object. Everything after this call happens in the
                        // listener below.
                        ttSplashApi.LoadSplash(
                            getActivity(),
                            config.getTtCodeId(),
                            bodyLayout,
                            config.getTtSplashOption(),
                            object : Splash_API_TT.TTSplashListener {
                                // Runs on the main handler 500 ms after the click, so clickEvent
                                // and the finishSplash it triggers come after the SDK has handled
                                // its own click.
                                private fun proceedAfterClick() {
                                    dispatchEvent(clickEvent)
                                }

                                override fun onClicked() {
                                    reportUmengEvent(decodeString(ttListenerStrings, 6, 14, -29842))
                                    // Must be set before the delayed click is posted. Otherwise an
                                    // onTimeOver arriving within those 500 ms would send success
                                    // first.
                                    shouldReport = true
                                    handler.postDelayed({
                                        proceedAfterClick()
                                    }, 500)
                                }

                                // Logs and reports the SDK's error code and message, then moves on
                                // to the next configured source instead of failing the whole
                                // splash.
                                override fun onError(i: Int, str: String?) {
                                    Log.e(decodeString(ttListenerStrings, 35, 46, -17285), decodeString(ttListenerStrings, 14, 35, -17669) + i + " " + str)
                                    reportUmengEvent(decodeString(ttListenerStrings, 46, 59, -18459) + i + decodeString(ttListenerStrings, 59, 64, -18769) + str)
                                    tryNextSplashType()
                                }

                                // Hides the app icon bar and the app's own image so the loaded ad
                                // fills the layout.
                                override fun onLoaded() {
                                    reportUmengEvent(decodeString(ttListenerStrings, 64, 71, 7097))
                                    iconLayout.visibility = View.GONE
                                    adImageView.visibility = View.GONE
                                }

                                override fun onShow() {
                                    dispatchEvent(showEvent)
                                    reportUmengEvent(decodeString(ttListenerStrings, 88, 95, 28883))
                                }

                                // Sends success only if the ad was neither clicked nor cut short
                                // by the VIP button. In those two cases the click or skip path has
                                // already produced the outcome.
                                override fun onTimeOver() {
                                    if (!shouldReport && !userSkipped) {
                                        dispatchEvent(successEvent)
                                    }
                                }
                            }
                        )
                    }
                } else {
                    Log.e(logTag, decodeString(246, 267, 6951))
                    tryNextSplashType()
                }
            }

            AdInfo.GDT -> {
                // 广点通 (腾讯)
                val txSplashApi = Splash_API_TX.getInstance()
                // Same null and empty checks as the CSJ branch, using getTxCodeId.
                if (txSplashApi != null) {
                    if (config.getTxCodeId().isNullOrEmpty()) {
                        Log.e(logTag, decodeString(179, 202, 1271))
                        tryNextSplashType()
                    } else {
                        // Unlike the CSJ call, only the container, the code id and the listener
                        // are passed.
                        txSplashApi.loadSplashTx(bodyLayout, config.getTxCodeId(), object : Splash_API_TX.TXSplashListener {
                            private fun proceedAfterClick() {
                                dispatchEvent(clickEvent)
                            }

                            override fun onClick() {
                                reportUmengEvent(decodeString(txListenerStrings, 6, 14, -16725))
                                shouldReport = true
                                handler.postDelayed({
                                    proceedAfterClick()
                                }, 500)
                            }

                            // onDismissed plays the role of onTimeOver here: it sends success
                            // unless a click or a VIP skip has already taken over.
                            override fun onDismissed() {
                                if (!shouldReport && !userSkipped) {
                                    dispatchEvent(successEvent)
                                }
                            }

                            // Both error values arrive as strings and are joined into the log line
                            // and the report before falling back to the next source.
                            override fun onFailed(errCode: String, errMsg: String) {
                                Log.e(decodeString(txListenerStrings, 40, 51, 20014), decodeString(txListenerStrings, 21, 40, 25937) + errCode + ":" + errMsg)
                                reportUmengEvent(decodeString(txListenerStrings, 51, 64, 24627) + errCode + decodeString(txListenerStrings, 64, 69, 25113) + errMsg)
                                tryNextSplashType()
                            }

                            override fun onLoaded() {
                                iconLayout.visibility = View.GONE
                                adImageView.visibility = View.GONE
                                reportUmengEvent(decodeString(txListenerStrings, 86, 93, 2155))
                            }

                            override fun onPresent() {
                                reportUmengEvent(decodeString(txListenerStrings, 93, 100, 24458))
                                dispatchEvent(showEvent)
                            }
                        })
                    }
                } else {
                    Log.e(logTag, decodeString(202, 223, 3186))
                    tryNextSplashType()
                }
            }

            AdInfo.GMS -> {
                // 华为
                if (HuaweiChecker.isHuaweiDevice() || HuaweiChecker.isHonorDevice()) {
                    val huaweiSplashApi = Splash_API_HW.getInstance()
                    if (huaweiSplashApi != null) {
                        // The HW code id goes straight to the SDK without an emptiness check,
                        // together with getAdImageRes.
                        huaweiSplashApi.LoadSplash(
                            getActivity(),
                            config.getHwCodeId(),
                            bodyLayout,
                            config.getAdImageRes(),
                            object : Splash_API_HW.HWSplashListener {
                                private fun proceedAfterClick() {
                                    dispatchEvent(clickEvent)
                                }

                                override fun onClicked() {
                                    reportUmengEvent(decodeString(hwListenerStrings, 6, 13, -28959))
                                    Log.e(decodeString(hwListenerStrings, 13, 24, -28276), decodeString(hwListenerStrings, 24, 46, -26317))
                                    // Same click rule as the other sources: success is blocked,
                                    // and clickEvent follows after 500 ms.
                                    shouldReport = true
                                    handler.postDelayed({
                                        proceedAfterClick()
                                    }, 500)
                                }

                                override fun onError(i: Int, str: String?) {
                                    Log.e(decodeString(hwListenerStrings, 65, 76, -22274), decodeString(hwListenerStrings, 46, 65, -23176) + i + " " + str)
                                    reportUmengEvent(decodeString(hwListenerStrings, 76, 88, -30783) + i + decodeString(hwListenerStrings, 88, 93, -20480) + str)
                                    tryNextSplashType()
                                }

                                override fun onLoaded() {
                                    iconLayout.visibility = View.GONE
                                    adImageView.visibility = View.GONE
                                    reportUmengEvent(decodeString(hwListenerStrings, 110, 116, 7801))
                                }

                                override fun onShow() {
                                    reportUmengEvent(decodeString(hwListenerStrings, 116, 122, 19046))
                                    dispatchEvent(showEvent)
                                }

                                override fun onTimeOver() {
                                    // Logs first, then applies the same success rule as the other
                                    // sources.
                                    Log.e(decodeString(hwListenerStrings, 122, 133, -1500), decodeString(hwListenerStrings, 133, 158, -809))
                                    if (!shouldReport && !userSkipped) {
                                        dispatchEvent(successEvent)
                                    }
                                }
                            }
                        )
                    } else {
                        Log.e(logTag, decodeString(112, 132, 8384))
                        tryNextSplashType()
                    }
                } else {
                    tryNextSplashType()
                }
            }

            AdInfo.KS -> {
                // 快手
                val ksSplashApi = Splash_API_KS.getInstance()
                if (ksSplashApi != null) {
                    // The KS SDK takes the code id as a Long, so getKsCodeId is converted with
                    // toLong before loading.
                    ksSplashApi.loadSplashKS(bodyLayout, config.getKsCodeId().toLong(), object : Splash_API_KS.KSSplashListener {
                        private fun proceedAfterClick() {
                            dispatchEvent(clickEvent)
                        }

                        // Download-tip show and cancel are deliberately left empty, so they
                        // neither finish the splash nor change any state.
                        override fun onDownloadTipsCancel() {
                        }

                        override fun onClick() {
                            reportUmengEvent(decodeString(ksListenerStrings, 6, 13, -28292))
                            shouldReport = true
                            handler.postDelayed({
                                proceedAfterClick()
                            }, 500)
                        }

                        override fun onDismissed() {
                            if (!shouldReport && !userSkipped) {
                                dispatchEvent(successEvent)
                            }
                        }

                        override fun onDownloadTipsDismiss() {
                            // Uses the opposite test from onDismissed: success is sent only when
                            // the ad was clicked and the VIP button was not used.
                            if (shouldReport && !userSkipped) {
                                dispatchEvent(successEvent)
                            }
                        }

                        override fun onDownloadTipsShow() {
                        }

                        override fun onFailed(i: Int, str: String) {
                            Log.e(decodeString(ksListenerStrings, 35, 46, 27941), decodeString(ksListenerStrings, 16, 35, 25610) + i + " " + str)
                            reportUmengEvent(decodeString(ksListenerStrings, 46, 58, 18493) + i + decodeString(ksListenerStrings, 58, 63, 20287) + str)
                            tryNextSplashType()
                        }

                        override fun onLoaded() {
                            iconLayout.visibility = View.GONE
                            adImageView.visibility = View.GONE
                            reportUmengEvent(decodeString(ksListenerStrings, 80, 86, 7234))
                        }

                        override fun onPresent() {
                            dispatchEvent(showEvent)
                            reportUmengEvent(decodeString(ksListenerStrings, 86, 92, 27397))
                        }

                        override fun onSkipped() {
                            // Same rule as onDownloadTipsDismiss: a skip after a click reports
                            // success, while a skip without a click sends nothing from here.
                            if (shouldReport && !userSkipped) {
                                dispatchEvent(successEvent)
                            }
                        }
                    })
                } else {
                    Log.e(logTag, decodeString(159, 179, 9395))
                    tryNextSplashType()
                }
            }

            AdInfo.CSJ_MORE -> {
                // --------------- 下面是穿山甲更多样式 ----------------
                val ttSplashApi = Splash_API_TT_MORE.getInstance()
                // Same null and empty checks as the CSJ branch, using getTtMoreCodeId.
                if (ttSplashApi != null) {
                    if (config.getTtMoreCodeId().isNullOrEmpty()) {
                        Log.e(logTag, decodeString(324, 351, 2760))
                        tryNextSplashType()
                    } else {
                        // This SDK gets no option object, only the activity, the code id, the
                        // container and the listener.
                        ttSplashApi.LoadSplash(
                            getActivity(),
                            config.getTtMoreCodeId(),
                            bodyLayout,
                            object : Splash_API_TT_MORE.TTSplashListener {
                                private fun proceedAfterClick() {
                                    dispatchEvent(clickEvent)
                                }

                                override fun onClicked() {
                                    reportUmengEvent(decodeString(ttMoreListenerStrings, 6, 18, -30030))
                                    shouldReport = true
                                    handler.postDelayed({
                                        proceedAfterClick()
                                    }, 500)
                                }

                                // This source does not fall back on error. logAndFail ends the
                                // whole waterfall with failEvent even if later sources remain in
                                // getAdTypes.
                                override fun onError(i: Int, str: String?) {
                                    val errorText = decodeString(ttMoreListenerStrings, 18, 35, -17017) + i + decodeString(ttMoreListenerStrings, 35, 40, -19462) + str
                                    reportUmengEvent(errorText)
                                    logAndFail(errorText)
                                }

                                override fun onLoaded() {
                                    reportUmengEvent(decodeString(ttMoreListenerStrings, 40, 51, 7648))
                                    iconLayout.visibility = View.GONE
                                    adImageView.visibility = View.GONE
                                }

                                override fun onShow() {
                                    dispatchEvent(showEvent)
                                    reportUmengEvent(decodeString(ttMoreListenerStrings, 68, 79, 23911))
                                }

                                override fun onTimeOver() {
                                    if (!shouldReport && !userSkipped) {
                                        dispatchEvent(successEvent)
                                    }
                                }
                            }
                        )
                    }
                } else {
                    Log.e(logTag, decodeString(351, 376, 3502))
                    tryNextSplashType()
                }
            }

      else -> {
            // Any AdInfo value without a branch above fails the splash at once instead of trying
            // the next entry.
            Log.e(logTag, decodeString(75, 99, 9942))
            logAndFail(decodeString(99, 112, 1047))
        }
    }
}

/**
 * 尝试加载下一个开屏类型
 */
private fun tryNextSplashType() {
    // Steps through the waterfall. With getAdTypes() as [CSJ, GDT], a CSJ error moves to index 1
    // and GDT is loaded. If GDT also fails, the index becomes 2, which is not below the size 2, so
    // the splash fails.
    splashIndex++
    if (splashIndex < config.getAdTypes().size) {
        val nextType = config.getAdTypes()[splashIndex]
        // Calls back into loadSplashByType. Failures that happen straight away, such as a missing
        // SDK or an empty code id, can walk through several sources within one call.
        loadSplashByType(nextType)
    } else {
        // 没下一个类别了
        logAndFail(decodeString(803, 817, 4380))
    }
}

/**
 * Final failures of the waterfall and of the CSJ_MORE error path end here. It logs with a fixed
 * prefix and sends failEvent, which also calls finishSplash when a listener is set.
 */
private fun logAndFail(errorMsg: String) {
    Log.e(decodeString(828, 839, 4675), decodeString(817, 828, 9209) + errorMsg)
    dispatchEvent(failEvent)
}

/**
 * 事件上报
 */
private fun reportUmengEvent(eventValue: String) {
    // Builds a one-entry map under a fixed key and sends it to UMPostUtils under one fixed event
    // name, so the reports differ only in the value.
    val eventMap = HashMap<String, String>()
    eventMap[decodeString(839, 843, 2407)] = eventValue
    UMPostUtils.onEventMap(getActivity().applicationContext, decodeString(874, 878, 3062), eventMap)
}

/**
 * 展示开屏时的 View 逻辑
 */
private fun showSplashViews() {
    // Called once from startSplash before any ad is requested, so the VIP button and the app's own
    // image are in place while an ad loads.
    val showVipButton = config.isShowVip()

    // VIP
    if (showVipButton) {
        vipTextView.visibility = View.VISIBLE
        // 开放一个点击事件出来 自己处理
        vipTextView.setOnClickListener { v ->
            onVipClicked(v)
        }
    }

    // 自己的广告
    if (config.getAdImageRes() != -1) {
        // -1 means there is no image of its own. Any other value is loaded as a drawable with the
        // activity theme and stays shown until an SDK's onLoaded hides it.
        val resources = getActivity().resources
        adImageView.setImageDrawable(resources.getDrawable(config.getAdImageRes(),getActivity().theme))
        adImageView.visibility = View.VISIBLE
    }

    // 只显示开屏，不加载广告
    if (config.isSplashOnly()) {
        // Seeds the countdown from getSkipSeconds. The skip label is shown and clickable only when
        // that value is 3 or more, so shorter countdowns run to the end.
        countdownSeconds = config.getSkipSeconds()
        if (config.getSkipSeconds() >= 3) {
            skipTextView.setOnClickListener { v ->
                onSkipTextClicked(v)
            }
          skipTextView.visibility = View.VISIBLE
      }
    }
}

/**
 * 开始加载开屏
 */
fun startSplash() {
    // Resetting here means every start begins with getAdTypes()[0], whatever a previous run left
    // in splashIndex.
    splashIndex = 0

    showSplashViews()
    // 只显示开屏
    if (config.isSplashOnly()) {
        reportUmengEvent(decodeString(910, 918, 2249))
        // post without a delay runs the first tick on the next main-loop pass, which immediately
        // draws one less than the starting value.
        handler.post(timeRunnable)
    } else {
        // 检查网络，没有网络直接按失败处理
        val hasNetwork = NetworkUtils.isNetworkAvailable(getActivity())
        val netWorkTemp = decodeString(918, 929, 3539)
        if (hasNetwork) {
            // isNullOrEmpty covers both a null list and an empty one. Either case ends in
            // failEvent without touching any SDK.
            if (config.getAdTypes().isNullOrEmpty()) {
                val errorTemp = decodeString(1007, 1032, 3523)
                Log.e(netWorkTemp, errorTemp)
                val errorTemp2 = decodeString(1032, 1044, 8151)
                reportUmengEvent(errorTemp2)
                dispatchEvent(failEvent)
            } else {
                UMPostUtils.onEvent(getActivity().applicationContext, decodeString(960, 971, 1870))
                // splashIndex is 0 here because of the reset at the top.
                val firstType = config.getAdTypes()[splashIndex]
                loadSplashByType(firstType)
            }
        } else {
            UMPostUtils.onEvent(getActivity().applicationContext, decodeString(1044, 1055, 723))

            Log.e(netWorkTemp, decodeString(1055, 1076, 8699))

            dispatchEvent(failEvent)
        }
    }
}

/**
 * 结束开屏
 */
fun finishSplash() {
    // Teardown shared by every ending event. Removing timeRunnable stops the countdown before
    // config.release runs.
    try {
        handler.removeCallbacks(timeRunnable)
        config.release()
    } catch (e: Exception) {
        e.printStackTrace()
        // An exception from release is printed and reported with the file name, line number and
        // method of its top stack frame instead of being rethrown.
        val trace = e.stackTrace[0]
        val eventMap = HashMap<String, String>()
        val errorValue = decodeString(1076, 1081, 6711) + trace.fileName + decodeString(1081, 1087, 2128) + trace.lineNumber + decodeString(1087, 1095, 9327) + trace.methodName
        eventMap[decodeString(1095, 1106, 2925)] = errorValue
        // 友盟统计
        UMPostUtils.onEventMap(
            getActivity().applicationContext,
            decodeString(1137, 1149, 9906),
            eventMap
        )
    }
}

private fun onVipClicked(v: View) {
    // Disabling the button first stops a second tap from sending the event again. userSkipped is
    // set before dispatching so SDK callbacks that arrive later do not also send success.
    v.isEnabled = false
    userSkipped = true
    reportUmengEvent(decodeString(902, 910, 3284))
    dispatchEvent(skipEvent)
}

private fun onSkipTextClicked(v: View) {
    // 可关闭了，先禁用按钮，防止多次点击
    v.isEnabled = false
    // Ends the splash-only countdown early with successEvent, the same outcome as the timer
    // reaching 1. userSkipped stays false on this path.
    dispatchEvent(successEvent)
  }

}
