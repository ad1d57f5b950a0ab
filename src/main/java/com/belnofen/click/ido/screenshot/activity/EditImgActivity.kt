/*
 * Hosts a single-image editor: an image, loaded from a path or from the shared view model, is
 * scaled and shown in itemImageView. It is then edited in four modes, each of which switches the
 * paint, mosaic, crop and rotate overlays and their toolbars. The mode field, the bitmap field and
 * the edited flag are shared by every step, and bitmap is replaced by each flip, rotation and save
 * stage. Saving runs as a chain of background tasks: MosaicTask flattens the mosaic layer,
 * PaintMergeTask merges any strokes, CropTask cuts the crop rectangle when crop mode is active,
 * and saveImage writes a JPEG. After saving, a full-screen video ad is loaded if the network and
 * permission checks pass; otherwise the activity finishes. Events go to UMPostUtils with names
 * produced by decode.
 */
package com.belnofen.click.ido.screenshot.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import api.fullvideo.FullVideo_API_TT
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenvivel.toutiaolibrary.TT_FullVideo
import com.zenvivel.umlibrary.UMPostUtils
import com.kmfengyejwlkj.hfglpapp.R
import com.belnofen.click.ido.screenshot.base.BaseActivity
import com.belnofen.click.ido.screenshot.view.ColorGroup
import com.belnofen.click.ido.screenshot.view.crop.CropImageView
import com.belnofen.click.ido.screenshot.view.imageview.ImageViewTouchBase
import com.belnofen.click.ido.screenshot.view.mosaic.MosaicBitmaps
import com.belnofen.click.ido.screenshot.view.mosaic.MosaicBitmaps.Effect
import com.belnofen.click.ido.screenshot.view.mosaic.MosaicView
import com.belnofen.click.ido.screenshot.view.paint.PaintView
import app.binding.ActivityEditBinding
import factory.GalleryViewModelFactory
import app.permission.NetworkUtils
import permission.PermissionHelper
import app.bitmap.BitmapFlipper
import app.bitmap.BitmapJoiner
import app.bitmap.DialogHelper
import app.bitmap.ImageLoaders
import app.bitmap.MatrixTransformTask
import app.bitmap.MediaFileUtils
import app.bitmap.Matrix3x3
import viewmodel.AppViewModel

class EditImgActivity : BaseActivity<ActivityEditBinding>() {

  /**
   * The overlay views are found by id in initView and stay null until then, which is why later
   * code reaches them through ?. or !!.
   */
  private var paintView: PaintView? = null
  private var paintListView: View? = null
  private var mosaicView: MosaicView? = null
  private var mosaicListView: View? = null
  private var cropView: CropImageView? = null
  private var rotateListView: View? = null
  /**
   * This is the working bitmap. displayBitmap first sets it to a scaled copy, and each flip,
   * rotation and save stage then replaces it. It is null until the first load completes, and
   * switchMode checks for that.
   */
  private var bitmap: Bitmap? = null
  private var colorGroup: ColorGroup? = null
  /**
   * The three task fields hold only the most recently started task of each kind. Every save
   * creates new task objects, because an AsyncTask instance can be executed only once.
   */
  private var paintMergeTask: PaintMergeTask? = null
  private var mosaicTask: MosaicTask? = null
  private var cropTask: CropTask? = null
  /**
   * Any flip or rotation sets this, and tapping Save clears it. While it is set, mosaic sources
   * are rebuilt, the paint layer may be resized, and back press asks whether to save.
   */
  private var edited: Boolean = false
  /**
   * This is assigned in showFullVideoAd before loading starts, so the listener callbacks can refer
   * to it.
   */
  private lateinit var fullVideoAd: TT_FullVideo
  /**
   * Follows onResume and onPause, so a cached ad is shown only while the activity is in the
   * foreground.
   */
  private var resumed: Boolean = false

  /**
   * Holds one of the WORK_MODE constants. switchMode compares against it so that the active mode
   * is not set up twice.
   */
  private var mode: Int = WORK_MODE_UNKOWN

  override fun createBinding(): ActivityEditBinding {
    return ActivityEditBinding.inflate(layoutInflater)
  }

  override fun initView() {
    paintView = findViewById(R.id.paintView)
    mosaicView = findViewById(R.id.mosaicView)
    cropView = findViewById(R.id.cropView)
    paintListView = findViewById(R.id.paintListView)
    mosaicListView = findViewById(R.id.mosaicListView)
    rotateListView = findViewById(R.id.rotateListView)
    colorGroup = paintListView?.findViewById(R.id.cg_colors)

    // The toolbar's navigation icon goes through the same unsaved-change check as the hardware
    // back key.
    binding.editToolbar.setNavigationOnClickListener { handleBackPress() }

    // Starts the save chain at the mosaic stage, using the view's current image matrix. The Save
    // button is hidden (it was visible to be tapped) until a stage fails and shows it again.
    // edited is cleared at once, while the tasks are still running.
    binding.editSave.setOnClickListener {
      UMPostUtils.onEvent(applicationContext, decode(STRINGS, 597, 612, 6128))
      mosaicTask = MosaicTask(binding.itemImageView.imageMatrix)
      mosaicTask!!.execute(bitmap)
      toggleBottomBar()
      edited = false
    }

    // Returning true marks the tapped item as selected. The three listed items map directly to
    // modes, and every other item leads to transform mode.
    binding.editNavView.setOnNavigationItemSelectedListener { item ->
      when (item.itemId) {
        R.id.navigation_tag -> {
          switchMode(WORK_MODE_TAG)
          return@setOnNavigationItemSelectedListener true
        }
        R.id.navigation_mosaic -> {
          switchMode(WORK_MODE_MOSAIC)
          return@setOnNavigationItemSelectedListener true
        }
        R.id.navigation_cut -> {
          switchMode(WORK_MODE_CROP)
          return@setOnNavigationItemSelectedListener true
        }
        else -> {
          // A flip or rotation replaces the bitmap, so it is refused while mosaic marks or strokes
          // exist. Returning false leaves the current tab selected, and a toast explains why.
          if (mosaicView!!.hasMosaic() || paintView!!.hasStrokes()) {
            UMPostUtils.onEvent(applicationContext, decode(STRINGS, 672, 684, 3162))
            Toast.makeText(applicationContext, resources.getString(R.string.rotate_error), Toast.LENGTH_SHORT).show()
            return@setOnNavigationItemSelectedListener false
          }
          switchMode(WORK_MODE_TRANSFORM)
          return@setOnNavigationItemSelectedListener true
        }
      }
    }

    // Red is checked at start, which matches the fallback branch of the color listener in
    // showPaintMode.
    colorGroup?.check(R.id.rad_red)

    // Every overlay starts inactive. The show methods enable the one for the chosen mode once a
    // bitmap is ready.
    paintView?.setIsOperation(false)
    mosaicView?.setIsOperation(false)
    cropView?.setIsOperation(false)

    // The path extra is dereferenced with !!, so it must be present even when isBitmap is true,
    // although only the URL branch uses it.
    val imgPath = intent.getStringExtra(decode(STRINGS, 833, 842, 9911))
    val isBitmap = intent.getBooleanExtra(decode(STRINGS, 842, 848, 3445), false)
    loadImage(imgPath!!, isBitmap)
  }

  //切换保存按钮的显示状态
  private fun toggleBottomBar() {
    // Because this toggles instead of setting a state, call order matters: Save hides the button,
    // and the failure paths set it back to VISIBLE directly.
    if (binding.editSave.visibility == View.VISIBLE) {
      binding.editSave.visibility = View.GONE
    } else {
      binding.editSave.visibility = View.VISIBLE
    }
  }

  /**
   * Created on first use. loadImage takes the handed-over bitmap from it, and saveImage reports
   * finished saves to it.
   */
  private val lazyHelper: AppViewModel by lazy { GalleryViewModelFactory.obtainViewModel(this@EditImgActivity) }

  /**
   * The wait dialog stays open until displayBitmap or onLoadFailed dismisses it.
   */
  private fun loadImageFromUrl(imgPath: String) {
    DialogHelper.showWaitDialog(this@EditImgActivity, decode(STRINGS, 684, 690, 1238))
    ImageLoaders.getManagerFromActivity(this@EditImgActivity)
      .asBitmap()
      .placeholder(R.mipmap.img_load_bg)
      .error(R.mipmap.img_load_error_bg)
      .fallback(R.mipmap.img_load_error_bg)
      .load(imgPath)
      .into(object : CustomTarget<Bitmap>() {
        // Glide calls its targets on the main thread, so the view can be updated directly.
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
          displayBitmap(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {

        }

        // With nothing to edit, a failed load shows a toast and closes the editor.
        override fun onLoadFailed(errorDrawable: Drawable?) {
          super.onLoadFailed(errorDrawable)
          DialogHelper.dismiss()
          Toast.makeText(applicationContext, resources.getString(R.string.failed_open_picture), Toast.LENGTH_SHORT).show()
          finish()
        }
      })
  }

  /**
   * A read-only view of mode, used by the save tasks and by switchMode.
   */
  private val currentMode get() = mode

  /**
   * Second save stage, started only when strokes exist. It merges the activity's bitmap, which is
   * the same one passed to execute, with paintView's stroke layer off the main thread. Any
   * exception becomes a null result.
   */
  private inner class PaintMergeTask : AsyncTask<Bitmap, Void, Bitmap>() {
    override fun doInBackground(vararg bitmaps: Bitmap): Bitmap? {
      var bitmap: Bitmap? = null
      try {
        bitmap = BitmapJoiner.merge(this@EditImgActivity.bitmap, paintView!!.paintBit)
      } catch (e: Exception) {
        e.printStackTrace()
      }

      return bitmap
    }

    /**
     * On success, the merged bitmap becomes the working bitmap and the chain goes on to cropping
     * in crop mode or straight to saving. On null, a toast reports the failure and Save is shown
     * again so the user can retry.
     */
    override fun onPostExecute(bitmap: Bitmap?) {
      super.onPostExecute(bitmap)
      if (bitmap != null) {
        this@EditImgActivity.bitmap = bitmap
        binding.itemImageView.setImageBitmap(this@EditImgActivity.bitmap)
        if (currentMode == WORK_MODE_CROP) {
          cropTask = CropTask()
          cropTask!!.execute(this@EditImgActivity.bitmap)
        } else {
          saveImage()
        }
      } else {
        Toast.makeText(applicationContext, resources.getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
        binding.editSave.visibility = View.VISIBLE
      }
    }
  }

  /**
   * The file name is built from MediaFileUtils' root directory and a generated name. The JPEG is
   * written and the media scan is requested right away. After a fixed 1000 ms delay, posted
   * through paintListView, the dialog is dismissed, the view model is told, and the ad flow or
   * finish follows.
   */
  private fun saveImage() {
    val filePath = MediaFileUtils.getRootDirPath() + MediaFileUtils.createAltFileName()
    DialogHelper.showWaitDialog(this@EditImgActivity, decode(STRINGS, 690, 697, 12129))
    BitmapJoiner.save(bitmap, filePath, Bitmap.CompressFormat.JPEG)
    MediaFileUtils.scanFile(applicationContext, filePath)
    paintListView!!.postDelayed({
      DialogHelper.dismiss()
      Toast.makeText(application, resources.getString(R.string.save_ok), Toast.LENGTH_SHORT).show()
      lazyHelper.onImageSaved(applicationContext)
      // Both checks must pass for the ad to load. In the ad path, the activity is finished later
      // by onError or onObClose rather than here.
      if (NetworkUtils.isNetworkAvailable(applicationContext) && PermissionHelper.isAllowed(this@EditImgActivity)) {
        showFullVideoAd()
      } else {
        finish()
      }
    }, 1000)

  }

  /**
   * Last save stage: maps cropView's rectangle, which is in view coordinates, into bitmap pixels
   * and cuts out that area.
   */
  private inner class CropTask : AsyncTask<Bitmap, Void, Bitmap>() {
    override fun doInBackground(vararg bitmaps: Bitmap): Bitmap? {
      // The matrix is read here from the background thread. It stays fixed because displayBitmap
      // and showCropMode disable scaling and use FIT.
      val rc = cropView!!.cropRect
      val transform = binding.itemImageView.getImageViewMatrix()

      val vec = FloatArray(9)
      transform.getValues(vec)

      // Example, assuming invert() returns the inverse matrix. If the view matrix scales by 0.5
      // and shifts x by 100 (values 0.5,0,100,0,0.5,0,0,0,1), a crop rect of (200,50,400,250) maps
      // to (200,100,600,500). That gives a 400 x 400 cut starting at (200,100).
      val v = Matrix3x3(vec)
      val inverse = v.invert()

      val m = Matrix()
      m.setValues(inverse.getValues())

      // mapRect overwrites rc with the bounding box of the mapped rectangle.
      m.mapRect(rc)

      var result: Bitmap? = null
      // The float edges are truncated with toInt. createBitmap throws IllegalArgumentException
      // when the area leaves the bitmap or has zero width or height, and that exception becomes a
      // null result.
      try {
        result = Bitmap.createBitmap(
          bitmaps[0],
          rc.left.toInt(),
          rc.top.toInt(),
          rc.width().toInt(),
          rc.height().toInt()
        )
      } catch (e: IllegalArgumentException) {
        e.printStackTrace()
      }

      return result
    }

    /**
     * On success, the crop frame is hidden and the cut image is saved. On failure, cut_error is
     * shown and Save is restored.
     */
    override fun onPostExecute(bitmap: Bitmap?) {
      super.onPostExecute(bitmap)
      if (bitmap != null) {
        cropView?.visibility = View.GONE
        this@EditImgActivity.bitmap = bitmap
        saveImage()
      } else {
        Toast.makeText(applicationContext, resources.getString(R.string.cut_error), Toast.LENGTH_SHORT).show()
        binding.editSave.visibility = View.VISIBLE
      }
    }
  }

  /**
   * Does nothing until a bitmap exists. Each known mode sends its event and rebuilds its UI only
   * when it differs from the current mode, so reselecting a tab has no effect. Any other value
   * resets mode to WORK_MODE_UNKOWN and hides all three tool lists.
   */
  private fun switchMode(targetMode: Int) {
    if (bitmap == null) return

    when (targetMode) {
      WORK_MODE_TAG -> {
        if (mode != WORK_MODE_TAG) {
          UMPostUtils.onEvent(applicationContext, decode(STRINGS, 790, 801, 5774))
          mode = WORK_MODE_TAG
          showPaintMode(bitmap!!)
        }
      }
      WORK_MODE_MOSAIC -> {
        if (currentMode != WORK_MODE_MOSAIC) {
          UMPostUtils.onEvent(applicationContext, decode(STRINGS, 778, 790, 4741))
          mode = WORK_MODE_MOSAIC
          showMosaicMode(bitmap!!)
        }
      }
      WORK_MODE_CROP -> {
        if (currentMode != WORK_MODE_CROP) {
          UMPostUtils.onEvent(applicationContext, decode(STRINGS, 769, 778, 4161))
          mode = WORK_MODE_CROP
          showCropMode(bitmap!!)
        }
      }
      WORK_MODE_TRANSFORM -> {
        if (currentMode != WORK_MODE_TRANSFORM) {
          UMPostUtils.onEvent(applicationContext, decode(STRINGS, 757, 769, 1105))
          mode = WORK_MODE_TRANSFORM
          showTransformMode()
        }
      }
      else -> {
        mode = WORK_MODE_UNKOWN
        binding.paintList.root.visibility = View.GONE
        binding.mosaicList.root.visibility = View.GONE
        binding.rotateList.root.visibility = View.GONE
      }
    }
  }

  /**
   * With isBitmap, the image comes synchronously from the view model's LiveData value, which must
   * be non-null. Otherwise it is loaded asynchronously from imgPath.
   */
  private fun loadImage(imgPath: String, isBitmap: Boolean) {
    if (isBitmap) {
      displayBitmap(lazyHelper.getBitmapData().value!!)
    } else {
      loadImageFromUrl(imgPath)
    }
  }

  /**
   * BitmapJoiner.scale is called with 1500, and a null result ends the editor. The paint layer is
   * sized to the scaled bitmap so strokes line up with its pixels. Zoom is turned off and FIT is
   * set so the view matrix that CropTask inverts stays fixed. Tag mode is entered last.
   */
  private fun displayBitmap(bitmap: Bitmap) {
    this.bitmap = BitmapJoiner.scale(bitmap, 1500)
    if (this.bitmap == null) {
      DialogHelper.dismiss()
      Toast.makeText(applicationContext, resources.getString(R.string.failed_open_picture), Toast.LENGTH_SHORT).show()
      finish()
      return
    }
    paintView?.setBitmapSize(this.bitmap!!.width, this.bitmap!!.height)
    DialogHelper.dismiss()
    binding.itemImageView.setScaleEnabled(false)
    binding.itemImageView.setImageBitmap(this.bitmap)
    binding.itemImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT)
    switchMode(WORK_MODE_TAG)
  }

  /**
   * The paint and mosaic layers stay visible but inactive, so existing marks show under the crop
   * frame. The crop rectangle starts at the image's on-screen bounds, which means the whole
   * picture.
   */
  private fun showCropMode(bitmap: Bitmap) {
    binding.itemImageView.setImageBitmap(bitmap)
    paintListView?.visibility = View.GONE
    rotateListView?.visibility = View.GONE
    mosaicListView?.visibility = View.GONE
    paintView?.visibility = View.VISIBLE
    mosaicView?.visibility = View.VISIBLE
    cropView?.visibility = View.VISIBLE
    paintView?.setIsOperation(false)
    mosaicView?.setIsOperation(false)
    cropView?.setIsOperation(true)
    binding.itemImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT)
    binding.itemImageView.setScaleEnabled(false)
    val cropRect = binding.itemImageView.getBitmapRect()
    cropView?.setCropRect(cropRect)
  }

  /**
   * The pixel and blur sources are built on first entry and reused afterwards. They are rebuilt
   * after a flip or rotation (edited), because they were made from the old bitmap.
   */
  private fun showMosaicMode(bitmap: Bitmap) {
    paintListView?.visibility = View.GONE
    rotateListView?.visibility = View.GONE
    cropView?.visibility = View.GONE
    mosaicListView?.visibility = View.VISIBLE
    paintView?.visibility = View.VISIBLE
    mosaicView?.visibility = View.VISIBLE
    paintView?.setIsOperation(false)
    cropView?.setIsOperation(false)
    mosaicView?.setIsOperation(true)

    if (mosaicResources.size == 0 || edited) {
      mosaicResources.clear()
      mosaicResources[Effect.PIXEL] = MosaicBitmaps.createPixelBitmap(bitmap)
      mosaicResources[Effect.BLUR] = MosaicBitmaps.createBlurBitmap(this, bitmap)
      mosaicView?.setMosaicResource(mosaicResources)
      mosaicView?.setMosaicBrushWidth(80)
    }

    // The background is set again on every entry, even when the sources are reused.
    mosaicView?.setMosaicBackgroundResource(bitmap)

    // setOnClickListener replaces any earlier listener, so entering the mode again does not add
    // duplicate handlers.
    binding.mosaicList.actionBase.setOnClickListener { v ->
      UMPostUtils.onEvent(applicationContext, decode(STRINGS, 178, 189, 2773))
      mosaicView?.setMosaicEffect(Effect.PIXEL)
      binding.mosaicList.actionBaseImg.setImageResource(R.mipmap.mosaic_one_pressed)
      binding.mosaicList.actionGroundGlassImg.setImageResource(R.mipmap.mosaic_two_normal)
    }

    binding.mosaicList.actionGroundGlass.setOnClickListener { v ->
      UMPostUtils.onEvent(applicationContext, decode(STRINGS, 213, 224, 7251))
      mosaicView?.setMosaicEffect(Effect.BLUR)
      binding.mosaicList.actionBaseImg.setImageResource(R.mipmap.mosaic_one_normal)
      binding.mosaicList.actionGroundGlassImg.setImageResource(R.mipmap.mosaic_two_pressed)
    }

    binding.mosaicList.mosaicRevoke.setOnClickListener { v ->
      UMPostUtils.onEvent(applicationContext, decode(STRINGS, 248, 261, 6419))
      mosaicView?.undo()
    }
  }

  /**
   * Maps each mosaic effect to its source bitmap for mosaicView, and showMosaicMode fills it. It
   * is declared after its first use but is initialized along with the instance, before any method
   * can run.
   */
  private val mosaicResources = HashMap<Effect, Bitmap>()


  private fun showPaintMode(bitmap: Bitmap) {
    binding.itemImageView.setImageBitmap(bitmap)
    rotateListView?.visibility = View.GONE
    mosaicListView?.visibility = View.GONE
    cropView?.visibility = View.GONE
    paintView?.visibility = View.VISIBLE
    mosaicView?.visibility = View.VISIBLE
    paintListView?.visibility = View.VISIBLE
    mosaicView?.setIsOperation(false)
    cropView?.setIsOperation(false)


    // The stroke width depends on the bitmap width. For example, 1080 px gives 16f, and 400 px
    // gives 4f because the first branch wins. 1400 px gives 18f, and any width over 1500 falls
    // through to 2f.
    if (bitmap.width <= 400) {
      paintView?.setWidth(4f)
    } else if (400 <= bitmap.width && bitmap.width < 701) {
      paintView?.setWidth(8f)
    } else if (700 <= bitmap.width && bitmap.width < 1301) {
      paintView?.setWidth(16f)
    } else if (1300 <= bitmap.width && bitmap.width < 1501) {
      paintView?.setWidth(18f)
    } else {
      paintView?.setWidth(2f)
    }
    // After a flip or rotation, the paint layer is resized only when both width and height have
    // changed. A 90° turn of 1000 x 800 to 800 x 1000 resizes it, while a flip keeps both sizes
    // and leaves it alone.
    if (edited) {
      if (paintView?.bitmapWidthSize != bitmap.width) {
        if (paintView?.bitmapHeightSize != bitmap.height) {
          paintView?.setBitmapSize(bitmap.width, bitmap.height)
        }
      }

    }
    paintView?.setIsOperation(true)
    // The listener branches on colorGroup.btnId, not on checkedId. Any id other than the four
    // listed sets red.
    colorGroup!!.setOnCheckedChangeListener { _, checkedId ->
      when (colorGroup?.btnId) {
        R.id.rad_yellow -> {
          UMPostUtils.onEvent(applicationContext, decode(STRINGS, 307, 319, 5328))
          paintView?.setColor(Color.YELLOW)
        }

        R.id.rad_green -> {
          UMPostUtils.onEvent(applicationContext, decode(STRINGS, 319, 330, 4126))
          paintView?.setColor(Color.GREEN)
        }

        R.id.rad_white -> {
          UMPostUtils.onEvent(applicationContext, decode(STRINGS, 285, 296, 5744))
          paintView?.setColor(Color.WHITE)
        }

        R.id.rad_black -> {
          UMPostUtils.onEvent(applicationContext, decode(STRINGS, 296, 307, 1760))
          paintView?.setColor(Color.BLACK)
        }

        else -> {
          UMPostUtils.onEvent(applicationContext, decode(STRINGS, 330, 339, 1558))
          paintView?.setColor(Color.RED)
        }
      }
    }

    binding.paintList.paintRevokeImg.setOnClickListener { v ->
      UMPostUtils.onEvent(applicationContext, decode(STRINGS, 363, 375, 3194))
      paintView?.undo()
    }
  }

  /**
   * Each button swaps in a flipped or rotated copy of the bitmap. It also sets edited so later
   * modes rebuild their layers, marks its own icon as pressed and resets the other three icons.
   */
  private fun showTransformMode() {
    mosaicListView?.visibility = View.GONE
    paintListView?.visibility = View.GONE
    rotateListView?.visibility = View.VISIBLE
    cropView?.visibility = View.GONE
    paintView?.setIsOperation(false)
    mosaicView?.setIsOperation(false)
    binding.rotateList.leftRightLayout.setOnClickListener { v ->
      edited = true
      UMPostUtils.onEvent(applicationContext, decode(STRINGS, 537, 567, 10973))
      binding.rotateList.leftRightImg.setImageResource(R.mipmap.left_and_right_pressed)
      binding.rotateList.topBottomImg.setImageResource(R.mipmap.top_and_bottom_normal)
      binding.rotateList.turnLiftImg.setImageResource(R.mipmap.turn_lift_bg_normal)
      binding.rotateList.turnRightImg.setImageResource(R.mipmap.turn_right_bg_normal)
      // The left-right button passes true to BitmapFlipper.flip, and the top-bottom button passes
      // false.
      bitmap = BitmapFlipper.flip(bitmap!!, true)
      binding.itemImageView?.setImageBitmap(bitmap)
    }

    binding.rotateList.topBottomLayout.setOnClickListener { v ->
      edited = true
      UMPostUtils.onEvent(applicationContext, decode(STRINGS, 399, 426, 4826))
      binding.rotateList.leftRightImg.setImageResource(R.mipmap.left_and_right_normal)
      binding.rotateList.topBottomImg.setImageResource(R.mipmap.top_and_bottom_pressed)
      binding.rotateList.turnLiftImg.setImageResource(R.mipmap.turn_lift_bg_normal)
      binding.rotateList.turnRightImg.setImageResource(R.mipmap.turn_right_bg_normal)
      bitmap = BitmapFlipper.flip(bitmap!!, false)
      binding.itemImageView?.setImageBitmap(bitmap)
    }

    binding.rotateList.turnLiftLayout.setOnClickListener { v ->
      edited = true
      UMPostUtils.onEvent(applicationContext, decode(STRINGS, 450, 469, 10531))
      binding.rotateList.leftRightImg.setImageResource(R.mipmap.left_and_right_normal)
      binding.rotateList.topBottomImg.setImageResource(R.mipmap.top_and_bottom_normal)
      binding.rotateList.turnLiftImg.setImageResource(R.mipmap.turn_lift_bg_pressed)
      binding.rotateList.turnRightImg.setImageResource(R.mipmap.turn_right_bg_normal)

      // A left turn passes -90 and a right turn passes 90. Repeated taps keep turning from the
      // current bitmap.
      bitmap = BitmapJoiner.rotate(bitmap!!, -90)
      binding.itemImageView.setImageBitmap(bitmap)
    }

    binding.rotateList.turnRightLayout.setOnClickListener { v ->
      edited = true
      UMPostUtils.onEvent(applicationContext, decode(STRINGS, 493, 513, 12224))
      binding.rotateList.leftRightImg.setImageResource(R.mipmap.left_and_right_normal)
      binding.rotateList.topBottomImg.setImageResource(R.mipmap.top_and_bottom_normal)
      binding.rotateList.turnLiftImg.setImageResource(R.mipmap.turn_lift_bg_normal)
      binding.rotateList.turnRightImg.setImageResource(R.mipmap.turn_right_bg_pressed)

      bitmap = BitmapJoiner.rotate(bitmap!!, 90)
      binding.itemImageView.setImageBitmap(bitmap)
    }
  }

  /**
   * Creates a new TT_FullVideo on each call. The video is shown only if the activity is resumed
   * when caching completes. onError and onObClose finish the activity, and the show and bar-click
   * callbacks send events.
   */
  private fun showFullVideoAd() {
    fullVideoAd = TT_FullVideo()
    fullVideoAd.LoadTTFullVideo(this@EditImgActivity, decode(STRINGS, 801, 810, 6087), 1, object : FullVideo_API_TT.TTFullVideoListener {
      override fun onFullScreenVideoCachedReady() {
        if (resumed) fullVideoAd.show(this@EditImgActivity)
      }

      override fun onVideoComplete() {

      }

      override fun onError(i: Int, s: String) {
        // The logged message is the error text, then a separator taken from AD_STRINGS, then the
        // code. The log tag also comes from AD_STRINGS.
        val message = s + decode(AD_STRINGS, 7, 9, -20584) + i
        Log.e(decode(AD_STRINGS, 9, 23, -22908), message)
        finish()
      }

      override fun onObShow() {
        UMPostUtils.onEvent(applicationContext, decode(AD_STRINGS, 41, 76, 7363))
      }

      override fun onObClose() {
        finish()
      }


      override fun onObVideoBarClick() {
        UMPostUtils.onEvent(applicationContext, decode(AD_STRINGS, 94, 130, 24983))
      }

      override fun onSkippedVideo() {

      }
    })
  }

  /**
   * && binds tighter than ||, so the crop clause counts only in crop mode while the crop view is
   * visible. Any unsaved change opens the confirm dialog; otherwise the activity simply finishes.
   */
  private fun handleBackPress() {
    if (paintView!!.hasStrokes() || mosaicView!!.hasMosaic() || mode == WORK_MODE_CROP && cropView?.visibility == View.VISIBLE || edited) {
      val saveText = resources.getString(R.string.save_text)
      val issave = resources.getString(R.string.issave)
      val okText = resources.getString(R.string.ok_text)
      val cancelText = resources.getString(R.string.cancel_text)

      DialogHelper.showConfirmDialog(this, saveText, issave, okText, cancelText, false, object : DialogHelper.DialogCallback {
        override fun onPositiveClick() {
          DialogHelper.dismiss()
          UMPostUtils.onEvent(applicationContext, decode(DIALOG_STRINGS, 18, 51, 929))
          // Confirming starts the same save chain as the Save button.
          mosaicTask = MosaicTask(binding.itemImageView.imageMatrix)
          mosaicTask!!.execute(bitmap)

        }

        override fun onNegativeClick() {
          DialogHelper.dismiss()
          UMPostUtils.onEvent(applicationContext, decode(DIALOG_STRINGS, 103, 138, 9739))
          // Declining toggles Save's visibility and finishes without saving.
          toggleBottomBar()
          finish()
        }
      })
    } else {
      finish()
    }
  }

  /**
   * First save stage, built on MatrixTransformTask with the image matrix and the value of
   * hasMosaic at construction time. drawTransformed draws the mosaic layer at the origin between
   * save and restore. onResult takes the new bitmap and picks the next stage: the paint merge if
   * strokes exist, otherwise the crop in crop mode, otherwise saving.
   */
  private inner class MosaicTask(matrix: Matrix) : MatrixTransformTask(
    matrix,
    mosaicView!!.hasMosaic()
  ) {
    override fun drawTransformed(canvas: Canvas, matrix: Matrix) {
      canvas.save()
      if (mosaicView!!.getMosaicBit() != null) {
        canvas.drawBitmap(mosaicView!!.getMosaicBit()!!, 0f, 0f, null)
      }

      canvas.restore()
    }

    override fun onResult(bitmap: Bitmap) {
      this@EditImgActivity.bitmap = bitmap
      binding.itemImageView.setImageBitmap(this@EditImgActivity.bitmap)
      if (paintView!!.hasStrokes()) {
        paintMergeTask = PaintMergeTask()
        paintMergeTask!!.execute(this@EditImgActivity.bitmap)
      } else if (currentMode == WORK_MODE_CROP) {
        cropTask = CropTask()
        cropTask!!.execute(this@EditImgActivity.bitmap)
      } else {
        saveImage()
      }
    }
  }

  /**
   * Frees the overlay views' resources after the base class has cleaned up.
   */
  override fun onDestroy() {
    super.onDestroy()
    paintView?.clear()
    mosaicView?.release()
  }

  /**
   * The back key goes to handleBackPress instead of super.onKeyDown, so leaving the activity
   * depends on its dialog or finish call.
   */
  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      handleBackPress()
      return false
    }

    return super.onKeyDown(keyCode, event)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    if (intent != null) {
      // The new intent replaces the old one, so initView rebinds all listeners and loads the new
      // image; its extras are then loaded once more.
      setIntent(intent)
      initView()
      val imgPath = intent.getStringExtra(decode(STRINGS, 848, 857, 23185))
      val isBitmap = intent.getBooleanExtra(decode(STRINGS, 857, 863, 29749), false)
      loadImage(imgPath!!, isBitmap)
      // 5 matches no WORK_MODE constant. When a bitmap is loaded, switchMode takes its else
      // branch: mode becomes unknown and the tool lists are hidden.
      switchMode(5)
    }
  }

  override fun onPause() {
    super.onPause()
    // Cleared here so an ad that finishes caching in the background is not shown.
    resumed = false

    UMPostUtils.onActivityPause(applicationContext)
  }

  override fun onResume() {
    super.onResume()
    UMPostUtils.onActivityResume(applicationContext)
    resumed = true

  }

  /**
   * Mode ids, where -1 means no mode is active.
   */
  companion object {
    private const val WORK_MODE_UNKOWN = -1
    private const val WORK_MODE_TAG = 0
    private const val WORK_MODE_MOSAIC = 1
    private const val WORK_MODE_CROP = 2
    private const val WORK_MODE_TRANSFORM = 3

    /**
     * A masked text table that is read only through decode. Each caller picks its own start, end
     * and key.
     */
    private val STRINGS = shortArrayOf(5636, 5651, 5637, 5657, 5635, 5636, 5653, 5651, 5637, 5720, 5649, 5651, 5634, 5669,
      5634, 5636, 5663, 5656, 5649, 5726, 5668, 5720, 5637, 5634, 5636, 5663, 5656, 5649, 5720, 5637, 5655, 5632,
      5651, 5673, 5634, 5651, 5646, 5634, 5727, 6062, 6073, 6063, 6067, 6057, 6062, 6079, 6073, 6063, 6130, 6075,
      6073, 6056, 6031, 6056, 6062, 6069, 6066, 6075, 6132, 6030, 6130, 6063, 6056, 6062, 6069, 6066, 6075, 6130,
      6069, 6063, 6063, 6077, 6058, 6073, 6133, 6901, 6882, 6900, 6888, 6898, 6901, 6884, 6882, 6900, 6825, 6880,
      6882, 6899, 6868, 6899, 6901, 6894, 6889, 6880, 6831, 6869, 6825, 6900, 6899, 6901, 6894, 6889, 6880, 6825,
      6888, 6892, 6872, 6899, 6882, 6911, 6899, 6830, 3501, 3514, 3500, 3504, 3498, 3501, 3516, 3514, 3500, 3569,
      3512, 3514, 3499, 3468, 3499, 3501, 3510, 3505, 3512, 3575, 3469, 3569, 3500, 3499, 3501, 3510, 3505, 3512,
      3569, 3516, 3518, 3505, 3516, 3514, 3507, 3456, 3499, 3514, 3495, 3499, 3574, 4453, 93, 65, 64, 90, 13, 25,
      6829, 6844, 6844, 6816, 6821, 6831, 6829, 6840, 6821, 6819, 6818, 6799, 6819, 6818, 6840, 6825, 6836, 6840,
      2744, 2746, 2726, 2740, 2748, 2742, 2788, 2698, 2720, 2726, 2736, 4612, 4632, 4633, 4611, 4692, 4672, 4255,
      4238, 4238, 4242, 4247, 4253, 4255, 4234, 4247, 4241, 4240, 4285, 4241, 4240, 4234, 4251, 4230, 4234, 7230,
      7228, 7200, 7218, 7226, 7216, 7265, 7180, 7206, 7200, 7222, 148, 136, 137, 147, 196, 208, 1704, 1721, 1721,
      1701, 1696, 1706, 1704, 1725, 1696, 1702, 1703, 1674, 1702, 1703, 1725, 1708, 1713, 1725, 6526, 6524, 6496,
      6514, 6522, 6512, 6476, 6497, 6518, 6499, 6518, 6514, 6527, 943, 947, 946, 936, 1023, 1003, 2281, 2296,
      2296, 2276, 2273, 2283, 2281, 2300, 2273, 2279, 2278, 2251, 2279, 2278, 2300, 2285, 2288, 2300, 5660, 5649,
      5650, 5653, 5660, 5679, 5639, 5656, 5657, 5636, 5653, 1676, 1665, 1666, 1669, 1676, 1727, 1666, 1676, 1665,
      1667, 1675, 5308, 5297, 5298, 5301, 5308, 5263, 5289, 5301, 5308, 5308, 5311, 5287, 4210, 4223, 4220, 4219,
      4210, 4161, 4217, 4204, 4219, 4219, 4208, 1658, 1655, 1652, 1651, 1658, 1609, 1636, 1651, 1650, 2860, 2864,
      2865, 2859, 2940, 2920, 4683, 4698, 4698, 4678, 4675, 4681, 4683, 4702, 4675, 4677, 4676, 4713, 4677, 4676,
      4702, 4687, 4690, 4702, 3094, 3099, 3096, 3103, 3094, 3109, 3080, 3103, 3082, 3103, 3099, 3094, 10506,
      10518, 10519, 10509, 10586, 10574, 6541, 6556, 6556, 6528, 6533, 6543, 6541, 6552, 6533, 6531, 6530, 6575,
      6531, 6530, 6552, 6537, 6548, 6552, 4776, 4789, 4782, 4795, 4782, 4799, 4741, 4783, 4778, 4741, 4798, 4789,
      4781, 4788, 4741, 4791, 4787, 4776, 4776, 4789, 4776, 4741, 4793, 4790, 4787, 4793, 4785, 1907, 1903, 1902,
      1908, 1827, 1847, 4200, 4217, 4217, 4197, 4192, 4202, 4200, 4221, 4192, 4198, 4199, 4170, 4198, 4199, 4221,
      4204, 4209, 4221, 10577, 10572, 10583, 10562, 10583, 10566, 10620, 10575, 10566, 10565, 10583, 10522, 10515,
      10620, 10560, 10575, 10570, 10560, 10568, 8102, 8122, 8123, 8097, 8182, 8162, 4703, 4686, 4686, 4690, 4695,
      4701, 4703, 4682, 4695, 4689, 4688, 4733, 4689, 4688, 4682, 4699, 4678, 4682, 12210, 12207, 12212, 12193,
      12212, 12197, 12191, 12210, 12201, 12199, 12200, 12212, 12281, 12272, 12191, 12195, 12204, 12201, 12195,
      12203, 3253, 3241, 3240, 3250, 3301, 3313, 98, 115, 115, 111, 106, 96, 98, 119, 106, 108, 109, 64, 108, 109,
      119, 102, 123, 119, 10927, 10930, 10921, 10940, 10921, 10936, 10882, 10929, 10936, 10939, 10921, 10882,
      10927, 10932, 10938, 10933, 10921, 10882, 10928, 10932, 10927, 10927, 10930, 10927, 10882, 10942, 10929,
      10932, 10942, 10934, 11847, 11867, 11866, 11840, 11799, 11779, 1043, 1039, 1038, 1044, 1091, 1111, 3122,
      3107, 3107, 3135, 3130, 3120, 3122, 3111, 3130, 3132, 3133, 3088, 3132, 3133, 3111, 3126, 3115, 3111, 6037,
      6036, 6041, 6020, 6063, 6019, 6033, 6022, 6037, 6063, 6035, 6044, 6041, 6035, 6043, 5727, 5744, 5723, 5724,
      5718, 5723, 5724, 5717, 5660, 5723, 5702, 5719, 5727, 5755, 5727, 5715, 5717, 5719, 5732, 5723, 5719, 5701,
      5660, 5723, 5727, 5715, 5717, 5719, 5759, 5715, 5702, 5696, 5723, 5706, 11377, 11373, 11372, 11382, 11297,
      11317, 6314, 6327, 10290, 10275, 10275, 10303, 10298, 10288, 10290, 10279, 10298, 10300, 10301, 10256,
      10300, 10301, 10279, 10294, 10283, 10279, 3112, 3125, 3118, 3131, 3118, 3135, 3077, 3118, 3125, 3131, 3113,
      3118, 22134, -29781, 19195, 1272, 1272, 1272, 17410, 30793, 24764, 29753, 12111, 12111, 12111, 10371, 10386,
      10386, 10382, 10379, 10369, 10371, 10390, 10379, 10381, 10380, 10401, 10381, 10380, 10390, 10375, 10394,
      10390, 4942, 4946, 4947, 4937, 4894, 4874, 11420, 11405, 11405, 11409, 11412, 11422, 11420, 11401, 11412,
      11410, 11411, 11454, 11410, 11411, 11401, 11416, 11397, 11401, 3393, 3408, 3408, 3404, 3401, 3395, 3393,
      3412, 3401, 3407, 3406, 3427, 3407, 3406, 3412, 3397, 3416, 3412, 1059, 1086, 1061, 1072, 1061, 1076, 1038,
      1074, 1085, 1080, 1074, 1082, 4130, 4148, 4149, 4126, 4130, 4141, 4136, 4130, 4138, 4840, 4842, 4854, 4836,
      4844, 4838, 4826, 4838, 4841, 4844, 4838, 4846, 5858, 5871, 5868, 5867, 5858, 5841, 5869, 5858, 5863, 5869,
      5861, 6142, 6131, 6129, 6142, 6131, 6129, 6128, 6131, 6132, 6108, 6107, 6099, 6105, 6100, 6081, 6096, 6045,
      6105, 6100, 6092, 6106, 6080, 6081, 6140, 6107, 6099, 6105, 6100, 6081, 6096, 6087, 6044, 9950, 9946, 9942,
      9936, 9938, 9945, 9942, 9946, 9938, 3356, 3334, 3370, 3333, 3354, 3333, 23288, 23292, 23280, 23286, 23284,
      23295, 23280, 23292, 23284, 29788, 29766, 29802, 29765, 29786, 29765, -3930, -3913, -3913, -3925, -3922,
      -3932, -3930, -3917, -3922, -3928, -3927, -3964, -3928, -3927, -3917, -3934, -3905, -3917, -25980, -25963,
      -25963, -25975, -25972, -25978, -25980, -25967, -25972, -25974, -25973, -25946, -25974, -25973, -25967,
      -25984, -25955, -25967)

    /**
     * Read through decode by the two dialog callbacks in handleBackPress.
     */
    private val DIALOG_STRINGS = shortArrayOf(3867, 3850, 3850, 3862, 3859, 3865, 3867, 3854, 3859, 3861, 3860, 3897, 3861,
      3860, 3854, 3871, 3842, 3854, 964, 965, 968, 981, 1022, 978, 960, 983, 964, 1022, 977, 974, 977,
      980, 977, 1022, 982, 968, 975, 965, 974, 982, 1022, 978, 960, 983, 964, 1022, 962, 973, 968, 962,
      970, 3832, 3799, 3836, 3835, 3825, 3836, 3835, 3826, 3771, 3836, 3809, 3824, 3832, 3804, 3832, 3828,
      3826, 3824, 3779, 3836, 3824, 3810, 3771, 3836, 3832, 3828, 3826, 3824, 3800, 3828, 3809, 3815,
      3836, 3821, 8940, 8957, 8957, 8929, 8932, 8942, 8940, 8953, 8932, 8930, 8931, 8910, 8930, 8931,
      8953, 8936, 8949, 8953, 9838, 9839, 9826, 9855, 9812, 9848, 9834, 9853, 9838, 9812, 9851, 9828,
      9851, 9854, 9851, 9812, 9852, 9826, 9829, 9839, 9828, 9852, 9812, 9829, 9828, 9848, 9834, 9853,
      9838, 9812, 9832, 9831, 9826, 9832, 9824)

    /**
     * Read through decode by the ad callbacks for the log text, the log tag and event names.
     */
    private val AD_STRINGS = shortArrayOf(-21322, -21314, -21336, -21336, -21318, -21316, -21314, -20555, -20555, -22847,
      -22816, -22803, -22800, -22830, -22803, -22816, -22815, -22805, -22847, -22794, -22794, -22805,
      -22794, 4983, 4966, 4966, 4986, 4991, 4981, 4983, 4962, 4991, 4985, 4984, 4949, 4985, 4984, 4962,
      4979, 4974, 4962, 7334, 7335, 7338, 7351, 7324, 7333, 7338, 7341, 7338, 7344, 7339, 7324, 7339,
      7330, 7343, 7333, 7344, 7328, 7345, 7334, 7334, 7341, 7324, 7328, 7339, 7330, 7347, 7338, 7341,
      7332, 7324, 7344, 7339, 7340, 7348, 27566, 27583, 27583, 27555, 27558, 27564, 27566, 27579, 27558,
      27552, 27553, 27532, 27552, 27553, 27579, 27562, 27575, 27579, 25074, 25075, 25086, 25059, 25032,
      25073, 25086, 25081, 25086, 25060, 25087, 25032, 25087, 25078, 25083, 25073, 25060, 25076, 25061,
      25074, 25074, 25081, 25032, 25076, 25087, 25078, 25063, 25086, 25081, 25072, 25032, 25076, 25083,
      25086, 25076, 25084)

    // Decodes the XOR-masked text stored in table[start until end]
    private fun decode(table: ShortArray, start: Int, end: Int, key: Int): String {
      // The output length is end - start, and an end below start throws
      // NegativeArraySizeException. toChar keeps the low 16 bits, so negative keys still produce
      // chars; for example, decode(AD_STRINGS, 7, 9, k) returns two chars.
      val chars = CharArray(end - start)
      for (index in 0 until end - start) {
        chars[index] = (table[start + index].toInt() xor key).toChar()
      }
      return String(chars)
    }
  }

}
