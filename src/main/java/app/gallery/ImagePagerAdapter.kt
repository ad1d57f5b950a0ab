/*
 * Shows a list of image URIs as ViewPager pages, each inflated from gallery_img_item with its URI
 * loaded into a SubsamplingScaleImageView. setImages only swaps the list; a following
 * notifyDataSetChanged makes the pager rebuild its current pages.
 */
package app.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.kmfengyejwlkj.hfglpapp.R

class ImagePagerAdapter(private val context: Context) : PagerAdapter() {

    private var images: List<String>? = null
    private var refreshCount = 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Needs setImages to have run first; while images is null the count is 0, so no page is
        // requested.
        val url = images!![position]

        val view = LayoutInflater.from(context).inflate(R.layout.gallery_img_item, null)

        val layout = view as LinearLayout
        val photoView = layout.findViewById<SubsamplingScaleImageView>(R.id.photoView)
        // Stores the page index on the image view under the gallery_index tag key.
        photoView.setTag(R.id.gallery_index, position)
        photoView.setImage(ImageSource.uri(url))
        (container as ViewPager).addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        (container as ViewPager).removeView(view as View)
    }

    override fun getCount(): Int {
        return if (images == null) 0 else images!!.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    fun setImages(images: List<String>) {
        this.images = images
    }

    override fun notifyDataSetChanged() {
        // Every current page is reported as changed once so the pager recreates it
        this.refreshCount = count
        super.notifyDataSetChanged()
    }

    override fun getItemPosition(`object`: Any): Int {
        // Each call uses up one unit of refreshCount and returns POSITION_NONE, so the pager drops
        // and recreates that page. With 3 images the first 3 calls return POSITION_NONE, and later
        // calls get the default POSITION_UNCHANGED.
        return if (refreshCount > 0) {
            refreshCount--
            POSITION_NONE
        } else {
            super.getItemPosition(`object`)
        }
    }
}
