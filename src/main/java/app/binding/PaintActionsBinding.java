/*
 * Wraps a layout whose root is a LinearLayout and exposes five children found by id: three
 * LinearLayout views and two ImageView views. bind searches for them one id at a time under an
 * already inflated view and builds the binding through the private constructor only if none is
 * missing. Otherwise it throws NullPointerException whose message is a decrypt-built prefix plus
 * the missing id's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kmfengyejwlkj.hfglpapp.R;

public final class PaintActionsBinding implements ViewBinding {
   /**
    * XOR-encoded prefix text for the error thrown by bind, readable only through decrypt with
    * bind's key.
    */
   private static short[] encodedChars = {2201, 2237, 2215, 2215, 2237, 2234, 2227, 2292, 2214, 2225, 2213, 2209, 2237, 2214, 2225, 2224, 2292, 2210, 2237, 2225, 2211, 2292, 2211, 2237, 2208, 2236, 2292, 2205, 2192, 2286, 2292};
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final LinearLayout actionBase;
   @NonNull
   public final ImageView actionBaseImg;
   @NonNull
   public final LinearLayout actionGroundGlass;
   @NonNull
   public final ImageView actionGroundGlassImg;
   @NonNull
   public final LinearLayout mosaicRevoke;

   /**
    * Reached only from bind, after all five views are non-null.
    */
   private PaintActionsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionBase, @NonNull ImageView actionBaseImg, @NonNull LinearLayout actionGroundGlass, @NonNull ImageView actionGroundGlassImg, @NonNull LinearLayout mosaicRevoke) {
      this.rootView = rootView;
      this.actionBase = actionBase;
      this.actionBaseImg = actionBaseImg;
      this.actionGroundGlass = actionGroundGlass;
      this.actionGroundGlassImg = actionGroundGlassImg;
      this.mosaicRevoke = mosaicRevoke;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static PaintActionsBinding bind(@NonNull View rootView) {
      // Ids are tried in alphabetical order of their names, and the search stops at the first
      // null, leaving id set to that entry; if only mosaic_revoke is absent, the four earlier
      // lookups succeed and the error names mosaic_revoke.
      int id = R.id.action_base;
      LinearLayout actionBase = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
      if (actionBase != null) {
         id = R.id.action_base_img;
         ImageView actionBaseImg = (ImageView)ViewBindings.findChildViewById(rootView, id);
         if (actionBaseImg != null) {
            id = R.id.action_ground_glass;
            LinearLayout actionGroundGlass = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
            if (actionGroundGlass != null) {
               id = R.id.action_ground_glass_img;
               ImageView actionGroundGlassImg = (ImageView)ViewBindings.findChildViewById(rootView, id);
               if (actionGroundGlassImg != null) {
                  id = R.id.mosaic_revoke;
                  LinearLayout mosaicRevoke = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                  if (mosaicRevoke != null) {
                     // The root must itself be a LinearLayout, or this cast throws
                     // ClassCastException once every child has been found.
                     return new PaintActionsBinding((LinearLayout)rootView, actionBase, actionBaseImg, actionGroundGlass, actionGroundGlassImg, mosaicRevoke);
                  }
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException(decrypt(0, 31, 2260).concat(missingId));
   }

   // XOR-decodes the range [short1, short2) of encodedChars with the key short3
   private static String decrypt(int short1, int short2, int short3) {
      // Allocates exactly short2 minus short1 chars; with the call 0, 31 from bind that is 31
      // chars, each one element XORed with the key and cut to 16 bits.
      char[] keys = new char[short2 - short1];

      for(int i = 0; i < short2 - short1; ++i) {
         keys[i] = (char)(encodedChars[i + short1] ^ short3);
      }

      return new String(keys);
   }
}
