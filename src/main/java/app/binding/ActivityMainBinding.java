/*
 * Binds the main screen layout to typed final fields. bind fills contentLayout from the root
 * itself, then looks up eight children by id in order, and throws NullPointerException naming the
 * first one it cannot find. inflate creates the layout and passes its root to bind. The root must
 * be a ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.kmfengyejwlkj.hfglpapp.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, since bind sets it from the root rather than from a child lookup.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageTwo;

  @NonNull
  public final TextView importScreen;

  @NonNull
  public final CommonTabLayout settingLayout;

  @NonNull
  public final RelativeLayout tabLayout;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private, so instances come only from bind.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView imageOne,
      @NonNull ImageView imageTwo, @NonNull TextView importScreen,
      @NonNull CommonTabLayout settingLayout, @NonNull RelativeLayout tabLayout,
      @NonNull RelativeLayout titleLayout, @NonNull TextView titleText,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.importScreen = importScreen;
    this.settingLayout = settingLayout;
    this.tabLayout = tabLayout;
    this.titleLayout = titleLayout;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root itself, so bind always sees the layout root; parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block and reports its id below.
    int id;
    missingId: {
      // No lookup happens for this field, so it can never cause the missing-id path; a root that
      // is not a ConstraintLayout throws ClassCastException here, before any child is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // Each id is stored before its lookup so that a break leaves id pointing at the failing
      // child; e.g. if title_text is absent, the message names R.id.title_text.
      id = R.id.i1;
      ImageView imageOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = R.id.i2;
      ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = R.id.import_screen;
      TextView importScreen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (importScreen == null) {
        break missingId;
      }

      id = R.id.settingLayout;
      // A tab layout type from a library, stored under the field settingLayout; the cast throws
      // ClassCastException if the view under this id has another type.
      CommonTabLayout settingLayout = (CommonTabLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      RelativeLayout tabLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_layout;
      RelativeLayout titleLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // contentLayout and the rootView argument are the same cast of the root, so getRoot and
      // contentLayout return one object.
      return new ActivityMainBinding((ConstraintLayout) rootView, contentLayout, imageOne,
          imageTwo, importScreen, settingLayout, tabLayout, titleLayout, titleText, viewPager);
    }
    // getResourceName turns the failing id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // Prefixes that name with a fixed message built by decrypt.
    throw new NullPointerException(decrypt(0, 31, 2223) + missingId);
  }
  private static short[] encoded = {2274, 2246, 2268, 2268, 2246, 2241, 2248, 2191, 2269, 2250, 2270, 2266, 2246, 2269, 2250, 2251, 2191, 2265, 2246, 2250, 2264, 2191, 2264, 2246, 2267, 2247, 2191, 2278, 2283, 2197, 2191};
  /**
   * XORs entries start to end - 1 of encoded with key to produce end - start characters.
   */
  private static String decrypt(int start, int end, int key) {
    char[] result = new char[end-start];
    for (int i = 0; i < end-start; i++)
      result[i] = (char)(encoded[start+i] ^ key);
    return new String(result);
  }
}
