// Stand-in for the ad SDK's prompt dialog (not in the first commit): a platform alert dialog over
// the delegate activity; its buttons (the platform's OK and Cancel when no text is given) answer
// the prompt's listener, and it closes the activity.
package com.ss.android.downloadlib.addownload.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.downloadlib.addownload.callback.WifiReserveListener;

public class DialogBuilder {
    private final AlertDialog dialog;

    private DialogBuilder(final Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.activity)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(builder.cancelable)
                .setPositiveButton(builder.positiveText != null ? builder.positiveText : builder.activity.getString(android.R.string.ok), (d, which) -> {
                    if (builder.listener != null) {
                        builder.listener.onConfirm();
                    }
                })
                .setOnCancelListener(d -> {
                    if (builder.listener != null) {
                        builder.listener.onCancel();
                    }
                });
        alert.setNegativeButton(builder.negativeText != null ? builder.negativeText : builder.activity.getString(android.R.string.cancel), (d, which) -> {
            if (builder.negativeCallback != null) {
                builder.negativeCallback.delete();
            } else if (builder.listener != null) {
                builder.listener.onCancel();
            }
        });
        dialog = alert.create();
        dialog.setOnDismissListener(d -> builder.activity.finish());
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private boolean cancelable = true;
        private WifiReserveListener listener;
        private DeleteCallback negativeCallback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDialogCallback(WifiReserveListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setNegativeCallback(DeleteCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        public DialogBuilder build() {
            return new DialogBuilder(this);
        }
    }
}
