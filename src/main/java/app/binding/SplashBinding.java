/*
 * Wraps the activity_splash layout, whose root is a RelativeLayout holding a FrameLayout, an
 * ImageView and a TextView. The inflate methods build the tree and pass its root to bind. bind
 * finds the three children by id and builds the binding only when all exist. Otherwise it throws
 * NullPointerException with a decrypt-built prefix plus the missing id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kmfengyejwlkj.hfglpapp.R;

public final class SplashBinding implements ViewBinding {
   /**
    * XOR-encoded message prefix, read only through decrypt with bind's key.
    */
   private static short[] encodedChars = {7764, 7792, 7786, 7786, 7792, 7799, 7806, 7737, 7787, 7804, 7784, 7788, 7792, 7787, 7804, 7805, 7737, 7791, 7792, 7804, 7790, 7737, 7790, 7792, 7789, 7793, 7737, 7760, 7773, 7715, 7737};
   @NonNull
   private final RelativeLayout rootView;
   @NonNull
   public final FrameLayout container;
   @NonNull
   public final ImageView logoIcon;
   @NonNull
   public final TextView splashSkip;

   private SplashBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout container, @NonNull ImageView logoIcon, @NonNull TextView splashSkip) {
      this.rootView = rootView;
      this.container = container;
      this.logoIcon = logoIcon;
      this.splashSkip = splashSkip;
   }

   @Override
   @NonNull
   public RelativeLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
      // Same as the three-argument form with no parent and no attaching.
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot stays false so the inflated root, not parent, reaches bind; parent must be
      // non-null when attachToParent is true, because addView is called on it.
      View root = inflater.inflate(R.layout.activity_splash, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static SplashBinding bind(@NonNull View rootView) {
      // If container is missing, logo_icon and splash_skip are not searched and the error names
      // container.
      int id = R.id.container;
      FrameLayout container = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
      if (container != null) {
         id = R.id.logo_icon;
         ImageView logoIcon = (ImageView)ViewBindings.findChildViewById(rootView, id);
         if (logoIcon != null) {
            id = R.id.splash_skip;
            TextView splashSkip = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (splashSkip != null) {
               // The root cast runs only after all three children are found, so a root that is not
               // a RelativeLayout throws ClassCastException here.
               return new SplashBinding((RelativeLayout)rootView, container, logoIcon, splashSkip);
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException(decrypt(0, 31, 7705).concat(missingId));
   }

   // XOR-decodes the range [short1, short2) of encodedChars with the key short3
   private static String decrypt(int short1, int short2, int short3) {
      // Length is short2 minus short1; the call 0, 31 decodes all 31 entries, each XORed with the
      // key and cut to 16 bits.
      char[] keys = new char[short2 - short1];

      for(int i = 0; i < short2 - short1; ++i) {
         keys[i] = (char)(encodedChars[i + short1] ^ short3);
      }

      return new String(keys);
   }
}
