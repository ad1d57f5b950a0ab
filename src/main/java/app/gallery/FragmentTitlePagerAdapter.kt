/*
 * Serves a fixed list of fragments to a ViewPager, each page titled by the entry at the same index
 * in a parallel list.
 */
package app.gallery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentTitlePagerAdapter(
    fm: FragmentManager, private val fragments: ArrayList<Fragment>,
    private val titles: ArrayList<String>
) :
    // 1: resume only the current fragment
    FragmentPagerAdapter(fm, 1) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Count comes from fragments only, so a titles list shorter than fragments throws
        // IndexOutOfBoundsException here.
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
