/*
 * A transparent activity that shows a non-cancelable dialog before an install-settings intent is
 * launched. The activity is added to ActivityRegistry on create and on each new intent. onResume
 * reads a parcelable intent, a download id and a JSON string from its own intent. Without parsed
 * JSON it finishes through AppInstallHelper; otherwise it builds the dialog once and shows it. The
 * positive button first tries InstallCheckHelper.tryJump and falls back to starting the stored
 * intent directly. The negative button and a cancel start the stored intent when present. Each
 * path reports to InstallCheckHelper and finishes.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.ss.android.socialbase.appdownloader.ActivityRegistry;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.AppInstallHelper;
import com.ss.android.socialbase.appdownloader.InstallCheckHelper;
import com.ss.android.socialbase.appdownloader.ResourceHelper;
import com.ss.android.socialbase.appdownloader.dialog.DefaultDialogBuilder;
import com.ss.android.socialbase.appdownloader.depend.AlertHandle;
import com.ss.android.socialbase.appdownloader.depend.DialogBuilder;
import com.ss.android.socialbase.appdownloader.depend.InstallHandler;

import org.json.JSONObject;

public class JumpUnknownSourceActivity extends Activity {
	private AlertHandle dialogHandle;
	private Intent intent;
	/**
	 * The intent carried as a parcelable extra, launched by the dialog buttons.
	 */
	private Intent unknownSourceIntent;
	private int downloadId;
	/**
	 * Kept across resumes; a failed parse below leaves the previous value in place.
	 */
	private JSONObject params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		makeTransparent();
		ActivityRegistry.getInstance().add(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Registered again because a new intent can arrive without onCreate running.
		ActivityRegistry.getInstance().add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.intent = getIntent();
		if (this.intent != null) {
			unknownSourceIntent = intent.getParcelableExtra(decode(139,145,-17625));
			// When the extra is absent, the id is -1.
			downloadId = intent.getIntExtra(decode(145,147,-24760), -1);
			try {
				// A missing or malformed string throws here; the exception is caught and params is
				// not set.
				params = new JSONObject(intent.getStringExtra(decode(147,153,-25681)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Params is checked rather than the intent, so a null intent also ends here unless an
		// earlier resume parsed params.
		if(params == null) {
			AppInstallHelper.finishActivity(this);
			return;
		}
		showDialog();
		if (dialogHandle != null && !dialogHandle.isShowing()) {
			dialogHandle.show();
		} else if (dialogHandle == null) {
			finish();
		}

	}

	private void makeTransparent() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 0.0f;
		window.setAttributes(params);
	}

	private void showDialog() {
		// The dialog is built at most once per activity instance.
		if (dialogHandle != null || intent == null) {
			return;
		}
		try {
			InstallHandler dialogFactory = AppDownloadManager.getInstance().getDialogFactory();
			DialogBuilder builder = null;
			if (dialogFactory != null) {
				builder = dialogFactory.createDialogBuilder(this);
			}
			if (builder == null) {
				builder = new DefaultDialogBuilder(this);
			}
			
			int titleResId = ResourceHelper.findResourceIdInContext(this,decode(0,20,8));
			int positiveResId = ResourceHelper.findResourceIdInContext(this,decode(20,45,1770));
			int negativeResId = ResourceHelper.findResourceIdInContext(this,decode(45,74,7452));
			
			// optString returns an empty string for a missing key, which selects the resource
			// message below.
			String message = params.optString(decode(74,98,6161));
			if(TextUtils.isEmpty(message)) {
				message = getString(ResourceHelper.findResourceIdInContext(this, decode(98,139,7447)));
			} 
            builder.setTitle(titleResId)
                    .setMessage(message)
                    .setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
							// If tryJump returns false, the stored intent is started directly; if
							// it returns true, success is reported instead.
							if(!InstallCheckHelper.tryJump(JumpUnknownSourceActivity.this, unknownSourceIntent,
									downloadId,params)) {
								InstallCheckHelper.startIntent(JumpUnknownSourceActivity.this,unknownSourceIntent,true);
							} else {
								InstallCheckHelper.onJumpSucceeded(downloadId, params);
							}
							// Reported after either outcome of the jump attempt.
							InstallCheckHelper.onConfirmClicked(downloadId,params);
                            finish();
                        }
                    })
                    .setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
							// Both the negative and cancel paths still launch the stored intent,
							// so dismissing the dialog does not skip the settings screen.
							if(unknownSourceIntent != null) {
								InstallCheckHelper.startIntent(JumpUnknownSourceActivity.this,unknownSourceIntent,true);
							}
							InstallCheckHelper.onCancelClicked(downloadId,params);
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
							if(unknownSourceIntent != null) {
								InstallCheckHelper.startIntent(JumpUnknownSourceActivity.this,unknownSourceIntent,true);
							}
							InstallCheckHelper.onCancelClicked(downloadId,params);
                            finish();
                        }
                    });
			// Set before create so the built dialog is non-cancelable; the cancel listener above
			// still covers any cancel that does occur.
			builder.setCancelable(false);
            dialogHandle = builder.create();
        } catch (Exception e) {
            // On failure dialogHandle stays null and onResume finishes the activity.
            e.printStackTrace();
        }
	}
private static short[] encoded= {124, 124, 87, 105, 120, 120, 108, 103, 127, 102, 100, 103, 105, 108, 109, 122, 87, 124, 97,120,1694,1694,1717,1675,1690,1690,1678,1669,1693,1668,1670,1669,1675,1678,1679,1688,1717,1670,1675,1672,1679,1670,1717,1669,1665,7528, 7528, 7491, 7549, 7532, 7532, 7544, 7539, 7531, 7538, 7536, 7539, 7549, 7544, 7545, 7534, 7491, 7536, 7549, 7550, 7545, 7536, 7491, 7551, 7549, 7538, 7551, 7545, 7536,6267,6244,6268,6241,6222,6244,6271,6266,6271,6270,6246,6271,6222,6242,6270,6244,6243,6258,6260,6222,6245,6264,6241,6242,7523, 7523, 7496, 7542, 7527, 7527, 7539, 7544, 7520, 7545, 7547, 7544, 7542, 7539, 7538, 7525, 7496, 7549, 7522, 7546, 7527, 7496, 7522, 7545, 7548, 7545, 7544, 7520, 7545, 7496, 7524, 7544, 7522, 7525, 7540, 7538, 7496, 7523, 7550, 7527, 7524,-17586,-17591,-17581,-17598,-17591,-17581,-24799,-24788,-25652,-25664,-25663,-25655,-25658,-25656};
// XOR-decodes a slice of the encoded table
private static String decode(int start,int end, int key){char[] enc= new char[end - start];for(int i=0;i<end - start;i++){enc[i] = (char) (encoded[start + i] ^ key);}return new String(enc);}}
