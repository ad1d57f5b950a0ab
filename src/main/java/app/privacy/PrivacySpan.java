/*
 * Makes a range of text act as a blue, underlined link that opens either the agreement screen or
 * the privacy policy screen, chosen by a flag fixed at construction.
 */
package app.privacy;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenvivel.dtcommon.privacy.AgreementActivity;
import com.zenvivel.dtcommon.privacy.PrivacyPolicyActivity;

public class PrivacySpan extends ClickableSpan {

    private Context context;
    private boolean agreement;
    private ClickListener clickListener = null;
    public PrivacySpan(Context context, boolean agreement) {
        this.context = context;
        this.agreement = agreement;
    }

    @Override
    public void onClick(View view) {
        // A set ClickListener replaces the default navigation entirely.
        if (clickListener != null) {
            clickListener.onClick();
        } else {
            if (agreement) {
                context.startActivity(new Intent(context, AgreementActivity.class));
            } else {
                context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // -16776961 is the ARGB int 0xFF0000FF, opaque blue, and it replaces the link color
        // applied by super.
        ds.setColor(-16776961);
        ds.setUnderlineText(true);
    }

    public interface ClickListener {
        void onClick();
    }
}
