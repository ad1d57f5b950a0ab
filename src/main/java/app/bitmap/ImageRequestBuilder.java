package app.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import c1.g_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;

import t1.a_2;
import t1.f_2;

/**
 * Override RequestBuilder implementation for image requests.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package private; instances are created through ImageRequestManager.as.
     */
    ImageRequestBuilder(Glide glide,
                        com.bumptech.glide.RequestManager requestManager,
                        Class<TranscodeType> transcodeClass,
                        Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Every override here calls the superclass and casts the result so chained calls keep the
     * ImageRequestBuilder type.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> l0(f_2<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.l0(listener);
    }

    //Copy of methods from parent super that return ImageRequestBuilder that acts as receiver.

    @Override
    public ImageRequestBuilder<TranscodeType> b(a_2<?> o) {
        // The casts rely on the superclass returning this builder or a clone of it, which is again
        // an ImageRequestBuilder.
        return (ImageRequestBuilder<TranscodeType>) super.b(o);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // Narrowed so a copied request still has the ImageRequestBuilder overrides.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> e(Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> f(e1.j_2 diskCacheStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> g(l1.l_2 downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.g(downsampleStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> h(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.h(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> i(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.i(resourceId);
    }

    /**
     * Loads by resource id and returns the same typed builder for further chaining.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> A0(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.A0(model);
    }

    /**
     * Loads from a string model and keeps the builder type for chaining.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> load(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> N() {
        return (ImageRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> O() {
        return (ImageRequestBuilder<TranscodeType>) super.O();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> P() {
        return (ImageRequestBuilder<TranscodeType>) super.P();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> Q() {
        return (ImageRequestBuilder<TranscodeType>) super.Q();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> U(int overrideWidth, int overrideHeight) {
        return (ImageRequestBuilder<TranscodeType>) super.U(overrideWidth, overrideHeight);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> V(int overrideDimen) {
        return (ImageRequestBuilder<TranscodeType>) super.V(overrideDimen);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> W(Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.W(priority);
    }

    @Override
    public <Y> ImageRequestBuilder<TranscodeType> b0(g_2<Y> option, Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.b0(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> c0(c1.f_2 signature) {
        return (ImageRequestBuilder<TranscodeType>) super.c0(signature);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> d0(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.d0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> e0(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.e0(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> f0(Resources.Theme theme) {
        return (ImageRequestBuilder<TranscodeType>) super.f0(theme);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> g0(c1.l_2<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.g0(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> k0(boolean isTransformationRequired) {
        return (ImageRequestBuilder<TranscodeType>) super.k0(isTransformationRequired);
    }
}
