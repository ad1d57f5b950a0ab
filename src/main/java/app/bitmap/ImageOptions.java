/*
 * Narrows the return type of Glide's chainable RequestOptions setters to ImageOptions, so a chain
 * such as new ImageOptions().override(100, 100).placeholder(id) keeps the ImageOptions type
 * without casts at each call site. Each method only delegates to the parent and casts its result,
 * which relies on the parent handing back an object of this same runtime class.
 * ImageRequestManager.setRequestOptions keeps default options of this type by copying any plain
 * RequestOptions into a fresh ImageOptions through apply.
 */
package app.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Override RequestOptions implementation for the {@link ImageRequestBuilder} methods.
 */
public final class ImageOptions extends RequestOptions {
    /**
     * Width and height go to the parent unchanged, so any rules on their values are the parent's.
     */
    @Override
    public ImageOptions override(int overrideWidth, int overrideHeight) {
        return (ImageOptions) super.override(overrideWidth, overrideHeight);
    }
    @Override
    public ImageOptions placeholder(int resourceId) {
        return (ImageOptions) super.placeholder(resourceId);
    }
    @Override
    public ImageOptions priority(Priority priority) {
        return (ImageOptions) super.priority(priority);
    }
    /**
     * Generic so the Option type and the type of its value stay tied together, as in the parent.
     */
    @Override
    public <Y> ImageOptions set(Option<Y> option, Y value) {
        return (ImageOptions) super.set(option, value);
    }
    @Override
    public ImageOptions signature(Key signature) {
        return (ImageOptions) super.signature(signature);
    }
    @Override
    public ImageOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }
    @Override
    public ImageOptions skipMemoryCache(boolean skipMemoryCache) {
        return (ImageOptions) super.skipMemoryCache(skipMemoryCache);
    }
    @Override
    public ImageOptions theme(Resources.Theme theme) {
        return (ImageOptions) super.theme(theme);
    }
    @Override
    public ImageOptions transform(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }
    @Override
    public ImageOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }
    /**
     * ImageRequestManager.setRequestOptions calls this on a new ImageOptions to copy in the values
     * set on a plain RequestOptions.
     */
    @Override
    public ImageOptions apply(BaseRequestOptions<?> o) {
        return (ImageOptions) super.apply(o);
    }
    /**
     * Like every method here, the cast throws ClassCastException if the parent ever returns an
     * object of another class.
     */
    @Override
    public ImageOptions autoClone() {
        return (ImageOptions) super.autoClone();
    }
    /**
     * Object.clone keeps the runtime class, so the copy is still an ImageOptions and the cast
     * holds.
     */
    @Override
    public ImageOptions clone() {
        return (ImageOptions) super.clone();
    }
    @Override
    public ImageOptions decode(Class<?> resourceClass) {
        return (ImageOptions) super.decode(resourceClass);
    }
    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageOptions) super.diskCacheStrategy(diskCacheStrategy);
    }
    @Override
    public ImageOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (ImageOptions) super.downsample(downsampleStrategy);
    }
    @Override
    public ImageOptions error(int resourceId) {
        return (ImageOptions) super.error(resourceId);
    }
    @Override
    public ImageOptions fallback(int resourceId) {
        return (ImageOptions) super.fallback(resourceId);
    }

    /**
     * Only the optional* crop and fit methods are narrowed here; centerCrop and the other
     * non-optional forms are not overridden, so chaining through them yields the static type
     * RequestOptions.
     */
    @Override
    public ImageOptions optionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @Override
    public ImageOptions optionalCircleCrop() {
        return (ImageOptions) super.optionalCircleCrop();
    }

    @Override
    public ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }
}
