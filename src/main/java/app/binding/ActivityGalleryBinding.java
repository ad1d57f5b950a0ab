/*
 * Binds the gallery screen layout to typed final fields. inflate creates the layout and hands its
 * root to bind, which finds seven required children by id in order and throws NullPointerException
 * naming the first one it cannot find. The root itself must be a CoordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.kmfengyejwlkj.hfglpapp.R;
import com.belnofen.click.ido.screenshot.view.ViewPagerFixed;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityGalleryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView galleryDelete;

  @NonNull
  public final TextView galleryEdit;

  @NonNull
  public final TextView galleryShare;

  @NonNull
  public final TextView galleryTitle;

  @NonNull
  public final Toolbar galleryToolbar;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ViewPagerFixed viewPager;

  private ActivityGalleryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView galleryDelete, @NonNull TextView galleryEdit, @NonNull TextView galleryShare,
      @NonNull TextView galleryTitle, @NonNull Toolbar galleryToolbar,
      @NonNull LinearLayout bottomLayout, @NonNull ViewPagerFixed viewPager) {
    this.rootView = rootView;
    this.galleryDelete = galleryDelete;
    this.galleryEdit = galleryEdit;
    this.galleryShare = galleryShare;
    this.galleryTitle = galleryTitle;
    this.galleryToolbar = galleryToolbar;
    this.bottomLayout = bottomLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root itself, so bind always gets the layout root; if
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id below.
    int id;
    // Setting id before each lookup lets the code after the block report exactly which child was
    // absent, e.g. R.id.viewPager when only the pager is missing.
    missingId: {
      id = R.id.gallery_delete;
      TextView galleryDelete = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (galleryDelete == null) {
        break missingId;
      }

      id = R.id.gallery_edit;
      TextView galleryEdit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (galleryEdit == null) {
        break missingId;
      }

      id = R.id.gallery_share;
      TextView galleryShare = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (galleryShare == null) {
        break missingId;
      }

      id = R.id.gallery_title;
      TextView galleryTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (galleryTitle == null) {
        break missingId;
      }

      id = R.id.gallery_toolbar;
      Toolbar galleryToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (galleryToolbar == null) {
        break missingId;
      }

      id = R.id.show_bottom_layout;
      LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // The id here is viewPager, while the main screen binding uses a different id, viewpager;
      // the two must not be confused.
      ViewPagerFixed viewPager = (ViewPagerFixed) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast runs only after every child is found; a root of any other type throws
      // ClassCastException.
      return new ActivityGalleryBinding((CoordinatorLayout) rootView, galleryDelete, galleryEdit,
          galleryShare, galleryTitle, galleryToolbar, bottomLayout, viewPager);
    }
    // Resolves the failing id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(decrypt(0, 31, 106) + missingId);
  }
  private static short[] encoded = {39, 3, 25, 25, 3, 4, 13, 74, 24, 15, 27, 31, 3, 24, 15, 14, 74, 28, 3, 15, 29, 74, 29, 3, 30, 2, 74, 35, 46, 80, 74};
  /**
   * Rebuilds a string by XORing entries start to end - 1 of encoded with key, giving end - start
   * characters.
   */
  private static String decrypt(int start, int end, int key) {
    char[] result = new char[end-start];
    for (int i = 0; i < end-start; i++)
      result[i] = (char)(encoded[start+i] ^ key);
    return new String(result);
  }
}
