/*
 * Base for the app's activities: it builds the subclass's view binding lazily, sets it as the
 * content view in onCreate and then calls the subclass's initView, so the layout is attached
 * before view setup. It also pins the font scale to 1.0 on every resource lookup. It chooses which
 * encoded permission set to request by platform version and forwards permission results to
 * ConfigManager. The permission listener callbacks do nothing here and are open to override.
 */
package com.belnofen.click.ido.screenshot.base

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import config.ConfigManager
import app.permission.AppInfoUtils
import permission.PermissionCallback
import util.PermissionUtils

abstract class BaseActivity<T : ViewBinding> : AppCompatActivity(), PermissionCallback.Listener {
    /**
     * Runs once from onCreate, after the content view is set.
     */
    protected abstract fun initView()

    protected abstract fun createBinding(): T

    /**
     * Built on first access, which onCreate triggers, so createBinding runs once per instance.
     */
    protected val binding: T by lazy { createBinding() }

    /**
     * Runs on every resource lookup. If the system font scale is anything but 1.0, say 1.3, the
     * configuration is rewritten to 1.0 and pushed back, so text sizes ignore that setting.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        if (res != null) {
            val config = res.getConfiguration()
            if (config.fontScale != 1.0f) {
                config.fontScale = 1.0f
                res.updateConfiguration(config, res.getDisplayMetrics())
            }
        }
        return res
    }

    /**
     * Three encoded permission names; the first two slices and keys match basePermissions, so that
     * set equals the first two entries here.
     */
    private val allPermissions: Array<String> = arrayOf<String>(
        decode(0, 40, 546),
        decode(40, 81, 8153),
        decode(81, 116, 8400)
    )

    private val basePermissions: Array<String> = arrayOf<String>(
        decode(0, 40, 546),
        decode(40, 81, 8153)
    )
    /**
     * Exposes the shorter set to subclasses; the same array instance is returned each time.
     */
    protected fun getBasePermissions(): Array<String> {
        return basePermissions
    }

    /**
     * Requested on API 33 and later instead of either set above.
     */
    private val api33Permissions: Array<String> =
        arrayOf<String>(decode(116, 152, 8083))

    /**
     * Requests one permission set with request code 11 and the same encoded tag. On API 33 and
     * later only api33Permissions is asked for. Below that, the app's target SDK and an encoded
     * flag passed to isFlagEnabled decide between the two-entry base set and the three-entry full
     * set.
     */
    fun requestAppPermissions() {
        val tag = decode(171, 179, 5180)
        if (Build.VERSION.SDK_INT >= 33) {
            ConfigManager.getInstance().request(this, tag, 11, *api33Permissions)
        } else {
            val target = AppInfoUtils.getTargetSdkVersion(applicationContext)
            val shouldRequest = PermissionUtils.isFlagEnabled(
                target,
                decode(179, 181, 5189),
                true
            )
            if (shouldRequest) {
                ConfigManager.getInstance().request(this, tag, 11, *basePermissions)
            } else {
                ConfigManager.getInstance().request(this, tag, 11, *allPermissions)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading binding here creates it; initView runs afterwards, so subclasses can use binding
        // and findViewById there.
        setContentView(binding.getRoot())
        initView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the framework's handling, ConfigManager gets the activity together with the raw
        // code, names and grant results.
        ConfigManager.getInstance().onRequestResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Empty defaults; subclasses override them to react to grant or denial.
     */
    override fun onPermissionsGranted(requestCode: Int, granted: List<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, denied: List<String>) {
    }
    companion object {
        // XOR-decodes the slice [start, end) of ENCODED with the given key.
        private fun decode(start: Int, end: Int, key: Int): String {
            val sb = StringBuilder(end - start)
            for (i in start until end) {
                sb.append((ENCODED[i].toInt() xor key).toChar())
            }
            return sb.toString()
        }

        private val ENCODED = shortArrayOf(
            579,
            588,
            582,
            592,
            589,
            587,
            582,
            524,
            594,
            583,
            592,
            591,
            587,
            593,
            593,
            587,
            589,
            588,
            524,
            624,
            615,
            611,
            614,
            637,
            615,
            634,
            630,
            615,
            624,
            620,
            611,
            622,
            637,
            625,
            630,
            621,
            624,
            611,
            613,
            615,
            8120,
            8119,
            8125,
            8107,
            8118,
            8112,
            8125,
            8183,
            8105,
            8124,
            8107,
            8116,
            8112,
            8106,
            8106,
            8112,
            8118,
            8119,
            8183,
            8078,
            8075,
            8080,
            8077,
            8092,
            8070,
            8092,
            8065,
            8077,
            8092,
            8075,
            8087,
            8088,
            8085,
            8070,
            8074,
            8077,
            8086,
            8075,
            8088,
            8094,
            8092,
            8369,
            8382,
            8372,
            8354,
            8383,
            8377,
            8372,
            8446,
            8352,
            8373,
            8354,
            8381,
            8377,
            8355,
            8355,
            8377,
            8383,
            8382,
            8446,
            8322,
            8341,
            8337,
            8340,
            8335,
            8320,
            8344,
            8351,
            8350,
            8341,
            8335,
            8323,
            8324,
            8337,
            8324,
            8341,
            8178,
            8189,
            8183,
            8161,
            8188,
            8186,
            8183,
            8125,
            8163,
            8182,
            8161,
            8190,
            8186,
            8160,
            8160,
            8186,
            8188,
            8189,
            8125,
            8129,
            8150,
            8146,
            8151,
            8140,
            8158,
            8150,
            8151,
            8154,
            8146,
            8140,
            8154,
            8158,
            8146,
            8148,
            8150,
            8128,
            8566,
            8547,
            8564,
            8555,
            8565,
            425,
            444,
            427,
            436,
            426,
            11576,
            11567,
            11577,
            11557,
            11583,
            11576,
            11561,
            11567,
            11577,
            -25620,
            -25488,
            28215,
            19123,
            -31940,
            -25155,
            29567,
            -32148,
            5172,
            5172,
            20108,
            20121,
            20110,
            20113,
            20117,
            20111,
            20111,
            20117,
            20115,
            20114,
            20111,
            18118,
            18131,
            18112,
            18127,
            18133,
            18163,
            18116,
            18130,
            18132,
            18125,
            18133,
            18130
        )
    }
}
