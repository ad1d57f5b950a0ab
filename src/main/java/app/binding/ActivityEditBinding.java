/*
 * Binds the edit screen layout to typed final fields. inflate builds the layout and passes its
 * root to bind, which looks up each required child by id in a fixed order and wraps three child
 * containers in their own binding classes. The first child that cannot be found stops the lookup,
 * and bind throws NullPointerException naming that id's resource. Once an instance exists, every
 * field is non-null and the root is the layout's CoordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kmfengyejwlkj.hfglpapp.R;
import com.belnofen.click.ido.screenshot.view.crop.CropImageView;
import com.belnofen.click.ido.screenshot.view.imageview.ImageViewTouch;
import com.belnofen.click.ido.screenshot.view.mosaic.MosaicView;
import com.belnofen.click.ido.screenshot.view.paint.PaintView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityEditBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CropImageView cropView;

  @NonNull
  public final BottomNavigationView editNavView;

  @NonNull
  public final TextView editSave;

  @NonNull
  public final TextView editTitle;

  @NonNull
  public final Toolbar editToolbar;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageViewTouch itemImageView;

  /**
   * Holds a nested binding built over the container found under mosaicListView, not the container
   * view itself.
   */
  @NonNull
  public final PaintActionsBinding mosaicList;

  @NonNull
  public final MosaicView mosaicView;

  @NonNull
  public final PaintColorBinding paintList;

  @NonNull
  public final PaintView paintView;

  @NonNull
  public final MirrorRotateBinding rotateList;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ActivityEditBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CropImageView cropView, @NonNull BottomNavigationView editNavView,
      @NonNull TextView editSave, @NonNull TextView editTitle, @NonNull Toolbar editToolbar,
      @NonNull FrameLayout frameLayout, @NonNull ImageViewTouch itemImageView,
      @NonNull PaintActionsBinding mosaicList, @NonNull MosaicView mosaicView,
      @NonNull PaintColorBinding paintList, @NonNull PaintView paintView,
      @NonNull MirrorRotateBinding rotateList) {
    this.rootView = rootView;
    this.cropView = cropView;
    this.editNavView = editNavView;
    this.editSave = editSave;
    this.editTitle = editTitle;
    this.editToolbar = editToolbar;
    this.frameLayout = frameLayout;
    this.itemImageView = itemImageView;
    this.mosaicList = mosaicList;
    this.mosaicView = mosaicView;
    this.paintList = paintList;
    this.paintView = paintView;
    this.rotateList = rotateList;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root itself; it is added by hand instead, so bind always
    // receives the layout root rather than the parent. When attachToParent is true, parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id below.
    int id;
    // id is assigned before each lookup, so after a break it still holds the id that failed; for
    // example, if edit_title is absent, id equals R.id.edit_title and the thrown message names
    // that resource.
    missingId: {
      id = R.id.cropView;
      CropImageView cropView = (CropImageView) ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.edit_nav_view;
      BottomNavigationView editNavView =
          (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
      if (editNavView == null) {
        break missingId;
      }

      id = R.id.edit_save;
      TextView editSave = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editSave == null) {
        break missingId;
      }

      id = R.id.edit_title;
      TextView editTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (editTitle == null) {
        break missingId;
      }

      id = R.id.edit_toolbar;
      Toolbar editToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (editToolbar == null) {
        break missingId;
      }

      id = R.id.frameLayout2;
      FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.itemImageView;
      ImageViewTouch itemImageView = (ImageViewTouch) ViewBindings.findChildViewById(rootView, id);
      if (itemImageView == null) {
        break missingId;
      }

      id = R.id.mosaicListView;
      // Fetched as a plain View because PaintActionsBinding.bind, rather than a cast, gives typed
      // access to this container's children.
      View mosaicList = ViewBindings.findChildViewById(rootView, id);
      if (mosaicList == null) {
        break missingId;
      }
      PaintActionsBinding binding_mosaicList = PaintActionsBinding.bind(mosaicList);

      id = R.id.mosaicView;
      MosaicView mosaicView = (MosaicView) ViewBindings.findChildViewById(rootView, id);
      if (mosaicView == null) {
        break missingId;
      }

      id = R.id.paintListView;
      View paintList = ViewBindings.findChildViewById(rootView, id);
      if (paintList == null) {
        break missingId;
      }
      PaintColorBinding binding_paintList = PaintColorBinding.bind(paintList);

      id = R.id.paintView;
      PaintView paintView = (PaintView) ViewBindings.findChildViewById(rootView, id);
      if (paintView == null) {
        break missingId;
      }

      id = R.id.rotateListView;
      View rotateList = ViewBindings.findChildViewById(rootView, id);
      if (rotateList == null) {
        break missingId;
      }
      MirrorRotateBinding binding_rotateList = MirrorRotateBinding.bind(rotateList);

      // The root is cast to CoordinatorLayout only after all lookups succeed; a root of any other
      // type throws ClassCastException here.
      return new ActivityEditBinding((CoordinatorLayout) rootView, cropView, editNavView, editSave,
          editTitle, editToolbar, frameLayout, itemImageView, binding_mosaicList, mosaicView,
          binding_paintList, paintView, binding_rotateList);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is a fixed prefix produced by decrypt, followed by that name.
    throw new NullPointerException(decrypt(0, 31, 873) + missingId);
  }
  private static short[] encoded = {804, 768, 794, 794, 768, 775, 782, 841, 795, 780, 792, 796, 768, 795, 780, 781, 841, 799, 768, 780, 798, 841, 798, 768, 797, 769, 841, 800, 813, 851, 841};
  /**
   * Same XOR scheme as elsewhere: entries start to end - 1 of encoded, each XORed with key; 0 to
   * 31 covers all 31 entries.
   */
  private static String decrypt(int start, int end, int key) {
    char[] result = new char[end-start];
    for (int i = 0; i < end-start; i++)
      result[i] = (char)(encoded[start+i] ^ key);
    return new String(result);
  }
}
