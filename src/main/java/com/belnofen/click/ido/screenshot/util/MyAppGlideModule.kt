/*
 * Declares an AppGlideModule with no overrides, so Glide keeps its default configuration.
 */
package com.belnofen.click.ido.screenshot.util

import com.bumptech.glide.module.AppGlideModule

class MyAppGlideModule : AppGlideModule()
