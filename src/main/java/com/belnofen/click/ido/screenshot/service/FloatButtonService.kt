/*
 * Runs a foreground service that keeps a floating screenshot button on screen and captures either
 * one frame or a series of frames for a long screenshot. onStartCommand stores a MediaProjection
 * grant, and startScreen turns it into a projection, an ImageReader and a mirroring
 * VirtualDisplay, then hands the reader to ScreenshotCapture. The listener callbacks decide what
 * happens to each bitmap. In single mode the bitmap is saved and a popup is shown; in long mode
 * frames are collected until Done or Cancel. The grant fields and the mode flags are shared
 * between button clicks, broadcasts and those callbacks, and release tears the projection chain
 * down after every finished capture, so each new capture builds it again from the stored grant.
 */
package com.belnofen.click.ido.screenshot.service

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.MediaActionSound
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Vibrator
import android.widget.Toast

import com.zenvivel.umlibrary.UMPostUtils
import com.kmfengyejwlkj.hfglpapp.R
import com.belnofen.click.ido.screenshot.activity.GetMediaProjectionActivity
import com.belnofen.click.ido.screenshot.activity.LongScreenShotPreActivity
import com.belnofen.click.ido.screenshot.activity.ScreenshotPopupActivity

import app.permission.RomPermissionHelper

import app.bitmap.ImageSaver
import app.bitmap.MediaFileUtils
import app.bitmap.NotificationHelper
import app.bitmap.ScreenshotCapture
import app.bitmap.ScreenUtils
import app.bitmap.SettingsKeys
import app.bitmap.ShareHelper

import floatwindow.FloatingButton
import floatwindow.TouchWindow

import config.ConfigManager
import factory.GalleryViewModelFactory
import viewmodel.AppViewModel

class FloatButtonService : Service() {
    /**
     * Created on first access; the service writes screenshotData and longScreenshotData into it
     * and calls reset whenever a long session starts, fails to reach the preview, or the service
     * ends.
     */
    private val appViewModel: AppViewModel by lazy {
        GalleryViewModelFactory.getViewModel(this)
    }
    /**
     * Registered in onCreate and unregistered in onDestroy; these must stay paired because
     * unregistering a receiver that was never registered throws.
     */
    private var mReceiver:MyReceiver = MyReceiver()
    /**
     * Loaded once in onCreate so that play can be called right after a capture finishes.
     */
    private val mCameraSound: MediaActionSound = MediaActionSound()

    /**
     * The receiver listens for this single action only.
     */
    private val iFilter: IntentFilter = IntentFilter(decode(STRINGS, 0, 28, 3406))

    /**
     * This field and the next two are non-null only from a successful getMediaProjection until
     * release; mImageReader != null is used elsewhere as the sign that a capture may still run.
     */
    private var mMediaProjection: MediaProjection? = null
    private var mImageReader: ImageReader? = null
    private var mVirtualDisplay: VirtualDisplay? = null
    /**
     * Grant token and result code from onStartCommand, reused for every later capture; they are
     * cleared when a new grant has to be requested.
     */
    private var mResultIntent: Intent? = null
    private var mResultCode = 0
    private var mMediaProjectionManager: MediaProjectionManager? = null
    /**
     * Read again on each getMediaProjection call, so the reader and display match the screen size
     * at the moment of capture.
     */
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Mode of the capture about to start; the click handlers and broadcast branches set it before
     * calling startScreen, which reads it.
     */
    private var mLongScreenshot = false
    private var mFloatButtonWindow: FloatingButton? = null
    private var mScreenshotManage: ScreenshotCapture? = null
    private var touchWindow: TouchWindow? = null
    /**
     * Frames of the current long session in capture order; setLongScreenshotReady empties it when
     * a session starts.
     */
    private val longScreenshotBitmapList = ArrayList<Bitmap>()
    /**
     * Raised by Done and lowered again at the start of setLongScreenshotComplete;
     * onLongScreenshotFinish reads it together with mLongScreenshot.
     */
    private var mLongScreenshotComplete = false

    /**
     * Main-looper handler for every delayed capture and activity launch, so they run on the main
     * thread; onDestroy drops anything still pending.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Only started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * 检查权限
     *
     */
    private fun checkPermissions():Boolean {
        // The permission is checked only on API 23 to 32; on any other level this returns true
        // without asking ConfigManager.
        return if (Build.VERSION.SDK_INT in 23..32 && !ConfigManager.getInstance().hasPermission(applicationContext,
                decode(STRINGS, 28, 69, -14162)
            )) {
            Toast.makeText(applicationContext, getResources().getString(R.string.screenshot_error),
                Toast.LENGTH_SHORT).show()
            false
        } else {
            true
        }
    }

    /**
     * Passes configuration changes on to the floating button, which owns the overlay views.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        mFloatButtonWindow?.onConfigurationChanged(configuration)
    }


    /**
     * The notification must exist before startForeground, and the window is set up last, after the
     * receiver and the sound.
     */
    override fun onCreate() {
        super.onCreate()
        //通知栏
        NotificationHelper.show(application,
            SettingsKeys.isNotificationEnabled(applicationContext)
        )
        val notificationID: Int = NotificationHelper.getNotificationId()
        val notification = NotificationHelper.getNotification()
        // The !! throws if NotificationHelper produced no notification, so NotificationHelper.show
        // has to run first.
        startForeground(notificationID, notification!!)

        // From API 33 the receiver is registered as not exported, so apps outside this one cannot
        // deliver the action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mReceiver, iFilter)
        }
        mCameraSound.load((MediaActionSound.SHUTTER_CLICK))

        initWindow()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the service's references to the long-screenshot frames and clears the shared view
        // model so a later session does not see stale bitmaps; projection resources and overlay
        // windows are released here as well.
        mHandler.removeCallbacksAndMessages(null)
        // Release runs first; it may refresh the notification, and NotificationHelper.cancel then
        // removes it.
        release()
        touchWindow?.hide()
        mFloatButtonWindow?.removeLongView()
        mFloatButtonWindow?.removeFloatView()
        longScreenshotBitmapList.clear()
        appViewModel.reset()
        NotificationHelper.cancel()
        unregisterReceiver(mReceiver)

        mScreenshotManage = null

    }


    private fun getMediaProjection():Boolean {
        // Width and height are fixed here before the reader and the display are created with them.
        mWidth = ScreenUtils.getScreenWidth(applicationContext)
        mHeight = ScreenUtils.getScreenHeight(applicationContext)

        // On failure the token is dropped and the projection grant is requested again through
        // reset, so onStartCommand takes the new one; the caller aborts this capture.
        if(setUpMediaProjection(mResultIntent, mResultCode)){
            // The reader comes first because virtualDisplay takes its surface through
            // mImageReader!!.
            initImageReader()
            virtualDisplay()
            return true
        }else{
            mResultIntent = null
            reset(mLongScreenshot)
        }
        return false
    }
    private fun initImageReader() {
        // Holds at most one image at a time, so ScreenshotCapture has to close each Image before
        // it can acquire the next one.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 1)
    }
    @SuppressLint("NewApi")
    private fun setUpMediaProjection(intent: Intent?, resultCode: Int):Boolean {
        // Returns false for a null intent or when the manager throws; otherwise it returns true
        // once getMediaProjection has been called.
        var isOk=false
        try{
            if (intent != null) {
                if (mMediaProjectionManager == null) {
                    mMediaProjectionManager =
                        getSystemService(decode(STRINGS, 187, 203, 22191)) as MediaProjectionManager
                }
                mMediaProjection = mMediaProjectionManager?.getMediaProjection(resultCode, intent)
                isOk=true
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return isOk
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun virtualDisplay() {
        // Mirrors the screen onto the reader's surface at full screen size and at the system
        // density; it needs a projection and a reader, both taken with !!.
        mVirtualDisplay = mMediaProjection!!.createVirtualDisplay(decode(STRINGS, 456, 466, -17191),
            mWidth,
            mHeight,
            Resources.getSystem().displayMetrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            mImageReader!!.surface,
            null,
            null
        )
    }

    /**
     * 初始化窗口
     */
    private fun initWindow() {
        // The button is created once and reused; the click listener is set again on every call.
        if (mFloatButtonWindow==null) {
            mFloatButtonWindow = FloatingButton(applicationContext)
        }

        // Each handler sets mLongScreenshot before startScreen, because that flag chooses the
        // whole capture path.
        mFloatButtonWindow!!.setClickListener(object : FloatingButton.FloatClickListener {
            override fun onCutBtnClick() {
                mLongScreenshot = false
                startScreen()
            }
            override fun onLongBtnClick() {
                UMPostUtils.onEvent(applicationContext, decode(CLICK_LISTENER_STRINGS, 18, 46, 26896))
                mLongScreenshot = true
                startScreen()
            }
        })


        // The button appears only when the setting is on and, from API 23, overlay permission is
        // granted; otherwise a toast is shown and a type 0 broadcast can add it later.
        if (SettingsKeys.isFloatButtonEnabled(applicationContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ShareHelper.hasOverlayPermission(applicationContext)) {
                    mFloatButtonWindow?.addFloatView()
                } else {
                    Toast.makeText(applicationContext, getResources().getString(R.string.no_window),
                        Toast.LENGTH_SHORT).show()
                }
            } else {
                mFloatButtonWindow?.addFloatView()
            }
        }
    }

    /**
     * 释放虚拟屏幕
     */
    private fun release() {
        // Every field uses a safe call, so calling this again when nothing is held only reaches
        // the notification refresh below.
        try {
            mImageReader?.close()
            mMediaProjection?.stop()
            mVirtualDisplay?.release()
            mImageReader = null
            mMediaProjection = null
            mVirtualDisplay = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //更新通知栏
        if(SettingsKeys.isNotificationEnabled(applicationContext)){
          NotificationHelper.refresh()
        }
    }

    /**
     * 重置屏幕投影页面
     *
     * @param isLongScreenshot 是否是长截屏
     */
    private fun reset(isLongScreenshot: Boolean) {
        // Posted to the main handler; on OEM devices below API 30 without the app-op, only a toast
        // is shown and no grant is requested.
        mHandler.post { //重新获取 投影授权与数据获取
            if(RomPermissionHelper.isOemDevice() && Build.VERSION.SDK_INT<30
                && !RomPermissionHelper.checkAppOpAllowed(applicationContext)){
                Toast.makeText(applicationContext, decode(STRINGS, 129, 141, -29356),Toast.LENGTH_LONG).show()
                return@post
            }
            val permissionIntent = Intent(this@FloatButtonService, GetMediaProjectionActivity::class.java)
            // NEW_TASK is required to start an activity from a service context.
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            permissionIntent.putExtra(decode(STRINGS, 141, 148, -20668), isLongScreenshot)
            // Both callers set mResultIntent to null just before this, so this extra reads false
            // unless onStartCommand stores a new grant before the posted block runs.
            permissionIntent.putExtra(decode(STRINGS, 148, 157, -25463), mResultIntent != null)
            startActivity(permissionIntent)
        }
    }

    /**
     * 长截屏UI 变化
     *
     */
    private fun setLongScreenshotComplete() {
        //重置状态
        mLongScreenshotComplete = false

        //隐藏触摸窗口
        touchWindow?.hide()

        // Needs mFloatButtonWindow, which onCreate creates through initWindow; the long view is
        // reset before the float button is shown again.
        mFloatButtonWindow!!.removeLongView()
        mFloatButtonWindow!!.showLongView()
        mFloatButtonWindow!!.showFloatView()
    }

    /**
     * 长截屏UI 变化
     *
     */
    private fun setLongScreenshotReady() {
        // A new session starts with no frames, both here and in the view model.
        longScreenshotBitmapList.clear()
        appViewModel.reset()
        // Cancel ends the session without a preview, while Done opens the preview, which needs at
        // least two frames; both release the projection afterwards.
        mFloatButtonWindow!!.setCompleteListener(object : FloatingButton.FloatCompleteListener {
            override fun onCancelClick() {
                UMPostUtils.onEvent(applicationContext, decode(COMPLETE_LISTENER_STRINGS, 18, 46, 11844))
                mLongScreenshot=false
                mLongScreenshotComplete=false
                setLongScreenshotComplete()
                appViewModel.reset()
                release()
            }

            override fun onCompleteClick() {
                mLongScreenshot=false
                mLongScreenshotComplete=true
                UMPostUtils.onEvent(applicationContext, decode(COMPLETE_LISTENER_STRINGS, 64, 92, 28314))
                setLongScreenshotComplete()
                startLongPreActivity()
                release()
            }

        })

        // Created once and reused across sessions; each touch disables further touches and hides
        // the long view, then captures 100 ms later, but only if release has not cleared the
        // reader in the meantime.
        if (touchWindow == null) {
            touchWindow = TouchWindow(applicationContext).apply {
                setTouchListener{
                    touchWindow!!.disable()
                    mFloatButtonWindow!!.hideLongView()
                    mHandler.postDelayed({
                        if (mImageReader != null) {
                            mScreenshotManage?.capture(true)
                        }
                    },100)
                }
            }
        }
        // Long mode takes no frame by itself; the first frame waits for a touch on this window.
        touchWindow!!.show()

    }

    /**
     * 启动截屏
     */
    private fun startScreen() {
        // Returns before any projection is built, so a missing permission leaves no resources
        // behind.
        if(!checkPermissions()){
            return
        }
        UMPostUtils.onEvent(applicationContext, decode(STRINGS, 354, 369, 4505))
        // On failure getMediaProjection has already asked for a new grant, so this simply stops.
        if(!getMediaProjection()){
            return;
        }
        // A single capture object is kept, but init gives it the newly created reader on every
        // call.
        if(mScreenshotManage==null){
            mScreenshotManage = ScreenshotCapture()
        }

        //长截屏
        if(mLongScreenshot){
            //没开启长截屏权限，重新获取 投影授权与数据
            if(!SettingsKeys.isLongScreenshotAllowed(applicationContext)){
                release()
                mResultIntent=null
                mResultCode=0
                reset( mLongScreenshot)
                return
            }

            //隐藏按钮
            mFloatButtonWindow!!.hideFloatView()
            mFloatButtonWindow!!.addLongView()
            setLongScreenshotReady()
        }

        // One listener serves both modes; its callbacks may arrive after a delayed capture and
        // rely on mFloatButtonWindow through !!.
        mScreenshotManage!!.init(applicationContext,mImageReader!!,object:ScreenshotCapture.ScreenshotListener{
            override fun onError() {
                //重置
                if (!mLongScreenshot) {
                    // A single capture only hid the float button, so showing it again is enough.
                    mFloatButtonWindow!!.showFloatView()
                } else {
                    // In long mode the touch window and long view are taken down and the float
                    // button is shown again.
                    setLongScreenshotComplete()
                }
                mLongScreenshot=false
                release()
                Toast.makeText(applicationContext, getResources().getString(R.string.screenshot_failed), Toast.LENGTH_SHORT).show()
            }
            override fun onScreenshotFinish(bitmap: Bitmap, path: String) {
                // A single capture ends here: the bitmap is published to the view model, optional
                // 50 ms vibration and shutter sound follow, then the save starts.
                mFloatButtonWindow!!.showFloatView()
                appViewModel.screenshotData.value = bitmap

                if (SettingsKeys.isVibrateEnabled(applicationContext)) {
                    vibrate(50)
                }
                if (SettingsKeys.isSoundEnabled(applicationContext)) {
                    mCameraSound.play(MediaActionSound.SHUTTER_CLICK)
                }
                //保存图片
                val imageSaver = ImageSaver(applicationContext)
                imageSaver.saveBitmap(bitmap,object : ImageSaver.ImageSaveListener {

                    override fun onStartShot() {

                    }

                    override fun onFinishShot(completedSave: Boolean) {
                        // The popup opens whether or not completedSave is true, with the path
                        // given by ScreenshotCapture.
                        startPopupActivity(path)
                    }
                }, false, false)

                // Runs as soon as saveBitmap returns; saving works on the bitmap and does not need
                // the projection.
                release()
            }

            override fun onScreenshotSaveFinish(path: String) {
                // The saved file is scanned into the media store, and the gallery data in the view
                // model is reloaded 500 ms later.
                MediaFileUtils.scanFile(applicationContext,path)
                mFloatButtonWindow!!.showFloatView()
                mHandler.postDelayed({
                    appViewModel.loadData(applicationContext)
                },500)

            }

            override fun onLongScreenshotFinish(bitmap: Bitmap) {
                // Every frame is kept; Done ends the session itself (onCompleteClick), so a frame
                // brings the long view back for the next touch.
                longScreenshotBitmapList.add(bitmap)
                //当前非长截屏截取中，停止截取
                if (!mLongScreenshot && mLongScreenshotComplete) {
                    setLongScreenshotComplete()
                    startLongPreActivity()
                    release()
                } else {
                    // resume lets the touch window take another touch, after its listener disabled
                    // touches for this frame.
                    mFloatButtonWindow!!.showLongView()
                    touchWindow!!.resume()
                }
            }

        })

        // Single mode captures on its own 200 ms after the float button is hidden, so the capture
        // runs after the hide call.
        if(!mLongScreenshot){
            mFloatButtonWindow?.hideFloatView()
            UMPostUtils.onEvent(applicationContext, decode(STRINGS, 369, 386, 6214))
            mHandler.postDelayed({
                mScreenshotManage?.capture(false)
            },200)
        }
    }


    /**
     * 跳转到弹框页
     *
     * @param path
     */
    private fun startPopupActivity(path: String) {
        // Posted to the main handler, so the launch runs on the main thread from whichever thread
        // reports the save.
        mHandler.post({
            val permissionIntent = Intent(application, ScreenshotPopupActivity::class.java)
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            permissionIntent.putExtra(decode(STRINGS, 327, 336, 5068), path)
            startActivity(permissionIntent)
        })

    }

    /**
     * 跳转到长截屏处理页
     *
     */
    private fun startLongPreActivity() {
        // Needs at least two frames; for example one frame resets the view model and shows a size
        // toast, while three frames go to the preview.
        if (longScreenshotBitmapList.size>1) {
            // A copy is published, so clearing longScreenshotBitmapList at the next session start
            // does not empty the preview's list.
            appViewModel.longScreenshotData.value = ArrayList(longScreenshotBitmapList)
            mHandler.post({
                val permissionIntent = Intent(application, LongScreenShotPreActivity::class.java)
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // touchWindow exists here because a long session created it in
                // setLongScreenshotReady.
                val offset:Int = touchWindow!!.getOffset()
                permissionIntent.putExtra(decode(STRINGS, 293, 307, 8454), offset)
                startActivity(permissionIntent)

            })
        } else {
            appViewModel.reset()
            Toast.makeText(applicationContext, getResources().getString(R.string.long_screenshot_size_error), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 设置震动
     * @param milliseconds
     */
    @SuppressLint("MissingPermission")
    private fun vibrate(milliseconds: Long) {
        (getSystemService(decode(STRINGS, 392, 400, 26343)) as Vibrator).vibrate(milliseconds)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A grant is taken only while none is held; a null intent or a missing extra does nothing,
        // and a missing result code defaults to -1.
        if (null == mResultIntent) {
            val resultIntentKey = decode(STRINGS, 510, 521, -344)
            if (intent != null && intent.getParcelableExtra<Intent?>(resultIntentKey) != null) {
                mResultIntent = intent.getParcelableExtra<Intent?>(resultIntentKey)
                mResultCode = intent.getIntExtra(decode(STRINGS, 521, 532, -8011), -1)
                //开始启动截屏
                startScreen()
            }
        }
        // The capture starts right away in whatever mode mLongScreenshot holds at this point.
        return super.onStartCommand(intent, flags, startId)
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The intent is required through !!; a missing type reads -1, which matches no branch,
            // so the broadcast is ignored.
            val type:Int = intent!!.getIntExtra(decode(RECEIVER_STRINGS, 12, 16, 22031), -1)

            when (type) {
                0 -> {
                    mFloatButtonWindow?.addFloatView()
                }
                1 -> {
                    mFloatButtonWindow?.removeFloatView()
                }
                2 -> {
                    UMPostUtils.onEvent(applicationContext, decode(RECEIVER_STRINGS, 54, 69, 28534))
                    // The status bar is collapsed right away, and the capture starts 500 ms later
                    // on the main handler.
                    mHandler.postDelayed({
                        mLongScreenshot = false
                        startScreen()
                    },500)
                    ShareHelper.collapseStatusBar(applicationContext)
                }
                4 -> {
                    UMPostUtils.onEvent(applicationContext, decode(RECEIVER_STRINGS, 34, 54, 29555))
                    // Same as type 2, except that the long mode is set before startScreen.
                    mHandler.postDelayed({
                        mLongScreenshot = true
                        startScreen()
                    },500)
                    ShareHelper.collapseStatusBar(applicationContext)
                }
                // Shows the notification again with the current notification setting.
                3 -> NotificationHelper.show(applicationContext,
                    SettingsKeys.isNotificationEnabled(applicationContext)
                )
            }
        }


    }

    companion object{
        /**
         * Text table read only through decode by index range, each range with its own key;
         * changing a value or an index range breaks the lookups that use it.
         */
        private val STRINGS = shortArrayOf(3373, 3361, 3363, 3424, 3389, 3373, 3388, 3371, 3371, 3360, 3389, 3366, 3361, 3386,
            3424, 3389, 3366, 3361, 3385, 3424, 3372, 3386, 3360, 3424, 3384, 3367, 3371, 3385, -14129, -14144, -14134,
            -14116, -14143, -14137, -14134, -14208, -14114, -14133, -14116, -14141, -14137, -14115, -14115, -14137,
            -14143, -14144, -14208, -14087, -14084, -14105, -14086, -14101, -14095, -14101, -14090, -14086, -14101,
            -14084, -14112, -14097, -14110, -14095, -14083, -14086, -14111, -14084, -14097, -14103, -14101, 16876,
            16893, 16893, 16865, 16868, 16878, 16876, 16889, 16868, 16866, 16867, 16846, 16866, 16867, 16889, 16872,
            16885, 16889, 15046, 15063, 15063, 15051, 15054, 15044, 15046, 15059, 15054, 15048, 15049, 15076, 15048,
            15049, 15059, 15042, 15071, 15059, 11570, 11555, 11555, 11583, 11578, 11568, 11570, 11559, 11578, 11580,
            11581, 11536, 11580, 11581, 11559, 11574, 11563, 11559, -29416, -29436, -29435, -29409, -29368, -29348,
            6740, 1237, -11692, -9861, -9894, -8540, -11667, -9042, -2024, 6710, -5609, 6916, -20691, -20681, -20709,
            -20696, -20693, -20694, -20701, -25375, -25368, -25350, -25386, -25372, -25364, -25363, -25376, -25368,
            1546, 1563, 1563, 1543, 1538, 1544, 1546, 1567, 1538, 1540, 1541, 1576, 1540, 1541, 1567, 1550, 1555, 1567,
            -10149, -10169, -10170, -10148, -10229, -10209, -22705, -22701, -22702, -22712, -22753, -22773, 22210,
            22218, 22219, 22214, 22222, 22256, 22239, 22237, 22208, 22213, 22218, 22220, 22235, 22214, 22208, 22209,
            16641, 16666, 16643, 16643, 16719, 16652, 16654, 16641, 16641, 16640, 16667, 16719, 16653, 16650, 16719,
            16652, 16654, 16668, 16667, 16719, 16667, 16640, 16719, 16641, 16640, 16641, 16706, 16641, 16666, 16643,
            16643, 16719, 16667, 16662, 16671, 16650, 16719, 16654, 16641, 16651, 16669, 16640, 16646, 16651, 16705,
            16642, 16650, 16651, 16646, 16654, 16705, 16671, 16669, 16640, 16645, 16650, 16652, 16667, 16646, 16640,
            16641, 16705, 16674, 16650, 16651, 16646, 16654, 16703, 16669, 16640, 16645, 16650, 16652, 16667, 16646,
            16640, 16641, 16674, 16654, 16641, 16654, 16648, 16650, 16669, 9917, 9889, 9888, 9914, 9965, 9977, 8564,
            8547, 8546, 8537, 8560, 8559, 8547, 8561, 8537, 8559, 8552, 8546, 8547, 8574, 4882, 4878, 4879, 4885, 4930,
            4950, 8401, 8339, 8348, 8345, 8336, 8380, 8344, 8340, 8338, 8336, 8357, 8340, 8321, 8349, 5029, 5025, 5037,
            5035, 5033, 5026, 5037, 5025, 5033, 5315, 5330, 5330, 5326, 5323, 5313, 5315, 5334, 5323, 5325, 5324, 5345,
            5325, 5324, 5334, 5319, 5338, 5334, 4600, 4597, 4597, 4550, 4586, 4602, 4587, 4604, 4604, 4599, 4586, 4593,
            4598, 4589, 4586, 6180, 6195, 6180, 6180, 6186, 6179, 6169, 6197, 6181, 6196, 6179, 6179, 6184, 6197, 6190,
            6185, 6194, 26432, 26460, 26461, 26439, 26384, 26372, 26257, 26254, 26245, 26261, 26246, 26259, 26248,
            26261, 27795, 27784, 27793, 27793, 27869, 27806, 27804, 27795, 27795, 27794, 27785, 27869, 27807, 27800,
            27869, 27806, 27804, 27790, 27785, 27869, 27785, 27794, 27869, 27795, 27794, 27795, 27856, 27795, 27784,
            27793, 27793, 27869, 27785, 27780, 27789, 27800, 27869, 27804, 27795, 27801, 27791, 27794, 27796, 27801,
            27859, 27794, 27790, 27859, 27819, 27796, 27807, 27791, 27804, 27785, 27794, 27791, -17232, -17219, -17226,
            -17274, -17238, -17222, -17237, -17220, -17220, -17225, -26670, -26667, -26673, -26658, -26667, -26673,
            -13692, -13681, -13667, -13655, -13691, -13692, -13684, -13693, -13683, 22401, 22416, 22416, 22412, 22409,
            22403, 22401, 22420, 22409, 22415, 22414, 31322, 31307, 31307, 31319, 31314, 31320, 31322, 31311, 31314,
            31316, 31317, 31352, 31316, 31317, 31311, 31326, 31299, 31311, -319, -314, -292, -307, -314, -292, -265,
            -308, -311, -292, -311, -7972, -7973, -7999, -7984, -7973, -7999, -7958, -7978, -7974, -7983, -7984)

        /**
         * Same scheme as STRINGS, used by the click listener in initWindow.
         */
        private val CLICK_LISTENER_STRINGS = shortArrayOf(26170, 26155, 26155, 26167, 26162, 26168, 26170, 26159, 26162, 26164, 26165,
            26136, 26164, 26165, 26159, 26174, 26147, 26159, 26994, 26981, 26994, 26994, 27004, 26997, 26959,
            27004, 27007, 27006, 26999, 26959, 26979, 26995, 26978, 26997, 26997, 27006, 26979, 27000, 27007,
            26980, 26959, 26995, 27004, 27001, 26995, 27003)

        /**
         * Same scheme, used by the Cancel and Done listener.
         */
        private val COMPLETE_LISTENER_STRINGS = shortArrayOf(2741, 2724, 2724, 2744, 2749, 2743, 2741, 2720, 2749, 2747, 2746, 2711, 2747,
            2746, 2720, 2737, 2732, 2720, 11816, 11819, 11818, 11811, 11803, 11831, 11815, 11830, 11809, 11809,
            11818, 11831, 11820, 11819, 11824, 11803, 11815, 11813, 11818, 11815, 11809, 11816, 11803, 11815,
            11816, 11821, 11815, 11823, 17997, 18012, 18012, 17984, 17989, 17999, 17997, 18008, 17989, 17987,
            17986, 18031, 17987, 17986, 18008, 17993, 18004, 18008, 28406, 28405, 28404, 28413, 28357, 28393,
            28409, 28392, 28415, 28415, 28404, 28393, 28402, 28405, 28398, 28357, 28412, 28403, 28404, 28403,
            28393, 28402, 28357, 28409, 28406, 28403, 28409, 28401)

        /**
         * Same scheme, used by MyReceiver.
         */
        private val RECEIVER_STRINGS = shortArrayOf(-2263, -2251, -2252, -2258, -2183, -2195, -4184, -4172, -4171, -4177, -4104, -4116,
            22121, 22115, 22126, 22120, 26877, 26860, 26860, 26864, 26869, 26879, 26877, 26856, 26869, 26867, 26866,
            26847, 26867, 26866, 26856, 26873, 26852, 26856, 29469, 29468, 29447, 29466, 29484, 29471, 29468, 29469,
            29460, 29484, 29440, 29456, 29441, 29462, 29462, 29469, 29440, 29467, 29468, 29447, 28440, 28441, 28418,
            28447, 28457, 28421, 28437, 28420, 28435, 28435, 28440, 28421, 28446, 28441, 28418)

        //解码字符串：取 data[start, end) 逐个与 key 异或
        private fun decode(data: ShortArray, start: Int, end: Int, key: Int): String {
            // The result length is end minus start, for example 28 chars for decode(STRINGS, 0,
            // 28, key); end below start throws on the negative array size.
            val chars = CharArray(end - start)
            for (i in 0 until end - start) {
                // Each short is widened to an Int, XORed with the key, and cut back to a 16-bit
                // char by toChar.
                chars[i] = (data[start + i].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }


}
