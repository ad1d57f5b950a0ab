package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

/**
 * Override RequestManager implementation for the {@link ImageRequestBuilder} method.
 */
public class ImageRequestManager extends com.bumptech.glide.RequestManager {

    public ImageRequestManager(
            Glide glide,
            com.bumptech.glide.manager.Lifecycle lifecycle,
            com.bumptech.glide.manager.RequestManagerTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Image request.
     * @param resourceClass Type of the resource for the transcoder.
     * @param <ResourceType> Resource for the transcoder.
     * @return ImageRequestBuilder.
     */
    @Override
    public <ResourceType>ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every typed request is built here, so the casts in asBitmap, asDrawable, asGif and the load methods succeed.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder<GifDrawable> asGif() {
        return (ImageRequestBuilder<GifDrawable>) super.asGif();
    }

    /**
     * Wraps the superclass load for an Integer resource id under a distinct name and returns the
     * typed builder.
     */
    public ImageRequestBuilder<Drawable> loadFromResourceId(Integer resId) {
        return (ImageRequestBuilder<Drawable>) super.load(resId);
    }

    /**
     * Wraps the superclass load for a String under a distinct name and returns the typed builder.
     */
    public ImageRequestBuilder<Drawable> loadFromString(String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(RequestOptions other) {
        // Options that are not ImageOptions are copied into a new ImageOptions first, so the
        // stored options always have the ImageOptions type.
        if (other instanceof ImageOptions) {
            super.setRequestOptions(other);
        } else {
            super.setRequestOptions(new ImageOptions().apply(other));
        }
    }
}
