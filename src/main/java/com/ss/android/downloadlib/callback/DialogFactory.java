/*
 * Supplies the downloader with dialog builders that collect a title, a message and two buttons
 * into a DownloadAlertDialogInfo and pass it to the host's dialog factory. Each
 * createDialogBuilder call returns a fresh builder bound to the given context. Resource ids become
 * strings as soon as they are set, while the three listeners wait in fields until show(). show()
 * installs one click adapter that routes to those fields, logs, sets dialog type 3 and passes the
 * built info to AdDownloadHost's factory. The returned Dialog is wrapped in ShowableDialog, whose
 * constructor shows it immediately, so callers get a handle to a dialog that is already displayed.
 */
package com.ss.android.downloadlib.callback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.jump.DownloadLogger;
import com.ss.android.socialbase.appdownloader.depend.AlertHandle;
import com.ss.android.socialbase.appdownloader.depend.DialogBuilder;
import com.ss.android.socialbase.appdownloader.depend.InstallHandler;

public class DialogFactory extends InstallHandler {
    /**
     * Log tag passed to DownloadLogger in show().
     */
    private static String TAG = "z";

    @Override // com.ss.android.socialbase.appdownloader.depend.InstallHandler
    public boolean isEnabled() {
        // No condition is checked, so every instance reports itself enabled.
        return true;
    }

    @Override // com.ss.android.socialbase.appdownloader.depend.InstallHandler
    public DialogBuilder createDialogBuilder(final Context context) {
        // Adapts the downloader's DialogBuilder to DownloadAlertDialogInfo. Texts are resolved from
        // resource ids at once, and listeners are held until show().
        return new DialogBuilder() {
            // XOR-encoded string constants, decoded by decodeString
            private static short[] ENCODED_STRINGS = {4212, 4214, 4199, 4167, 4219, 4214, 4222, 4214, 4215, 4178,
                    4223, 4214, 4193, 4199, 4183, 4223, 4212, 4177, 4198, 4218, 4223, 4215, 4214, 4193};
            // Each DialogBuilder instance gets its own builder, so dialogs from separate
            // createDialogBuilder calls never share texts or listeners.
            private DownloadAlertDialogInfo.Builder builder = new DownloadAlertDialogInfo.Builder(context);
            // All three listeners start as null. The adapter in show() checks each one before
            // calling it, so an unset button or cancel does nothing.
            private DialogInterface.OnCancelListener cancelListener;
            private DialogInterface.OnClickListener negativeListener;
            private DialogInterface.OnClickListener positiveListener;

            @Override // com.ss.android.socialbase.appdownloader.depend.DialogBuilder
            public DialogBuilder setTitle(int resId) {
                // The id is resolved right away with the captured context. An unknown id makes
                // getString throw Resources.NotFoundException here, not at show().
                this.builder.setTitle(context.getResources().getString(resId));
                return this;
            }

            @Override // com.ss.android.socialbase.appdownloader.depend.DialogBuilder
            public DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener onClickListener) {
                this.builder.setNegativeText(context.getResources().getString(resId));
                // The listener is kept here instead of on the builder because
                // DownloadAlertDialogInfo takes a single click listener, which show() builds to
                // dispatch to both buttons.
                this.negativeListener = onClickListener;
                return this;
            }

            @Override // com.ss.android.socialbase.appdownloader.depend.DialogBuilder
            public DialogBuilder setMessage(String message) {
                this.builder.setMessage(message);
                return this;
            }

            @Override // com.ss.android.socialbase.appdownloader.depend.DialogBuilder
            public DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener onClickListener) {
                this.builder.setPositiveText(context.getResources().getString(resId));
                this.positiveListener = onClickListener;
                return this;
            }

            @Override // com.ss.android.socialbase.appdownloader.depend.DialogBuilder
            public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
                // This listener is not passed to the builder. It is reached only through the
                // onCancel adapter installed in show().
                this.cancelListener = onCancelListener;
                return this;
            }

            @Override // com.ss.android.socialbase.appdownloader.depend.DialogBuilder
            public DialogBuilder setCancelable(boolean cancelable) {
                this.builder.setCancelable(cancelable);
                return this;
            }

            @Override // com.ss.android.socialbase.appdownloader.depend.DialogBuilder
            public AlertHandle show() {
                // The adapter reads the listener fields when a click happens, not when show()
                // runs.
                this.builder.setClickListener(new DownloadAlertDialogInfo.OnDialogClickListener() {
                    @Override // com.ss.android.download.api.model.DownloadAlertDialogInfo.OnDialogClickListener
                    public void onPositiveClick(DialogInterface dialogInterface) {
                        if (positiveListener != null) {
                            // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and
                            // BUTTON_NEGATIVE, so the caller's listeners receive the standard
                            // button ids.
                            positiveListener.onClick(dialogInterface, -1);
                        }
                    }

                    @Override // com.ss.android.download.api.model.DownloadAlertDialogInfo.OnDialogClickListener
                    public void onNegativeClick(DialogInterface dialogInterface) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialogInterface, -2);
                        }
                    }

                    @Override // com.ss.android.download.api.model.DownloadAlertDialogInfo.OnDialogClickListener
                    public void onCancel(DialogInterface dialogInterface) {
                        // A cancel that arrives with a null DialogInterface is dropped, even when
                        // a listener is set.
                        if (cancelListener != null && dialogInterface != null) {
                            cancelListener.onCancel(dialogInterface);
                        }
                    }
                });
                // Logs the whole 24-entry table decoded as one message, with no extra payload.
                DownloadLogger.log(DialogFactory.TAG, decodeString(0, 24, 4115), null);
                // Every dialog made by this builder gets dialog type 3.
                this.builder.setDialogType(3);
                // If no dialog factory is registered, this throws a NullPointerException. A null
                // dialog from the factory yields a handle that never shows.
                Dialog dialog = AdDownloadHost.getDialogFactory().showDialog(this.builder.build());
                return new ShowableDialog(dialog);
            }

            // Rebuilds a string from ENCODED_STRINGS[start..end) by XOR-ing each entry with key
            // and keeping the low 16 bits as a char. For example, (0, 24, key) yields 24
            // characters. An end below start or beyond the table length throws.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
                }
                return new String(chars);
            }
        };
    }

    /**
     * AlertHandle over a Dialog that may be null. With null, show() does nothing and isShowing()
     * returns false.
     */
    private static class ShowableDialog implements AlertHandle {
        private Dialog dialog;

        public ShowableDialog(Dialog dialog) {
            if (dialog != null) {
                this.dialog = dialog;
                // The dialog is shown inside the constructor, so a later show() on the handle
                // calls Dialog.show() a second time.
                show();
            }
        }

        @Override // com.ss.android.socialbase.appdownloader.depend.AlertHandle
        public void show() {
            Dialog current = this.dialog;
            if (current != null) {
                current.show();
            }
        }

        @Override // com.ss.android.socialbase.appdownloader.depend.AlertHandle
        public boolean isShowing() {
            Dialog current = this.dialog;
            if (current != null) {
                return current.isShowing();
            }
            return false;
        }
    }
}
