package app.bitmap;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Helper class for getting Glide managers.
 */
public final class ImageLoaders {

    /**
     * Get the image manager of a context.
     * @param context Context.
     * @return Image request manager.
     */
    public static ImageRequestManager getManagerFromContext(Context context){
        // The cast succeeds only if Glide was set up to create ImageRequestManager instances;
        // otherwise a ClassCastException follows.
        return (ImageRequestManager) Glide.with(context);
    }

    /**
     * Get the image manager of an activity.
     * @param activity FragmentActivity of the context.
     * @return Image request manager.
     */
    public static ImageRequestManager getManagerFromActivity(FragmentActivity activity){
        // Same cast as for a Context, here bound to the activity's lifecycle.
        return (ImageRequestManager) Glide.with(activity);
    }
}
