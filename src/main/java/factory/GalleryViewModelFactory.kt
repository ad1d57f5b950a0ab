/*
 * All four entry points end in create(context), which gets the provider from the application cast
 * to BaseApp, so any context of the app yields the same instance. Another Application class would
 * fail the cast, and the fragment form needs an attached fragment because requireContext throws
 * otherwise.
 */
package factory

import android.content.Context
import androidx.fragment.app.Fragment
import com.belnofen.click.ido.screenshot.base.BaseApp
import viewmodel.AppViewModel

/**
 * Gives every screen and the capture service the same AppViewModel, kept in the application's
 * ViewModelStore, so bitmaps handed over by the service reach the activities.
 */
object GalleryViewModelFactory {
    fun create(context: Context): AppViewModel =
        (context.applicationContext as BaseApp).createViewModelProvider().get(AppViewModel::class.java)

    fun create(fragment: Fragment): AppViewModel = create(fragment.requireContext())

    fun obtainViewModel(context: Context): AppViewModel = create(context)

    fun getViewModel(context: Context): AppViewModel = create(context)
}
