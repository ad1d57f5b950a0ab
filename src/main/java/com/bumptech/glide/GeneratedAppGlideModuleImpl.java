/*
 * Sits in Glide's own package because getExcludedModuleClasses and getRequestManagerFactory are
 * package-private in GeneratedAppGlideModule. Every public callback forwards unchanged to a single
 * MyAppGlideModule.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belnofen.click.ido.screenshot.util.MyAppGlideModule;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.bitmap.ImageRequestManager;

/**
 * What Glide's annotation processor generates for the app's {@link MyAppGlideModule} (no
 * processor runs in this build): Glide looks this class up by name, runs the app module through
 * it, and builds every RequestManager as an {@link ImageRequestManager}, so the cast in
 * {@code app.bitmap.ImageLoaders} holds.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

  /**
   * Glide creates this class by reflection through a constructor taking a Context, so the
   * parameter must stay even though it is unused.
   */
  GeneratedAppGlideModuleImpl(Context context) {
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // An empty set excludes no library modules.
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // The constructor reference fits RequestManagerFactory because ImageRequestManager's
    // constructor takes the same arguments as its build method.
    return ImageRequestManager::new;
  }
}
