package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import t1.g_2;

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
        // Every typed request is built here, so the casts in j, k, l and the load methods succeed.
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public ImageRequestBuilder<Bitmap> j() {
        return (ImageRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public ImageRequestBuilder<Drawable> k() {
        return (ImageRequestBuilder<Drawable>) super.k();
    }

    @Override
    public ImageRequestBuilder<p1.c_2> l() {
        return (ImageRequestBuilder<p1.c_2>) super.l();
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
    protected void x(g_2 other) {
        // Options that are not ImageOptions are copied into a new ImageOptions first, so the
        // stored options always have the ImageOptions type.
        if (other instanceof ImageOptions) {
            super.x(other);
        } else {
            super.x(new ImageOptions().b(other));
        }
    }
}
