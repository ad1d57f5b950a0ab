/*
 * Maps a file name to a File inside the app's internal files directory. The name is prefixed with
 * a decoded string. decode uses the same XOR-per-char scheme over its own encodedStrings table.
 */
package storage

import android.content.Context
import java.io.File

/**
 * 文件定位器，负责解析实际运行时的目标文件
 */
object FileLocator {


    // 解析文件路径
    @JvmStatic
    fun resolveFile(context: Context, fileName: String): File {
        val baseDir = context.applicationContext.filesDir
        // The 10-char prefix from elements 14 to 23 is joined to fileName directly, with no
        // separator added.
        return File(baseDir, decode(14, 24, 2409) + fileName)
    }

    /**
     * 字符串还原
     */
    private val encodedStrings = shortArrayOf(
        3587, 3659, 3671, 3670, 3660, 3585, 2215, 2216,
        2221, 2212, 2191, 2208, 2220, 2212, 2317, 2312,
        2333, 2312, 2330, 2333, 2310, 2331, 2316, 2374,
    )

    private fun decode(start: Int, end: Int, key: Int): String {
        val len = end - start
        val chars = CharArray(len)
        var i = 0
        while (i < len) {
            // The mask removes Short sign extension, so the value lies in 0..65535 before the XOR.
            val encoded = encodedStrings[start + i].toInt() and 0xFFFF
            chars[i] = (encoded xor key).toChar()
            i++
        }
        return String(chars)
    }
}
