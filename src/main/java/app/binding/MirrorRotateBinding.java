/*
 * Wraps a layout whose root is a LinearLayout holding four ImageView and LinearLayout pairs with
 * ids named left_right, top_bottom, turn_lift and turn_right. No inflate method is declared, so
 * bind works on a view inflated elsewhere. bind looks up each child id under that view and calls
 * the private constructor only when all eight are found. On the first missing id, bind throws
 * NullPointerException whose message is a prefix built by decrypt from encodedChars, followed by
 * that id's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kmfengyejwlkj.hfglpapp.R;

public final class MirrorRotateBinding implements ViewBinding {
   /**
    * Holds the message prefix for bind's failure path in XOR-encoded form; decrypt needs the key
    * passed by bind to turn it back into characters.
    */
   private static short[] encodedChars = {3408, 3444, 3438, 3438, 3444, 3443, 3450, 3389, 3439, 3448, 3436, 3432, 3444, 3439, 3448, 3449, 3389, 3435, 3444, 3448, 3434, 3389, 3434, 3444, 3433, 3445, 3389, 3412, 3417, 3367, 3389};
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final ImageView leftRightImg;
   @NonNull
   public final LinearLayout leftRightLayout;
   @NonNull
   public final ImageView topBottomImg;
   @NonNull
   public final LinearLayout topBottomLayout;
   @NonNull
   public final ImageView turnLiftImg;
   @NonNull
   public final LinearLayout turnLiftLayout;
   @NonNull
   public final ImageView turnRightImg;
   @NonNull
   public final LinearLayout turnRightLayout;

   /**
    * Private, so bind is the only way in, and every field is set from a lookup that already passed
    * its null check.
    */
   private MirrorRotateBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftRightImg, @NonNull LinearLayout leftRightLayout, @NonNull ImageView topBottomImg, @NonNull LinearLayout topBottomLayout, @NonNull ImageView turnLiftImg, @NonNull LinearLayout turnLiftLayout, @NonNull ImageView turnRightImg, @NonNull LinearLayout turnRightLayout) {
      this.rootView = rootView;
      this.leftRightImg = leftRightImg;
      this.leftRightLayout = leftRightLayout;
      this.topBottomImg = topBottomImg;
      this.topBottomLayout = topBottomLayout;
      this.turnLiftImg = turnLiftImg;
      this.turnLiftLayout = turnLiftLayout;
      this.turnRightImg = turnRightImg;
      this.turnRightLayout = turnRightLayout;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static MirrorRotateBinding bind(@NonNull View rootView) {
      // id is reassigned just before each lookup so that, when a check fails, it still names the
      // view that was not found; for instance, if left_right_img is found but left_right_layout is
      // not, the message names left_right_layout and the six later ids are never searched.
      int id = R.id.left_right_img;
      ImageView leftRightImg = (ImageView)ViewBindings.findChildViewById(rootView, id);
      if (leftRightImg != null) {
         id = R.id.left_right_layout;
         LinearLayout leftRightLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
         if (leftRightLayout != null) {
            id = R.id.top_bottom_img;
            ImageView topBottomImg = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (topBottomImg != null) {
               id = R.id.top_bottom_layout;
               LinearLayout topBottomLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
               if (topBottomLayout != null) {
                  id = R.id.turn_lift_img;
                  ImageView turnLiftImg = (ImageView)ViewBindings.findChildViewById(rootView, id);
                  if (turnLiftImg != null) {
                     id = R.id.turn_lift_layout;
                     LinearLayout turnLiftLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                     if (turnLiftLayout != null) {
                        id = R.id.turn_right_img;
                        ImageView turnRightImg = (ImageView)ViewBindings.findChildViewById(rootView, id);
                        if (turnRightImg != null) {
                           id = R.id.turn_right_layout;
                           LinearLayout turnRightLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                           if (turnRightLayout != null) {
                              // rootView is cast only after all eight lookups succeed, so a root
                              // of another class throws ClassCastException instead of the
                              // missing-view message.
                              return new MirrorRotateBinding((LinearLayout)rootView, leftRightImg, leftRightLayout, topBottomImg, topBottomLayout, turnLiftImg, turnLiftLayout, turnRightImg, turnRightLayout);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // getResourceName gives the full name, in package:type/entry form, of the id left by the
      // failed check.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException(decrypt(0, 31, 3357).concat(missingId));
   }

   // XOR-decodes the range [short1, short2) of encodedChars with the key short3
   private static String decrypt(int short1, int short2, int short3) {
      // Output length is short2 minus short1, and each char keeps the low 16 bits of one element
      // XORed with short3; for example, short1 = 2 and short2 = 5 yield three chars taken from
      // elements 2, 3 and 4.
      char[] keys = new char[short2 - short1];

      for(int i = 0; i < short2 - short1; ++i) {
         keys[i] = (char)(encodedChars[i + short1] ^ short3);
      }

      return new String(keys);
   }
}
