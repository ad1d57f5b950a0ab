/*
 * Wraps a layout whose root is a LinearLayout holding one ColorGroup, one ImageView and five
 * ColorRadio views with ids rad_black, rad_green, rad_red, rad_white and rad_yellow. bind looks up
 * these seven ids under an inflated view in a fixed order. It builds the binding through the
 * private constructor only when all seven are present. A missing id makes bind throw
 * NullPointerException, with a decrypt-built prefix followed by that id's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kmfengyejwlkj.hfglpapp.R;
import com.belnofen.click.ido.screenshot.view.ColorGroup;
import com.belnofen.click.ido.screenshot.view.ColorRadio;

public final class PaintColorBinding implements ViewBinding {
   /**
    * Encoded message prefix; each entry becomes a char only after decrypt XORs it with the key
    * that bind passes.
    */
   private static short[] encodedChars = {6310, 6274, 6296, 6296, 6274, 6277, 6284, 6347, 6297, 6286, 6298, 6302, 6274, 6297, 6286, 6287, 6347, 6301, 6274, 6286, 6300, 6347, 6300, 6274, 6303, 6275, 6347, 6306, 6319, 6353, 6347};
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final ColorGroup cgColors;
   @NonNull
   public final ImageView paintRevokeImg;
   @NonNull
   public final ColorRadio radBlack;
   @NonNull
   public final ColorRadio radGreen;
   @NonNull
   public final ColorRadio radRed;
   @NonNull
   public final ColorRadio radWhite;
   @NonNull
   public final ColorRadio radYellow;

   /**
    * Called only by bind, so no field is null once a binding exists.
    */
   private PaintColorBinding(@NonNull LinearLayout rootView, @NonNull ColorGroup cgColors, @NonNull ImageView paintRevokeImg, @NonNull ColorRadio radBlack, @NonNull ColorRadio radGreen, @NonNull ColorRadio radRed, @NonNull ColorRadio radWhite, @NonNull ColorRadio radYellow) {
      this.rootView = rootView;
      this.cgColors = cgColors;
      this.paintRevokeImg = paintRevokeImg;
      this.radBlack = radBlack;
      this.radGreen = radGreen;
      this.radRed = radRed;
      this.radWhite = radWhite;
      this.radYellow = radYellow;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static PaintColorBinding bind(@NonNull View rootView) {
      // The casts to ColorGroup and ColorRadio assume the layout declares those classes for these
      // ids; a view of another class under the same id throws ClassCastException here rather than
      // the missing-view error.
      int id = R.id.cg_colors;
      ColorGroup cgColors = (ColorGroup)ViewBindings.findChildViewById(rootView, id);
      if (cgColors != null) {
         id = R.id.paint_revoke_img;
         ImageView paintRevokeImg = (ImageView)ViewBindings.findChildViewById(rootView, id);
         if (paintRevokeImg != null) {
            // The five radio ids are checked one after another in alphabetical order; the first
            // one absent stops the chain with id still holding it.
            id = R.id.rad_black;
            ColorRadio radBlack = (ColorRadio)ViewBindings.findChildViewById(rootView, id);
            if (radBlack != null) {
               id = R.id.rad_green;
               ColorRadio radGreen = (ColorRadio)ViewBindings.findChildViewById(rootView, id);
               if (radGreen != null) {
                  id = R.id.rad_red;
                  ColorRadio radRed = (ColorRadio)ViewBindings.findChildViewById(rootView, id);
                  if (radRed != null) {
                     id = R.id.rad_white;
                     ColorRadio radWhite = (ColorRadio)ViewBindings.findChildViewById(rootView, id);
                     if (radWhite != null) {
                        id = R.id.rad_yellow;
                        ColorRadio radYellow = (ColorRadio)ViewBindings.findChildViewById(rootView, id);
                        if (radYellow != null) {
                           // Casting rootView to LinearLayout comes last, after all seven children
                           // are found.
                           return new PaintColorBinding((LinearLayout)rootView, cgColors, paintRevokeImg, radBlack, radGreen, radRed, radWhite, radYellow);
                        }
                     }
                  }
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      // The message is the decoded prefix joined to the full package:type/entry resource name of
      // the missing id.
      throw new NullPointerException(decrypt(0, 31, 6379).concat(missingId));
   }

   // XOR-decodes the range [short1, short2) of encodedChars with the key short3
   private static String decrypt(int short1, int short2, int short3) {
      // Output length is short2 minus short1; the call 0, 31 decodes the whole 31-entry array.
      char[] keys = new char[short2 - short1];

      for(int i = 0; i < short2 - short1; ++i) {
         keys[i] = (char)(encodedChars[i + short1] ^ short3);
      }

      return new String(keys);
   }
}
