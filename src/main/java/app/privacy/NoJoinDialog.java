/*
 * Shows a modal dialog as soon as it is constructed, with a confirm and an exit button. Both
 * buttons dismiss it and notify the listener if one is set, and the exit path then ends the
 * process.
 */
package app.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.kmfengyejwlkj.hfglpapp.R;

public class NoJoinDialog {
    private AlertDialog dialog = null;
    /**
     * Set after construction through setListener. The dialog is already showing by then, so the
     * listener only has to be in place before a button is tapped.
     */
    private NoJoinCallback listener = null;

    public NoJoinDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Privacy_Dialog_Style);
        View view = LayoutInflater.from(context).inflate(R.layout.no_join_dialog, null, false);
        TextView ok = view.findViewById(R.id.user_privacy_ok);
        TextView none = view.findViewById(R.id.user_privacy_none);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null)
                    listener.onExit();
                // Runs after onExit returns, so whatever the listener does in onExit must finish
                // synchronously before the process ends.
                System.exit(0);
            }
        });
        dialog = builder.setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    public interface NoJoinCallback {
        void onConfirm();
        void onExit();
    }

    /**
     * Clears the reference after dismissing, so repeated calls do nothing. Once it is cleared,
     * this object has no way to show the dialog again.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setListener(NoJoinCallback lis) {
        listener = lis;
    }
}
