/*
 * Binds the long screenshot preview layout to typed final fields. inflate builds the layout and
 * passes its root to bind, which looks up eight required children by id in a fixed order. If any
 * child is missing, bind throws NullPointerException naming that resource. The root must be a
 * ConstraintLayout, and every field of a constructed instance is non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.kmfengyejwlkj.hfglpapp.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityLongScreenshotPreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout longBottomLayout;

  @NonNull
  public final TextView longDelete;

  @NonNull
  public final TextView longEdit;

  @NonNull
  public final TextView longPreOk;

  @NonNull
  public final SubsamplingScaleImageView longPrePhotoView;

  @NonNull
  public final Toolbar longPreToolbar;

  @NonNull
  public final TextView longShare;

  /**
   * Private, so an instance exists only once every child has been found.
   */
  private ActivityLongScreenshotPreBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout longBottomLayout,
      @NonNull TextView longDelete, @NonNull TextView longEdit, @NonNull TextView longPreOk,
      @NonNull SubsamplingScaleImageView longPrePhotoView, @NonNull Toolbar longPreToolbar,
      @NonNull TextView longShare) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.longBottomLayout = longBottomLayout;
    this.longDelete = longDelete;
    this.longEdit = longEdit;
    this.longPreOk = longPreOk;
    this.longPrePhotoView = longPrePhotoView;
    this.longPreToolbar = longPreToolbar;
    this.longShare = longShare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLongScreenshotPreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLongScreenshotPreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root itself, so bind always sees the layout root; when
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_long_screenshot_pre, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLongScreenshotPreBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id below.
    int id;
    // id is updated before each lookup, so after a break it identifies the missing child; with
    // long_share absent, id ends as R.id.long_share.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.long_bottom_layout;
      LinearLayout longBottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (longBottomLayout == null) {
        break missingId;
      }

      id = R.id.long_delete;
      TextView longDelete = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (longDelete == null) {
        break missingId;
      }

      id = R.id.long_edit;
      TextView longEdit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (longEdit == null) {
        break missingId;
      }

      id = R.id.long_pre_ok;
      TextView longPreOk = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (longPreOk == null) {
        break missingId;
      }

      id = R.id.long_pre_photoView;
      // A scale image view type from a library; the cast throws ClassCastException if the view
      // under this id has another type.
      SubsamplingScaleImageView longPrePhotoView =
          (SubsamplingScaleImageView) ViewBindings.findChildViewById(rootView, id);
      if (longPrePhotoView == null) {
        break missingId;
      }

      id = R.id.long_pre_toolbar;
      Toolbar longPreToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (longPreToolbar == null) {
        break missingId;
      }

      id = R.id.long_share;
      TextView longShare = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (longShare == null) {
        break missingId;
      }

      // Casting the root happens last, so a missing child is reported before a wrong root type
      // would be.
      return new ActivityLongScreenshotPreBinding((ConstraintLayout) rootView, appBarLayout,
          longBottomLayout, longDelete, longEdit, longPreOk, longPrePhotoView, longPreToolbar,
          longShare);
    }
    // getResourceName gives the full resource name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is a decrypt-built prefix followed by that name.
    throw new NullPointerException(decrypt(0, 31, 6367) + missingId);
  }
  private static short[] encoded = {6290, 6326, 6316, 6316, 6326, 6321, 6328, 6399, 6317, 6330, 6318, 6314, 6326, 6317, 6330, 6331, 6399, 6313, 6326, 6330, 6312, 6399, 6312, 6326, 6315, 6327, 6399, 6294, 6299, 6373, 6399};
  /**
   * Returns end - start characters, each an encoded entry XORed with key; 0 to 31 spans the full
   * array.
   */
  private static String decrypt(int start, int end, int key) {
    char[] result = new char[end-start];
    for (int i = 0; i < end-start; i++)
      result[i] = (char)(encoded[start+i] ^ key);
    return new String(result);
  }
}
