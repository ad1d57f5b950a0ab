package app.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnofen.click.ido.screenshot.util.TTAdvUtil
import com.kmfengyejwlkj.hfglpapp.R
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * The gallery grid: a full-width header row with the date before each day's screenshots, then
 * one cell per screenshot. The first header also holds the list ad slot, shown only when an ad
 * fills it. Clicks report the index into the image list, not the adapter position.
 */
class ImageAdapter(private val activity: FragmentActivity, images: ArrayList<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /** One row of the grid: a header with its date, or the image at index of the list. */
    class ViewType(val type: Type, val title: String, val index: Int) {
        enum class Type { HEADER, IMAGE }
    }

    /** A header row; adView is the list ad slot, used in the first header only. */
    class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adView: FrameLayout = view.findViewById(R.id.header_ad)
        val title: TextView = view.findViewById(R.id.header_title)
    }

    class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    private var images: ArrayList<String> = images
    private val rows = ArrayList<ViewType>()
    private var listener: OnItemClickListener? = null

    init {
        buildRows()
        TTAdvUtil.loadExpressListImgAdapterTT(activity)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun updateData(images: ArrayList<String>) {
        this.images = images
        buildRows()
        notifyDataSetChanged()
    }

    private fun buildRows() {
        rows.clear()
        val format = DateFormat.getDateInstance()
        var lastDay = ""
        for ((index, path) in images.withIndex()) {
            val day = format.format(Date(File(path).lastModified()))
            if (day != lastDay) {
                rows.add(ViewType(ViewType.Type.HEADER, day, -1))
                lastDay = day
            }
            rows.add(ViewType(ViewType.Type.IMAGE, day, index))
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = rows[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ViewType.Type.HEADER.ordinal) {
            AdViewHolder(inflater.inflate(R.layout.image_header_item, parent, false))
        } else {
            ImageViewHolder(inflater.inflate(R.layout.image_grid_item, parent, false) as ImageView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (holder is AdViewHolder) {
            holder.title.text = row.title
            holder.adView.removeAllViews()
            if (position == 0) {
                holder.adView.visibility = View.VISIBLE
                TTAdvUtil.showExpressListImgAdapterTT(holder.adView, ExpressAdListener(this, holder))
                TTAdvUtil.bindListImgDislike(activity, holder.adView)
            } else {
                holder.adView.visibility = View.GONE
            }
        } else if (holder is ImageViewHolder) {
            Glide.with(activity).load(File(images[row.index])).centerCrop().into(holder.imageView)
            holder.imageView.setOnClickListener { view -> listener?.onItemClick(view, row.index) }
        }
    }

    companion object {
        fun hostContext(adapter: ImageAdapter): Context = adapter.activity
    }
}
