/*
 * Wraps the setting_layout layout, whose root is a FrameLayout holding 29 looked-up children of
 * types ImageView, RelativeLayout, LinearLayout and TextView. inflate builds the tree from
 * setting_layout and passes its root to bind. bind looks up every child id in one long nested
 * chain and calls the private constructor only when none is missing. The first missing id makes
 * bind throw NullPointerException, with a decrypt-built prefix followed by that id's resource
 * name. Because each field is final and set once in the constructor, a binding's references never
 * change after bind returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kmfengyejwlkj.hfglpapp.R;

public final class SettingBinding implements ViewBinding {
   /**
    * Holds the error-message prefix in XOR-encoded form; decrypt reads it with the key that bind
    * passes.
    */
   private static short[] encodedChars = {4569, 4605, 4583, 4583, 4605, 4602, 4595, 4532, 4582, 4593, 4581, 4577, 4605, 4582, 4593, 4592, 4532, 4578, 4605, 4593, 4579, 4532, 4579, 4605, 4576, 4604, 4532, 4573, 4560, 4526, 4532};
   /**
    * Typed as FrameLayout because bind casts the inflated root to that class; getRoot returns it
    * unchanged.
    */
   @NonNull
   private final FrameLayout rootView;
   /**
    * bannerImg and the other public fields are non-null by construction, since the constructor is
    * only called after every lookup has passed its null check.
    */
   @NonNull
   public final ImageView bannerImg;
   /**
    * evaluate, feedBack, privacyPolicy and userAgreement are all RelativeLayout, so bind casts
    * each of those ids to RelativeLayout; a layout giving any of them another view class makes
    * bind throw ClassCastException.
    */
   @NonNull
   public final RelativeLayout evaluate;
   @NonNull
   public final RelativeLayout feedBack;
   /**
    * Nine numbered ImageView fields follow the ids imageView1, imageView2 and imageView4 through
    * imageView10; each is looked up by exactly that id, so the layout must declare every one of
    * those ids for bind to succeed.
    */
   @NonNull
   public final ImageView imageView1;
   @NonNull
   public final ImageView imageView10;
   @NonNull
   public final ImageView imageView2;
   @NonNull
   public final ImageView imageView4;
   @NonNull
   public final ImageView imageView5;
   @NonNull
   public final ImageView imageView6;
   @NonNull
   public final ImageView imageView7;
   @NonNull
   public final ImageView imageView8;
   @NonNull
   public final ImageView imageView9;
   /**
    * linearLayout is the only LinearLayout field, and its id is also named linearLayout.
    */
   @NonNull
   public final LinearLayout linearLayout;
   /**
    * The ltextView ids and the textView ids share the suffixes 1, 2, 6 and 7 but are separate ids,
    * each with its own lookup and null check.
    */
   @NonNull
   public final TextView ltextView1;
   @NonNull
   public final TextView ltextView2;
   @NonNull
   public final TextView ltextView6;
   @NonNull
   public final TextView ltextView7;
   @NonNull
   public final RelativeLayout privacyPolicy;
   /**
    * The four switch fields are ImageView, not a Switch widget, so any on/off state must be held
    * and shown by code outside this binding.
    */
   @NonNull
   public final ImageView switchFour;
   @NonNull
   public final ImageView switchOne;
   @NonNull
   public final ImageView switchThree;
   @NonNull
   public final ImageView switchTwo;
   /**
    * textView without a number is a separate id from textView1, textView2, textView6 and
    * textView7.
    */
   @NonNull
   public final TextView textView;
   @NonNull
   public final TextView textView1;
   @NonNull
   public final TextView textView2;
   @NonNull
   public final TextView textView6;
   @NonNull
   public final TextView textView7;
   @NonNull
   public final RelativeLayout userAgreement;
   @NonNull
   public final TextView versionName;

   /**
    * Takes the 29 children in the same order that bind finds them, after the root; the two lists
    * must stay aligned, because arguments of the same type could swap without any compile error.
    */
   private SettingBinding(@NonNull FrameLayout rootView, @NonNull ImageView bannerImg, @NonNull RelativeLayout evaluate, @NonNull RelativeLayout feedBack, @NonNull ImageView imageView1, @NonNull ImageView imageView10, @NonNull ImageView imageView2, @NonNull ImageView imageView4, @NonNull ImageView imageView5, @NonNull ImageView imageView6, @NonNull ImageView imageView7, @NonNull ImageView imageView8, @NonNull ImageView imageView9, @NonNull LinearLayout linearLayout, @NonNull TextView ltextView1, @NonNull TextView ltextView2, @NonNull TextView ltextView6, @NonNull TextView ltextView7, @NonNull RelativeLayout privacyPolicy, @NonNull ImageView switchFour, @NonNull ImageView switchOne, @NonNull ImageView switchThree, @NonNull ImageView switchTwo, @NonNull TextView textView, @NonNull TextView textView1, @NonNull TextView textView2, @NonNull TextView textView6, @NonNull TextView textView7, @NonNull RelativeLayout userAgreement, @NonNull TextView versionName) {
      this.rootView = rootView;
      this.bannerImg = bannerImg;
      this.evaluate = evaluate;
      this.feedBack = feedBack;
      this.imageView1 = imageView1;
      this.imageView10 = imageView10;
      this.imageView2 = imageView2;
      this.imageView4 = imageView4;
      this.imageView5 = imageView5;
      this.imageView6 = imageView6;
      this.imageView7 = imageView7;
      this.imageView8 = imageView8;
      this.imageView9 = imageView9;
      this.linearLayout = linearLayout;
      this.ltextView1 = ltextView1;
      this.ltextView2 = ltextView2;
      this.ltextView6 = ltextView6;
      this.ltextView7 = ltextView7;
      this.privacyPolicy = privacyPolicy;
      this.switchFour = switchFour;
      this.switchOne = switchOne;
      this.switchThree = switchThree;
      this.switchTwo = switchTwo;
      this.textView = textView;
      this.textView1 = textView1;
      this.textView2 = textView2;
      this.textView6 = textView6;
      this.textView7 = textView7;
      this.userAgreement = userAgreement;
      this.versionName = versionName;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return this.rootView;
   }

   /**
    * Only this three-argument form exists, so callers always pass a parent, possibly null, and a
    * flag.
    */
   @NonNull
   public static SettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false, so inflate returns the inflated root rather than parent, which bind
      // needs; a non-null parent is still used to build the root's layout params.
      View root = inflater.inflate(R.layout.setting_layout, parent, false);
      // parent must be non-null when attachToParent is true, because addView is called on it
      // without a check.
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static SettingBinding bind(@NonNull View rootView) {
      // Lookups run in alphabetical order of id names, so imageView10 is checked before imageView2
      // and switch_four before switch_one; the id reported on failure is the first missing one in
      // that order, not the first by screen position.
      int id = R.id.banner_img;
      ImageView bannerImg = (ImageView)ViewBindings.findChildViewById(rootView, id);
      if (bannerImg != null) {
         id = R.id.evaluate;
         RelativeLayout evaluate = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
         if (evaluate != null) {
            id = R.id.feed_back;
            RelativeLayout feedBack = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
            if (feedBack != null) {
               // id is reassigned before each lookup so that, when a null check fails, it still
               // holds the id just searched; for example, if imageView1 is found but imageView10
               // is not, the error names imageView10 and the 24 later ids are never looked up.
               id = R.id.imageView1;
               ImageView imageView1 = (ImageView)ViewBindings.findChildViewById(rootView, id);
               if (imageView1 != null) {
                  id = R.id.imageView10;
                  ImageView imageView10 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                  if (imageView10 != null) {
                     id = R.id.imageView2;
                     ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                     if (imageView2 != null) {
                        id = R.id.imageView4;
                        ImageView imageView4 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                        if (imageView4 != null) {
                           id = R.id.imageView5;
                           ImageView imageView5 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                           if (imageView5 != null) {
                              id = R.id.imageView6;
                              ImageView imageView6 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                              if (imageView6 != null) {
                                 id = R.id.imageView7;
                                 ImageView imageView7 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                 if (imageView7 != null) {
                                    id = R.id.imageView8;
                                    ImageView imageView8 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                    if (imageView8 != null) {
                                       id = R.id.imageView9;
                                       ImageView imageView9 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                       if (imageView9 != null) {
                                          // Each cast assumes the view with this id is of the
                                          // declared class; a different class throws
                                          // ClassCastException here instead of reaching the
                                          // missing-id message.
                                          id = R.id.linearLayout;
                                          LinearLayout linearLayout = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                                          if (linearLayout != null) {
                                             id = R.id.ltextView1;
                                             TextView ltextView1 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                             if (ltextView1 != null) {
                                                id = R.id.ltextView2;
                                                TextView ltextView2 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                if (ltextView2 != null) {
                                                   id = R.id.ltextView6;
                                                   TextView ltextView6 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                   if (ltextView6 != null) {
                                                      id = R.id.ltextView7;
                                                      TextView ltextView7 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                      if (ltextView7 != null) {
                                                         id = R.id.privacy_policy;
                                                         RelativeLayout privacyPolicy = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
                                                         if (privacyPolicy != null) {
                                                            // The switch ids are ImageView lookups like the
                                                            // others, checked in the order switch_four,
                                                            // switch_one, switch_three, switch_two.
                                                            id = R.id.switch_four;
                                                            ImageView switchFour = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                            if (switchFour != null) {
                                                               id = R.id.switch_one;
                                                               ImageView switchOne = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                               if (switchOne != null) {
                                                                  id = R.id.switch_three;
                                                                  ImageView switchThree = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                  if (switchThree != null) {
                                                                     id = R.id.switch_two;
                                                                     ImageView switchTwo = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                     if (switchTwo != null) {
                                                                        id = R.id.textView;
                                                                        TextView textView = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                        if (textView != null) {
                                                                           id = R.id.textView1;
                                                                           TextView textView1 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                           if (textView1 != null) {
                                                                              id = R.id.textView2;
                                                                              TextView textView2 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                              if (textView2 != null) {
                                                                                 id = R.id.textView6;
                                                                                 TextView textView6 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                 if (textView6 != null) {
                                                                                    id = R.id.textView7;
                                                                                    TextView textView7 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                    if (textView7 != null) {
                                                                                       id = R.id.user_agreement;
                                                                                       RelativeLayout userAgreement = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
                                                                                       if (userAgreement != null) {
                                                                                          id = R.id.version_name;
                                                                                          TextView versionName = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                          if (versionName != null) {
                                                                                             // Reached only when all 29 lookups return views; the
                                                                                             // root cast comes last, so a root that is not a
                                                                                             // FrameLayout throws ClassCastException only after
                                                                                             // every child is found.
                                                                                             return new SettingBinding((FrameLayout)rootView, bannerImg, evaluate, feedBack, imageView1, imageView10, imageView2, imageView4, imageView5, imageView6, imageView7, imageView8, imageView9, linearLayout, ltextView1, ltextView2, ltextView6, ltextView7, privacyPolicy, switchFour, switchOne, switchThree, switchTwo, textView, textView1, textView2, textView6, textView7, userAgreement, versionName);
                                                                                          }
                                                                                       }
                                                                                    }
                                                                                 }
                                                                              }
                                                                           }
                                                                        }
                                                                     }
                                                                  }
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // getResourceName turns the id left by the failed check into its full package:type/entry
      // name.
      String missingId = rootView.getResources().getResourceName(id);
      // The message is the decoded prefix followed by that resource name.
      throw new NullPointerException(decrypt(0, 31, 4500).concat(missingId));
   }

   // XOR-decodes the range [short1, short2) of encodedChars with the key short3
   private static String decrypt(int short1, int short2, int short3) {
      // Output length is short2 minus short1; with 0 and 31 from bind, that is the whole 31-entry
      // array.
      char[] keys = new char[short2 - short1];

      // Each element is XORed with short3 and cast to char, keeping the low 16 bits; for example,
      // short1 = 2 and short2 = 5 would read elements 2, 3 and 4 into chars 0, 1 and 2.
      for(int i = 0; i < short2 - short1; ++i) {
         keys[i] = (char)(encodedChars[i + short1] ^ short3);
      }

      return new String(keys);
   }
}
