/*
 * Decides whether to show a dialog offering to hold a running download until Wi-Fi is available,
 * and keeps the listeners for that dialog in static fields. tryReserveOnWifi first rejects null
 * inputs. It then reports whether the feature is enabled, and stops unless the status is active,
 * the device is not on Wi-Fi and, for the default dialog, no reservation exists yet. When all
 * checks pass, it stores a WifiReserveListener, and for V3 optionally a DeleteCallback, then
 * launches TTDelegateActivity. Because the fields are static, each successful call replaces the
 * listeners from the previous one, and the getters return whatever was stored last.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.downloadlib.addownload.callback.WifiReserveListener;
import com.ss.android.downloadlib.addownload.chain.ReserveCallback;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;
import com.ss.android.downloadlib.log.AdLogger;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONObject;

public class DownloadActionHelper {
    /**
     * There is one slot per process; onConfirm and onCancel empty it, and a new successful
     * tryReserveOnWifi overwrites it.
     */
    private static WifiReserveListener pauseWifiListener;
    private static DeleteCallback deleteListener;

    public static WifiReserveListener getPauseWifiListener() {
        return pauseWifiListener;
    }
    public static DeleteCallback getDeleteListener(){
        return deleteListener;
    }

    public static void setPauseWifiListener(WifiReserveListener listener) {
        pauseWifiListener = listener;
    }
    public static void setDeleteListener(DeleteCallback listener){
        deleteListener = listener;
    }

    /**
     * @param adInfo         广告信息
     * @param downloadInfo   下载信息
     * @param curStatus      当前状态
     * @param reserveCallback   回调
     * @param isDialogV3     是否是V3弹窗
     * @param deleteCallback 删除回调
     * @return 是否展示弹窗
     */
    public static boolean tryReserveOnWifi(final DownloadAdInfo adInfo, final DownloadInfo downloadInfo, int curStatus,final ReserveCallback reserveCallback, final boolean isDialogV3, final DeleteCallback deleteCallback) {
        // With a null adInfo the method only logs and returns false, and no analytics event is
        // sent.
        if (adInfo == null) {
            AdLogger.getInstance().log(decodeString(0,31,1946));
            return false;
        }
        if (downloadInfo == null) {
            AdLogger.getInstance().log(decodeString(31,55,8780));
            return false;
        }
        // Only the id is kept, and both listener branches fetch a fresh DownloadInfo by this id
        // when the user answers.
        final int downloadId = downloadInfo.getId();
        boolean enableOpen;
        // The V3 dialog and the default dialog are gated by different enable switches.
        if (isDialogV3) {
            enableOpen = DownloadSettingHelper.isAdOpenEnabled(adInfo);
        } else {
            enableOpen = DownloadSettingHelper.isAdEnabled(adInfo);
        }
        //上报状态
        JSONObject extra = new JSONObject();
        try {
            // Stores the flag as 1 or 0. The event below is sent before any other check, so it is
            // recorded even when no dialog appears.
            extra.putOpt(decodeString(55,68,443), enableOpen ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(isDialogV3) {
            AdEventSender.getInstance().sendEventWithLabel(decodeString(68,107,5403), extra, adInfo);
        } else {
            AdEventSender.getInstance().sendEventWithLabel(decodeString(107,139,1286), extra, adInfo);
        }
        if(!enableOpen) {
            return false;
        }

        // curStatus must be one of the values accepted by isActiveStatus; any other value means no
        // dialog.
        if (!DownloadActionHelper.isActiveStatus(curStatus)) {
            return false;
        }

        // If the device is already on Wi-Fi, the offer is pointless, so nothing is shown.
        if (DownloadUtils.isWifi(AdDownloadHost.getContext())) {
            return false;
        }

        // The default dialog is skipped when a reservation already exists; the V3 dialog does not
        // make this check.
        if(!isDialogV3) {
            if (downloadInfo.hasPauseReservedOnWifi()) {
                return false;
            }
        }

        setPauseWifiListener(new WifiReserveListener() {

            @Override
            public void onConfirm() {
                setPauseWifiListener(null);
                // Clears the slot before doing any work. If the download no longer exists, no
                // reservation is made and no event is sent, but reserveCallback still runs.
                DownloadInfo nextDownloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadId);
                if (nextDownloadInfo != null) {
                    nextDownloadInfo.startPauseReserveOnWifi();
                    // After marking the reservation, the download is handed to RetryScheduler so
                    // its scheduling can take effect.
                    RetryScheduler.getInstance().tryStartScheduleRetry(nextDownloadInfo);

                    if(isDialogV3) {
                        AdEventSender.getInstance().sendEvent(decodeString(141,174,5062), adInfo);
                    } else {
                        AdEventSender.getInstance().sendEventForTarget(decodeString(174,200,5444), adInfo);
                    }
                }
                // reserveCallback is dereferenced in both branches, so callers must pass a
                // non-null one.
                reserveCallback.onResult(adInfo);
            }

            @Override
            public void onCancel() {
                setPauseWifiListener(null);
                DownloadInfo nextDownloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadId);
                if (nextDownloadInfo != null) {
                    // Unlike onConfirm, the cancel event is sent even when the download can no
                    // longer be found.
                    nextDownloadInfo.stopPauseReserveOnWifi();
                }
                if(isDialogV3) {
                    AdEventSender.getInstance().sendEvent(decodeString(200,232,6044), adInfo);
                } else {
                    AdEventSender.getInstance().sendEventForTarget(decodeString(232,257,2490), adInfo);
                }
                reserveCallback.onResult(adInfo);
            }
        });

        /**
         * 只有V3弹窗需要传刷新回调，默认不需要传
         */
        if(isDialogV3 && deleteCallback != null) {
            // Wraps the caller's callback so an event is sent before the deletion is delegated.
            // When this branch is skipped, any earlier delete listener stays in the static slot.
            setDeleteListener(new DeleteCallback() {
                @Override
                public void delete() {
                    AdEventSender.getInstance().sendEvent(decodeString(257,289,-25258), adInfo);
                    deleteCallback.delete();
                }
            });
        }

        if(isDialogV3) {
            // The V3 path starts the activity with a short decoded message, and the default path
            // uses the plain dialog.
            TTDelegateActivity.startDownloadWithMessage(adInfo, decodeString(139,141,1302));
        } else {
            TTDelegateActivity.startDefaultDialog(adInfo);
        }
        // Returning true means a dialog was launched and the stored listeners now wait for the
        // user's answer.
        return true;
    }

    /**
     * Accepts statuses 1 to 5, 7 and 8; zero, 6, negative values and all others are rejected.
     */
    public static boolean isActiveStatus(int curStatus) {
        return curStatus == 1
                || curStatus == 2
                || curStatus == 3
                || curStatus == 4
                || curStatus == 5
                || curStatus == 7
                || curStatus == 8;
    }


    private static short[] encodedChars = { 2030, 2024, 2019, 1992, 
2047, 2028, 2047, 2024, 2025, 2047, 1997, 2035, 2044, 2035, 
1978, 2036, 2043, 2030, 2035, 2028, 2047, 2007, 2037, 2046, 
2047, 2038, 1978, 2036, 2031, 2038, 2038, 8760, 
8766, 8757, 8734, 8745, 8762, 8745, 8766, 8767, 8745, 8731, 
8741, 8746, 8741, 8812, 8741, 8738, 8746, 8739, 
8812, 8738, 8761, 8736, 8736, 456, 460, 466, 463, 472, 
467, 484, 456, 463, 474, 463, 462, 456, 5496, 5498, 
5493, 5496, 5502, 5495, 5444, 5483, 5498, 5486, 5480, 5502, 
5444, 5481, 5502, 5480, 5502, 5481, 5485, 5502, 
5444, 5484, 5490, 5501, 5490, 5444, 5480, 5484, 5490, 5487, 
5496, 5491, 5444, 5480, 5487, 5498, 5487, 5486, 
5480, 1398, 1383, 1395, 1397, 1379, 1369, 1396, 1379, 1397, 
1379, 1396, 1392, 1379, 1369, 1393, 1391, 1376, 
1391, 1369, 1397, 1393, 1391, 1394, 1381, 1390, 1369, 1397, 
1394, 1383, 1394, 1395, 1397, 22326, -27790, 
5029, 5031, 5032, 5029, 5027, 5034, 5017, 5046, 5031, 5043, 
5045, 5027, 5017, 5044, 5027, 5045, 5027, 5044, 5040, 5027, 
5017, 5041, 5039, 5024, 5039, 5017, 5029, 5033, 5032, 5024, 
5039, 5044, 5035, 5428, 5413, 5425, 5431, 5409, 5403, 5430, 
5409, 5431, 5409, 5430, 5426, 5409, 5403, 5427, 5421, 5410, 
5421, 5403, 5415, 5419, 5418, 5410, 5421, 5430, 5417, 6143, 
6141, 6130, 6143, 6137, 6128, 6083, 6124, 6141, 6121, 6127, 
6137, 6083, 6126, 6137, 6127, 6137, 6126, 6122, 6137, 6083, 
6123, 6133, 6138, 6133, 6083, 6143, 6141, 6130, 6143, 6137, 
6128, 2506, 2523, 2511, 2505, 2527, 2533, 2504, 2527, 2505, 
2527, 2504, 2508, 2527, 2533, 2509, 2515, 2524, 2515, 2533, 
2521, 2523, 2516, 2521, 2527, 2518, 
-25291, -25289, -25288, -25291, -25293, -25286, -25335, -25306, 
-25289, -25309, -25307, -25293, -25335, -25308, -25293, -25307, 
-25293, -25308, -25312, -25293, -25335, -25311, -25281, -25296, 
-25281, -25335, -25294, -25293, -25286, -25293, -25310, -25293 };
    /**
     * Works like the other decoders: each call site XORs its own range of the table with its own
     * value, so, for example, (0, 31, 1946) yields a 31-char string.
     */
    private static String decodeString(int start, int end, int xorValue)
    {
        char[] buffer = new char[end-start];
        for (int i=0; i<end-start; i++)
            buffer[i] = (char) (DownloadActionHelper.encodedChars[start+i] ^ xorValue);
        return new String(buffer);
    }

}
