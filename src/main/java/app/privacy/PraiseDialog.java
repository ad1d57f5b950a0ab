/*
 * Builds a rating prompt whose buttons each dismiss it and forward to a PraiseCallback, and most
 * of them also log an analytics event through UMPostUtils. The view and builder are created once
 * in the constructor. show may be called repeatedly and creates a fresh AlertDialog each time,
 * after detaching the view from any earlier parent. The rate button also opens a URI built from
 * the app's package name, and shows a toast if parsing or launching throws. dismiss clears the
 * current dialog so that a later show starts clean.
 */
package app.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kmfengyejwlkj.hfglpapp.R;
import com.zenvivel.umlibrary.UMPostUtils;

public class PraiseDialog {


    /**
     * Kept so that show can build a new dialog from the same builder each time.
     */
    private AlertDialog.Builder builder = null;
    private View view;
    /**
     * Null until show runs and null again after dismiss, which lets dismiss do nothing when no
     * dialog is showing.
     */
    private AlertDialog dialog = null;
    public interface PraiseCallback {
        void onFeedback();
        void onClose();
        void onRate();
        void onCheckedChanged(boolean checked);
    }

    public PraiseDialog (Context context, PraiseCallback callback) {
        builder = new AlertDialog.Builder(context, R.style.Privacy_Dialog_Style);
        view = LayoutInflater.from(context).inflate(R.layout.praise_dialog, null, false);
        TextView positive_button = view.findViewById(R.id.praise_ok);
        TextView negative_button = view.findViewById(R.id.praise_no);
        ImageView closeButton = view.findViewById(R.id.praise_close);
        CheckBox checkBox = view.findViewById(R.id.understand_cb);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private final short[] encoded = {15897, 15877, 15896, 15872, 15887, 15896, 15901, 15922, 15875, 15874,
                    15922, 15884, 15882, 15884, 15876, 15875, 15922, 15886, 15873, 15876, 15886, 15878};

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // The event is logged on every change, before the callback hears the new state.
                UMPostUtils.INSTANCE.onEvent(context, decode(0, 22, 15981));
                callback.onCheckedChanged(check);
            }

            private String decode(int startIndex, int endIndex, int key) {
                char[] chars = new char[endIndex - startIndex];
                for (int i = 0; i < endIndex - startIndex; i++) {
                    chars[i] = (char)(encoded[startIndex + i] ^ key);
                }
                return new String(chars);
            }
        });
        positive_button.setOnClickListener(new View.OnClickListener() {
            private final short[] encoded = {-24765, -24737, -24766, -24742, -24747, -24766, -24761, -24728, -24830,
                    -24764, -24765, -24746, -24763, -24764, -24728, -24748, -24741, -24738, -24748, -24740, -30817,
                    -30829, -30848, -30823, -30825, -30842, -30776, -30755, -30755, -30826, -30825, -30842, -30829,
                    -30821, -30818, -30847, -30771, -30821, -30826, -30769, -30705, -30720, -30710, -30692, -30719,
                    -30713, -30710, -30656, -30713, -30720, -30694, -30709, -30720, -30694, -30656, -30705, -30707,
                    -30694, -30713, -30719, -30720, -30656, -30664, -30681, -30677, -30663, -2241, -3477, -15835,
                    -12671, -6851, -15021, -12670};

            @Override
            public void onClick(View view) {
                // Dismisses first so the dialog is gone before the callback or the launched
                // activity runs.
                dismiss();
                UMPostUtils.INSTANCE.onEvent(context, decode(0, 20, -24777));
                callback.onRate();
                try {
                    // The decoded prefix is followed directly by the package name to form the
                    // target URI.
                    Uri uri = Uri.parse(decode(20, 40, -30734) + context.getPackageName());
                    Intent intent = new Intent(decode(40, 66, -30610), uri);
                    context.startActivity(intent);
                } catch (Exception e){
                    Toast.makeText(context, decode(66, 73, -28651), Toast.LENGTH_SHORT).show();
                }

            }

            private String decode(int startIndex, int endIndex, int key) {
                char[] chars = new char[endIndex - startIndex];
                for (int i = 0; i < endIndex - startIndex; i++) {
                    chars[i] = (char)(encoded[startIndex + i] ^ key);
                }
                return new String(chars);
            }
        });
        negative_button.setOnClickListener(new View.OnClickListener() {
            private final short[] encoded = {-28827, -28807, -28828, -28804, -28813, -28828, -28831, -28850, -28814,
                    -28802, -28804, -28831, -28803, -28816, -28808, -28801, -28850, -28814, -28803, -28808, -28814,
                    -28806};

            @Override
            public void onClick(View view) {
                dismiss();
                UMPostUtils.INSTANCE.onEvent(context, decode(0, 22, -28911));
                callback.onFeedback();
            }

            private String decode(int startIndex, int endIndex, int key) {
                char[] chars = new char[endIndex - startIndex];
                for (int i = 0; i < endIndex - startIndex; i++) {
                    chars[i] = (char)(encoded[startIndex + i] ^ key);
                }
                return new String(chars);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing logs no event, unlike the rate and feedback buttons.
                dismiss();
                callback.onClose();
            }
        });
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show() {
        // A view can have only one parent, so it is detached from the previous dialog's window
        // before being attached to a new one. Without this, a second show would throw when the
        // view is added.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog = builder.setView(view).create();
        // Outside taps do not close the dialog. Back still can, since setCancelable is left at its
        // default.
        dialog.setCanceledOnTouchOutside(false);
        // Reads the window's current attributes, sets both sizes to wrap content and centers the
        // window, then writes them back. The window exists because create has already run.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        // Logged after the dialog is shown, once per call to show.
        UMPostUtils.INSTANCE.onEvent(view.getContext(), decode(0, 16, 5512));
    }

    private static short[] encoded = {5628, 5600, 5629, 5605, 5610, 5629, 5624, 5591, 5624, 5607, 5624, 5591, 5627, 5600, 5607, 5631};

    /**
     * Each inner listener carries its own encoded array and decode method, so this static pair
     * serves only the event logged in show.
     */
    private static String decode(int startIndex, int endIndex, int key) {
        char[] chars = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; i++) {
            chars[i] = (char)(encoded[startIndex + i] ^ key);
        }
        return new String(chars);
    }
}
