/*
 * Handles the two buttons of the delete confirmation dialog that GalleryActivity shows. Both
 * buttons first dismiss the dialog through DialogHelper and log an analytics event. The positive
 * button then deletes the image at the activity's currentPosition. Above API level Q it hands a
 * deletion request to the activity's deleteIntentLauncher, whose result reaches onItemDeleted
 * later. Otherwise it deletes the file directly and calls onItemDeleted at once. It reads and
 * changes the list only through the activity's internal members.
 */
package com.belnofen.click.ido.screenshot.activity

import android.os.Build
import android.widget.Toast
import app.bitmap.DialogHelper
import app.bitmap.MediaFileUtils
import com.zenvivel.umlibrary.UMPostUtils
import com.kmfengyejwlkj.hfglpapp.R

class DeleteConfirmListener internal constructor(private val activity: GalleryActivity) : DialogHelper.DialogCallback {
    override fun onPositiveClick() {
        DialogHelper.dismiss()
        UMPostUtils.onEvent(activity, decode(0, 38, 47))
        try {
            //数据为空
            val data = activity.viewModel.images.value
            // With no images there is nothing to delete, so the user is told and the gallery
            // closes through exitGallery.
            if (data == null || data.isEmpty()) {
                Toast.makeText(activity.applicationContext, activity.resources.getString(R.string.no_pic), Toast.LENGTH_SHORT).show()
                activity.exitGallery()
                return
            } else {
                //删除
                val osVer = Build.VERSION.SDK_INT
                val path = data[activity.currentPosition]
                // On this branch the list entry is not removed here: removal waits for the
                // launcher's result, which GalleryActivity.onDeleteResult passes on only when it
                // is RESULT_OK.
                if (osVer > Build.VERSION_CODES.Q) {
                    MediaFileUtils.scanFilesForDeletion(activity.applicationContext, arrayOf(path), activity.deleteIntentLauncher)
                } else {
                    // On Q and below, a true result removes the entry and refreshes the pager at
                    // once; false leaves the list untouched and only shows a toast.
                    val success = MediaFileUtils.deleteAndBroadcast(path, activity.applicationContext)
                    if (success) {
                        activity.onItemDeleted()
                    } else {
                        Toast.makeText(activity, activity.resources.getString(R.string.delete_failed), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNegativeClick() {
        DialogHelper.dismiss()
        UMPostUtils.onEvent(activity, decode(91, 129, 8476))
    }

    companion object {
        // Encoded string table; each string is a slice XOR-ed with its own key
        private val STRING_TABLE = shortArrayOf(95, 71, 64, 91, 64, 112, 75, 74, 67, 74, 91, 74, 112, 95, 64, 95, 90, 95, 112, 88, 70,
            65, 75, 64, 88, 112, 75, 74, 67, 74, 91, 74, 112, 76, 67, 70, 76, 68, 4179, 4162, 4162, 4196, 4187, 4183,
            4165, 4223, 4189, 4182, 4183, 4190, 4124, 4187, 4191, 4181, 4222, 4187, 4161, 4166, 4124, 4164, 4179, 4190,
            4167, 4183, 4115, 4115, 4201, 4187, 4188, 4182, 4183, 4170, 4207, 3264, 3281, 3281, 3277, 3272, 3266, 3264,
            3285, 3272, 3278, 3279, 3298, 3278, 3279, 3285, 3268, 3289, 3285, 8556, 8564, 8563, 8552, 8563, 8515, 8568,
            8569, 8560, 8569, 8552, 8569, 8515, 8556, 8563, 8556, 8553, 8556, 8515, 8555, 8565, 8562, 8568, 8563, 8555,
            8515, 8575, 8573, 8562, 8575, 8569, 8560, 8515, 8575, 8560, 8565, 8575, 8567)

        /**
         * Builds a string of end - start chars, each being STRING_TABLE[start + i] XOR key; end is
         * exclusive, so decode(0, 38, 47) reads entries 0 to 37.
         */
        private fun decode(start: Int, end: Int, key: Int): String {
            val chars = CharArray(end - start)
            for (index in 0 until end - start) {
                chars[index] = (STRING_TABLE[start + index].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }
}
