/*
 * Shows image paths from a view model as a three-column grid, but only once a version-dependent
 * runtime permission is held. onViewCreated finds the views and either loads at once or reveals a
 * permission layout whose text forwards taps to a listener the host supplies. loadImages hides
 * that layout, observes the view model's list and then starts loading, and each delivered list
 * reaches showImages. Tapping an image logs an analytics event and opens GalleryActivity at that
 * position, with all fixed strings produced by XOR decode helpers.
 */
package gallery

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ImageAdapter
import com.zenvivel.umlibrary.UMPostUtils
import com.kmfengyejwlkj.hfglpapp.R
import com.belnofen.click.ido.screenshot.activity.GalleryActivity
import config.ConfigManager
import factory.GalleryViewModelFactory

/**
 * 图片列表的 Fragment
 */
class ImageListFragment : Fragment() {
    /**
     * Set in onCreateView and read with !! in onViewCreated, so the views below can only be looked
     * up after inflation.
     */
    private var rootView: View? = null
    /**
     * This and the two fields below stay null until onViewCreated, and loadImages dereferences
     * permissionLayout with !!, so loadImages must not run before then.
     */
    private var recyclerView: RecyclerView? = null
    private var permissionLayout: LinearLayout? = null
    private var permissionText: TextView? = null
    /**
     * Supplied by the host through setClickListener and only read when the permission text is
     * tapped.
     */
    private var clickListener: View.OnClickListener? = null
    /**
     * Kept across lists so later deliveries can go through updateData instead of building a new
     * adapter.
     */
    private var adapter: ImageAdapter? = null

    /**
     * Created on first access, which is the first loadImages call, not when the fragment is
     * constructed.
     */
    private val viewModel by lazy { GalleryViewModelFactory.create(this) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.list_img_layout, container, false)
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // The page name for this pause event comes from companion entries 71 to 85 with their own
        // key.
        UMPostUtils.onFragmentPause(requireContext(), decode(71, 86, -8630))
    }

    override fun onResume() {
        super.onResume()
        // The resume event uses companion entries 102 to 116 with a different key.
        UMPostUtils.onFragmentResume(requireContext(), decode(102, 117, -24654))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        permissionLayout = rootView!!.findViewById(R.id.get_per_layout)
        permissionText = rootView!!.findViewById(R.id.get_per_text)
        recyclerView = rootView!!.findViewById(R.id.image_recyclerView)
        // Taps are routed through onPermissionClick so they do nothing until a listener has been
        // set.
        permissionText?.setOnClickListener { view ->
            this.onPermissionClick(view)
        }
        // API 33 and above checks the permission decoded from entries 121 to 156, API 23 to 32
        // checks the one from entries 157 to 197, and older versions load at once because runtime
        // permissions start at API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ConfigManager.getInstance()
                    .hasPermission(requireContext().applicationContext, decode(121, 157, 1172))
            ) {
                loadImages()
            } else {
                // Nothing loads on this path; loading waits for an outside call to the public
                // loadImages.
                permissionLayout!!.visibility = View.VISIBLE
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ConfigManager.getInstance()
                    .hasPermission(requireContext().applicationContext, decode(157, 198, 2139))
            ) {
                loadImages()
            } else {
                permissionLayout!!.visibility = View.VISIBLE
            }
        } else {
            // Below API 23 there is no runtime check, so images load straight away.
            loadImages()
        }
    }

    /**
     * A null listener makes the tap a no-op rather than a crash.
     */
    private fun onPermissionClick(view: View) {
        if (clickListener != null) {
            clickListener!!.onClick(view)
        }
    }


    /**
     * Public so the host can start loading later, once the permission layout has served its
     * purpose.
     */
    fun loadImages() {
        permissionLayout!!.visibility = View.GONE
        // The observer is bound to the view's lifecycle owner, not the fragment's, and is
        // registered before loading starts so the first list delivered is received.
        viewModel.getImageList().observe(viewLifecycleOwner) { newImages ->
            this.showImages(newImages)
        }

        // Results come back only through the observer above, never as a return value.
        viewModel.loadImages(requireContext())
    }

    /**
     * Both checks matter: after the view is recreated the field still holds the old adapter while
     * the new RecyclerView has none, and that case must rebuild the grid rather than update a
     * detached adapter.
     */
    private fun showImages(newImages: ArrayList<String>) {
        // The grid, adapter and span lookup are built on the first delivery to each new view. Later
        // lists go to updateData, so the layout manager and click listener are not replaced.
        if (adapter == null || recyclerView!!.adapter == null) {
            // Three spans per row; the span lookup set below decides how many of them each item
            // takes.
            val gridLayoutManager = GridLayoutManager(activity, 3)
            recyclerView!!.layoutManager = gridLayoutManager
            // The first list is handed to the constructor; every later one arrives through
            // updateData instead.
            adapter = ImageAdapter(requireActivity(), newImages)
            // This listener carries its own encodedChars and decode, which shadow the companion's,
            // so the decode calls inside it read this table.
            adapter!!.setOnItemClickListener(object : ImageAdapter.OnItemClickListener {
                private val encodedChars = shortArrayOf(
                    1839,
                    1840,
                    1852,
                    1838,
                    6399,
                    6376,
                    6396,
                    6392,
                    6372,
                    6399,
                    6376,
                    6350,
                    6370,
                    6371,
                    6393,
                    6376,
                    6389,
                    6393,
                    6309,
                    6308,
                    6101,
                    6099,
                    6110,
                    6110,
                    6103,
                    6080,
                    6091,
                    6125,
                    6082,
                    6106,
                    6109,
                    6086,
                    6109,
                    6125,
                    6097,
                    6110,
                    6107,
                    6097,
                    6105,
                    3846,
                    3865,
                    3845,
                    3842,
                    3871,
                    3865,
                    3864
                )

                // Logs the event named by entries 20 to 38 of this listener's table, then opens
                // the gallery.
                override fun onItemClick(view: View, position: Int) {
                    UMPostUtils.onEvent(
                        requireContext(),
                        decode(20, 39, 6066)
                    )
                    val intent = Intent(requireContext(), GalleryActivity::class.java)
                    // The clicked adapter position is passed unchanged under the key decoded from
                    // entries 39 to 45.
                    intent.putExtra(decode(39, 46, 3958), position)
                    // activity!! throws if the fragment is no longer attached when the click
                    // arrives.
                    activity!!.startActivity(intent)
                }

                private fun decode(start: Int, end: Int, xor: Int): String {
                    val length = end - start
                    val result = CharArray(length)
                    for (i in 0..<length) {
                        result[i] = (encodedChars[start + i].toInt() xor xor).toChar()
                    }
                    return String(result)
                }
            })

            // With 3 spans, a header at position 0 takes all 3 columns and the next three images
            // share the following row.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // If adapter is null the view type is null, which matches no ordinal, so the
                    // item gets span 1.
                    val viewType = adapter?.getItemViewType(position)
                    // 该类型占满整行，其余条目占 1 列
                    return if (viewType == ImageAdapter.ViewType.Type.HEADER.ordinal) gridLayoutManager.spanCount else 1
                }
            }
            // Attached after the span lookup is set, so the first layout pass already sees header
            // rows at full width.
            recyclerView!!.adapter = adapter
        } else {
            // Reuses the existing adapter, so the layout manager, span lookup and click listener
            // stay as they were.
            adapter!!.updateData(newImages)
        }
    }

    //点击权限布局的回调
    fun setClickListener(listener: View.OnClickListener) {
        // Replaces any earlier listener; only one is held at a time.
        this.clickListener = listener
    }

    companion object {
        /**
         * One table shared by every instance, holding the page names, permission names and other
         * strings used above.
         */
        private val encodedChars = shortArrayOf(
            4007,
            4027,
            4026,
            4000,
            4087,
            4067,
            5325,
            5338,
            5326,
            5322,
            5334,
            5325,
            5338,
            5374,
            5340,
            5323,
            5334,
            5321,
            5334,
            5323,
            5318,
            5271,
            5270,
            6227,
            6212,
            6224,
            6228,
            6216,
            6227,
            6212,
            6242,
            6222,
            6223,
            6229,
            6212,
            6233,
            6229,
            6153,
            6152,
            1228,
            1225,
            1235,
            1236,
            1221,
            1230,
            1221,
            1234,
            -9725,
            -9724,
            -9716,
            -9722,
            -9717,
            -9698,
            -9713,
            -9704,
            -3873,
            -3896,
            -3876,
            -3880,
            -3900,
            -3873,
            -3896,
            -3858,
            -3902,
            -3901,
            -3879,
            -3896,
            -3883,
            -3879,
            -3963,
            -3964,
            -8698,
            -8669,
            -8647,
            -8642,
            -8701,
            -8665,
            -8659,
            -8692,
            -8648,
            -8661,
            -8659,
            -8665,
            -8657,
            -8668,
            -8642,
            -28416,
            -28393,
            -28413,
            -28409,
            -28389,
            -28416,
            -28393,
            -28367,
            -28387,
            -28388,
            -28410,
            -28393,
            -28406,
            -28410,
            -28326,
            -28325,
            -24578,
            -24613,
            -24639,
            -24634,
            -24581,
            -24609,
            -24619,
            -24588,
            -24640,
            -24621,
            -24619,
            -24609,
            -24617,
            -24612,
            -24634,
            12644,
            12667,
            12663,
            12645,
            1269,
            1274,
            1264,
            1254,
            1275,
            1277,
            1264,
            1210,
            1252,
            1265,
            1254,
            1273,
            1277,
            1255,
            1255,
            1277,
            1275,
            1274,
            1210,
            1222,
            1233,
            1237,
            1232,
            1227,
            1241,
            1233,
            1232,
            1245,
            1237,
            1227,
            1245,
            1241,
            1237,
            1235,
            1233,
            1223,
            2106,
            2101,
            2111,
            2089,
            2100,
            2098,
            2111,
            2165,
            2091,
            2110,
            2089,
            2102,
            2098,
            2088,
            2088,
            2098,
            2100,
            2101,
            2165,
            2060,
            2057,
            2066,
            2063,
            2078,
            2052,
            2078,
            2051,
            2063,
            2078,
            2057,
            2069,
            2074,
            2071,
            2052,
            2056,
            2063,
            2068,
            2057,
            2074,
            2076,
            2078
        )

        /**
         * Same scheme as the listener's decode: entry at start + i XORed with the key, truncated
         * by toChar, which is why negative keys such as -8630 still produce 16-bit characters.
         */
        private fun decode(start: Int, end: Int, xor: Int): String {
            val length = end - start
            val result = CharArray(length)
            for (i in 0..<length) {
                result[i] = (encodedChars[start + i].toInt() xor xor).toChar()
            }
            return String(result)
        }
    }
}
