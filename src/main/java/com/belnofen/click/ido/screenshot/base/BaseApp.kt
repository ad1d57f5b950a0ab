/*
 * Gives the application one ViewModelStore and a provider built on it, so ViewModels obtained
 * through createViewModelProvider live as long as the process.
 */
package com.belnofen.click.ido.screenshot.base

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class BaseApp : Application(), ViewModelStoreOwner {
    /**
     * Assigned in onCreate; calling getViewModelStore before that throws, since the lateinit
     * property is unset.
     */
    private lateinit var appViewModelStore: ViewModelStore


    override fun getViewModelStore(): ViewModelStore = appViewModelStore
    private var viewModelFactoryOwner: ViewModelProvider.Factory? = null

    /**
     * Creates the application's AndroidViewModelFactory on first use and reuses it afterwards.
     */
    private fun obtainViewModelOwner(): ViewModelProvider.Factory {
        if (viewModelFactoryOwner == null) {
            viewModelFactoryOwner = ViewModelProvider.AndroidViewModelFactory.getInstance(this)
        }
        return viewModelFactoryOwner!!
    }

    fun createViewModelProvider(): ViewModelProvider {
        return ViewModelProvider(this, obtainViewModelOwner())
    }

    override fun onCreate() {
        super.onCreate()
        appViewModelStore = ViewModelStore()
    }
}
