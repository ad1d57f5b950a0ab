/*
 * Wraps the activity_screenshot_popup layout, whose root is a ConstraintLayout holding a CardView,
 * a TextView, four LinearLayout views, an ImageView and a SubsamplingScaleImageView. The two
 * inflate methods build the view tree and hand its root to bind. bind looks up the eight child ids
 * in order and calls the private constructor only when all are found. If one is missing, bind
 * throws NullPointerException with a decrypt-built prefix and that id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.kmfengyejwlkj.hfglpapp.R;

public final class ScreenshotPopupBinding implements ViewBinding {
   /**
    * XOR-encoded prefix for bind's error message, turned into text only by decrypt with the key
    * given in bind.
    */
   private static short[] encodedChars = {1464, 1436, 1414, 1414, 1436, 1435, 1426, 1493, 1415, 1424, 1412, 1408, 1436, 1415, 1424, 1425, 1493, 1411, 1436, 1424, 1410, 1493, 1410, 1436, 1409, 1437, 1493, 1468, 1457, 1487, 1493};
   @NonNull
   private final ConstraintLayout rootView;
   @NonNull
   public final CardView cardView;
   @NonNull
   public final TextView pooTitleText;
   @NonNull
   public final LinearLayout popBottomLayout;
   @NonNull
   public final ImageView popClose;
   @NonNull
   public final LinearLayout popDeleteLayout;
   @NonNull
   public final LinearLayout popEditLayout;
   @NonNull
   public final SubsamplingScaleImageView popImage;
   @NonNull
   public final LinearLayout popShareLayout;

   /**
    * Private; reached only from bind once every child lookup has returned a view.
    */
   private ScreenshotPopupBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView, @NonNull TextView pooTitleText, @NonNull LinearLayout popBottomLayout, @NonNull ImageView popClose, @NonNull LinearLayout popDeleteLayout, @NonNull LinearLayout popEditLayout, @NonNull SubsamplingScaleImageView popImage, @NonNull LinearLayout popShareLayout) {
      this.rootView = rootView;
      this.cardView = cardView;
      this.pooTitleText = pooTitleText;
      this.popBottomLayout = popBottomLayout;
      this.popClose = popClose;
      this.popDeleteLayout = popDeleteLayout;
      this.popEditLayout = popEditLayout;
      this.popImage = popImage;
      this.popShareLayout = popShareLayout;
   }

   @Override
   @NonNull
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ScreenshotPopupBinding inflate(@NonNull LayoutInflater inflater) {
      // Inflates with no parent, so the root gets no layout params from a parent and is not
      // attached anywhere.
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static ScreenshotPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is always false here, so inflate returns the inflated root itself, which bind
      // needs, instead of parent; attaching is done by hand below.
      View root = inflater.inflate(R.layout.activity_screenshot_popup, parent, false);
      // parent must be non-null whenever attachToParent is true, since addView is called on it
      // directly.
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ScreenshotPopupBinding bind(@NonNull View rootView) {
      // id is overwritten before each lookup, so a failed check leaves it naming the view not
      // found; if cardView is missing, none of the seven later ids are searched and the error
      // names cardView.
      int id = R.id.cardView;
      CardView cardView = (CardView)ViewBindings.findChildViewById(rootView, id);
      if (cardView != null) {
         id = R.id.poo_title_text;
         TextView pooTitleText = (TextView)ViewBindings.findChildViewById(rootView, id);
         if (pooTitleText != null) {
            id = R.id.pop_bottom_layout;
            LinearLayout popBottomLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
            if (popBottomLayout != null) {
               id = R.id.pop_close;
               ImageView popClose = (ImageView)ViewBindings.findChildViewById(rootView, id);
               if (popClose != null) {
                  id = R.id.pop_delete_layout;
                  LinearLayout popDeleteLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                  if (popDeleteLayout != null) {
                     id = R.id.pop_edit_layout;
                     LinearLayout popEditLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                     if (popEditLayout != null) {
                        id = R.id.pop_image;
                        SubsamplingScaleImageView popImage = (SubsamplingScaleImageView)ViewBindings.findChildViewById(rootView, id);
                        if (popImage != null) {
                           id = R.id.pop_share_layout;
                           LinearLayout popShareLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                           if (popShareLayout != null) {
                              // The root cast comes only after all eight children are found; a
                              // root other than ConstraintLayout throws ClassCastException at this
                              // point.
                              return new ScreenshotPopupBinding((ConstraintLayout)rootView, cardView, pooTitleText, popBottomLayout, popClose, popDeleteLayout, popEditLayout, popImage, popShareLayout);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      // The thrown message joins the decoded prefix with the full resource name that
      // getResourceName returns for the failed id.
      throw new NullPointerException(decrypt(0, 31, 1525).concat(missingId));
   }

   // XOR-decodes the range [short1, short2) of encodedChars with the key short3
   private static String decrypt(int short1, int short2, int short3) {
      // Output length is short2 minus short1, each char being the low 16 bits of one element XORed
      // with short3; the call 0, 31 covers every entry.
      char[] keys = new char[short2 - short1];

      for(int i = 0; i < short2 - short1; ++i) {
         keys[i] = (char)(encodedChars[i + short1] ^ short3);
      }

      return new String(keys);
   }
}
