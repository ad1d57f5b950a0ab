/*
 * Wraps the media screen layout, whose root is a RelativeLayout with no child lookups, so bind
 * only checks for null and casts. inflate creates the layout, optionally adds it to a parent by
 * hand, and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kmfengyejwlkj.hfglpapp.R;
import androidx.viewbinding.ViewBinding;

public final class ActivityGetMediaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ActivityGetMediaBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGetMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGetMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_get_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGetMediaBinding bind(@NonNull View rootView) {
    // The message comes from decrypt, the only check this binding makes.
    if (rootView == null) {
      throw new NullPointerException(decrypt(0, 8, 6418));
    }
    // A root that is not a RelativeLayout throws ClassCastException.
    return new ActivityGetMediaBinding((RelativeLayout) rootView);
  }
  private static short[] encoded = {6496, 6525, 6525, 6502, 6468, 6523, 6519, 6501};
  /**
   * XORs entries start to end - 1 of encoded with key; 0 to 8 uses all eight.
   */
  private static String decrypt(int start, int end, int key) {
    char[] result = new char[end-start];
    for (int i = 0; i < end-start; i++)
      result[i] = (char)(encoded[start+i] ^ key);
    return new String(result);
  }
}
