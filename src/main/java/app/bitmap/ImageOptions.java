package app.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;

import c1.f_2;
import c1.l_2;

import com.bumptech.glide.Priority;

import t1.a_2;
import t1.g_2;

/**
 * Override RequestOptions implementation for the {@link ImageRequestBuilder} methods.
 */
public final class ImageOptions extends g_2 {
    /**
     * Each override only narrows the return type to ImageOptions so calls can be chained without
     * casts; the casts hold because the superclass methods return the receiver or a clone of it.
     */
    @Override
    public ImageOptions U(int overrideWidth, int overrideHeight) {
        return (ImageOptions) super.U(overrideWidth, overrideHeight);
    }
    @Override
    public ImageOptions V(int overrideDimen) {
        return (ImageOptions) super.V(overrideDimen);
    }
    @Override
    public ImageOptions W(Priority priority) {
        return (ImageOptions) super.W(priority);
    }
    @Override
    public <Y> ImageOptions b0(c1.g_2<Y> option, Y value) {
        return (ImageOptions) super.b0(option, value);
    }
    @Override
    public ImageOptions c0(f_2 signature) {
        return (ImageOptions) super.c0(signature);
    }
    @Override
    public ImageOptions d0(float sizeMultiplier) {
        return (ImageOptions) super.d0(sizeMultiplier);
    }
    @Override
    public ImageOptions e0(boolean skipMemoryCache) {
        return (ImageOptions) super.e0(skipMemoryCache);
    }
    @Override
    public ImageOptions f0(Resources.Theme theme) {
        return (ImageOptions) super.f0(theme);
    }
    @Override
    public ImageOptions g0(l_2<Bitmap> transformation) {
        return (ImageOptions) super.g0(transformation);
    }
    @Override
    public ImageOptions k0(boolean isTransformationRequired) {
        return (ImageOptions) super.k0(isTransformationRequired);
    }
    @Override
    public ImageOptions b(a_2<?> o) {
        return (ImageOptions) super.b(o);
    }
    @Override
    public ImageOptions c() {
        return (ImageOptions) super.c();
    }
    /**
     * Narrowed so a copied set of options is still an ImageOptions and keeps these typed
     * overrides.
     */
    @Override
    public ImageOptions clone() {
        return (ImageOptions) super.clone();
    }
    @Override
    public ImageOptions e(Class<?> resourceClass) {
        return (ImageOptions) super.e(resourceClass);
    }
    @Override
    public ImageOptions f(e1.j_2 diskCacheStrategy) {
        return (ImageOptions) super.f(diskCacheStrategy);
    }
    @Override
    public ImageOptions g(l1.l_2 downsampleStrategy) {
        return (ImageOptions) super.g(downsampleStrategy);
    }
    @Override
    public ImageOptions h(int resourceId) {
        return (ImageOptions) super.h(resourceId);
    }
    @Override
    public ImageOptions i(int resourceId) {
        return (ImageOptions) super.i(resourceId);
    }

    @Override
    public ImageOptions N() {
        return (ImageOptions) super.N();
    }

    @Override
    public ImageOptions O() {
        return (ImageOptions) super.O();
    }

    @Override
    public ImageOptions P() {
        return (ImageOptions) super.P();
    }

    @Override
    public ImageOptions Q() {
        return (ImageOptions) super.Q();
    }
}
