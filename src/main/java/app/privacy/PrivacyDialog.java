/*
 * Builds a privacy consent dialog whose message joins decoded text pieces with two clickable
 * PrivacySpan links, one for the agreement and one for the privacy policy. If content is given, it
 * appears in a fixed-height body. Otherwise the content view is hidden and a different closing
 * text is used. Declining dismisses this dialog and opens a NoJoinDialog that reports back to this
 * object, which turns its confirm into onConfirm and its exit into onCancel. show builds a fresh
 * non-cancelable AlertDialog from the view prepared in init.
 */
package app.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kmfengyejwlkj.hfglpapp.R;

public class PrivacyDialog implements NoJoinDialog.NoJoinCallback {

    private AlertDialog.Builder builder = null;
    private View view;
    private AlertDialog dialog = null;
    private PrivacyDialogListener callback = null;
    private PrivacySpan agreementSpan;
    private PrivacySpan privacySpan;

    public PrivacyDialog(Context context, String content) {
        init(context, content);
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating,
     * which rounds to the nearest pixel. For example, 20 dp at density 2.75 gives 55.5, which is
     * cast to 55.
     */
    private int dpToPx(Context context, Float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void init(Context context, String content) {
        builder = new AlertDialog.Builder(context, R.style.Privacy_Dialog_Style);
        view = LayoutInflater.from(context).inflate(R.layout.privacy_dialog, null, false);
        LinearLayout body = view.findViewById(R.id.privacy_body);
        TextView ok = view.findViewById(R.id.user_privacy_ok);
        TextView none = view.findViewById(R.id.user_privacy_none);
        TextView msg = view.findViewById(R.id.msg);
        TextView contentView = view.findViewById(R.id.content);
        // The agreement span gets true and the privacy span gets false, and PrivacySpan uses this
        // flag to pick which activity to open.
        agreementSpan = new PrivacySpan(context, true);
        privacySpan = new PrivacySpan(context, false);
        SpannableString msp_1 = new SpannableString(decode(0, 39, 6856));
        SpannableString msp_2 = new SpannableString(decode(39, 45, 4879));
        SpannableString msp_3 = new SpannableString(decode(45, 46, 4893));
        SpannableString msp_4 = new SpannableString(decode(46, 52, 9504));
        // Only characters 1 through 4 of each six-character link piece are clickable, and the
        // first and last characters stay plain. SPAN_EXCLUSIVE_EXCLUSIVE also keeps text inserted
        // at the span's edges out of the span.
        msp_2.setSpan(agreementSpan, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp_4.setSpan(privacySpan, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Pieces are appended in order: lead text, agreement link, a one-character joiner, privacy
        // link, and then the closing text chosen below.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msp_1);
        spannableStringBuilder.append(msp_2);
        spannableStringBuilder.append(msp_3);
        spannableStringBuilder.append(msp_4);
        if (content != null) {
            // The body is fixed at 400 dp tall with 20 dp margins on every side, so a long content
            // string cannot make it taller.
            ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    dpToPx(context, 400f)
            );
            int margin = dpToPx(context, 20f);
            layoutParams.setMargins(margin, margin, margin, margin);
            body.setLayoutParams(layoutParams);
            contentView.setText(content);
            spannableStringBuilder.append(new SpannableString(decode(52, 132, 4185)));
        } else {
            contentView.setVisibility(View.GONE);
            spannableStringBuilder.append(new SpannableString(
                    decode(132, 151, 3521)));
        }
        msg.setText(spannableStringBuilder);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not respond to
        // taps. The highlight color sets the tint shown behind a pressed link.
        msg.setMovementMethod(LinkMovementMethod.getInstance());
        msg.setHighlightColor(Color.WHITE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (callback != null)
                    callback.onConfirm();
            }
        });
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog is dismissed before the follow-up dialog appears. This object
                // becomes the follow-up's listener so that its answer still reaches callback.
                dismiss();
                new NoJoinDialog(context).setListener(PrivacyDialog.this);
            }
        });
    }

    @Override
    public void onConfirm() {
        if (callback != null) {
            callback.onConfirm();
        }
    }

    @Override
    public void onExit() {
        // Maps the follow-up dialog's exit to onCancel. NoJoinDialog ends the process right after
        // this returns.
        if (callback != null) {
            callback.onCancel();
        }
    }

    public interface PrivacyDialogListener {
        void onConfirm();
        void onCancel();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public PrivacyDialog setCallback(PrivacyDialogListener lis) {
        callback = lis;
        return this;
    }

    public void show() {
        // Detaches the view from any earlier dialog so that show can run again after dismiss.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog = builder.setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        // Unlike PraiseDialog, the back key cannot close this dialog either, so the user can leave
        // it only through its buttons.
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    private static short[] encoded = {29162, -27386, 21943, 28640, 32228, 21615, 19977, -6716, 32228, 21615, 19977, -29290,
            17648, -29947, -27890, 31328, 27724, -29608, 25353, 20036, 21730, 21618, 21801, 31399, 10954, 19936, 31328,
            21943, 28640, 32228, 21615, 19977, 18565, -6716, -28353, -28308, 28119, -29491, -28365, 8965, 26151, 28984,
            16448, -26463, 8964, 16599, 5418, -19536, 23777, 16415, 24182, 5419, 28913, 29692, 17294, 20015, 17493,
            29014, 30520, 31591, 17495, 17194, 17334, 20313, 18834, 24358, 25969, 30581, 24318, 17560, 8283, 17343,
            18767, 24163, 24287, 30381, 18724, 18281, 24358, 25969, 24318, 17560, 17094, -28508, -4267, 24163, 24287,
            24452, -31035, 24318, 17560, 26333, 30817, 20378, 17094, -28508, 24252, 17299, 16687, 24207, 17094, -28508,
            31546, 20065, -24695, -26603, -4267, -30887, 20440, 31771, 28913, 26333, 16664, -25631, -4267, 29256, 24245,
            24387, 30063, -31073, 28913, 26333, -32591, 16991, 20380, -26152, 24504, 28726, 17621, 30490, -31223, 4195,
            28009, 28260, 24086, 21431, 22989, 27854, 27296, 26367, 22991, 24242, 24110, 21185, 21514, 17086, 30953,
            27373, 17254, 22784, 15811};

    private static String decode(int startIndex, int endIndex, int key) {
        char[] chars = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; i++) {
            chars[i] = (char)(encoded[startIndex + i] ^ key);
        }
        return new String(chars);
    }
}
