/*
 * Shows the permission list of an app whose download is held for compliance, using the
 * ComplianceAppInfo that AppInfoCache stores under a download id. launch() puts that id into the
 * Intent; onCreate calls loadData to read it back and fetch the cached entry, and builds the
 * screen with initViews only if an entry exists, otherwise the activity finishes at once. The ad
 * id copied from the entry tags every event sent through ComplianceEventHelper. The download
 * button asks DownloadComplianceManager to resume the download, then closes this screen and the
 * activity that the manager returns from pollActivity.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.R;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.socialbase.appdownloader.AppInstallHelper;

import java.util.List;

/**
 * 应用信息页
 */
public class AppDetailInfoActivity extends Activity {
    /**
     * Character table read only through the outer decode(); slice 0–11 names the extra that launch
     * writes, slice 11–22 the extra that loadData reads, and slice 22–47 the back-key event name.
     */
    private static short[] encodedStrings = {2091, 2106, 2106, 2069, 2083, 2084, 2092, 2085, 2069, 2083, 2094, 4110,
            4127, 4127, 4144, 4102, 4097, 4105, 4096, 4144, 4102, 4107, -14453, -14441, -14408, -14458, -14441, -14441,
            -14408, -14461, -14462, -14445, -14458, -14450, -14453, -14408, -14460, -14453, -14450, -14460, -14452,
            -14408, -14460, -14453, -14456, -14444, -14462};

    private ImageView backButton;
    private TextView emptyView;
    private RecyclerView permissionList;
    /**
     * Filled by loadData from the cached app info; the adapter shows only the first element of
     * each pair.
     */
    private List<Pair<String, String>> permissions;
    private LinearLayout downloadButton;

    /**
     * Key into AppInfoCache; 0 when the Intent carries no extra.
     */
    private long downloadId;
    /**
     * Copied from the cached info in loadData and attached to every event this screen sends.
     */
    private long adId;

    /**
     * Must run after loadData, because it reads permissions and adId. An empty list hides the
     * RecyclerView and shows the empty text instead; otherwise the list gets a vertical
     * LinearLayoutManager and a PermissionAdapter.
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_detail_back);
        emptyView = findViewById(R.id.tv_empty);
        permissionList = findViewById(R.id.permission_list);
        downloadButton = findViewById(R.id.ll_download);
        if (permissions.isEmpty()) {
            permissionList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            permissionList.setLayoutManager(layoutManager);
            permissionList.setAdapter(new PermissionAdapter());
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            // Each listener carries its own table and decode; here 25 characters decoded with key
            // -31729 give the back-button event name.
            private static short[] encodedStrings = {-31645, -31617, -31664, -31634, -31617, -31617, -31664, -31637,
                    -31638, -31621, -31634, -31642, -31645, -31664, -31636, -31645, -31642, -31636, -31644, -31664,
                    -31636, -31645, -31648, -31620, -31638};

            @Override
            public void onClick(View v) {
                ComplianceEventHelper.sendEvent(decode(0, 25, -31729), adId);
                // The event is sent before finish(), while adId is still set.
                finish();
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            private static short[] encodedStrings = {-24700, -24680, -24649, -24695, -24680, -24680, -24649, -24692,
                    -24691, -24676, -24695, -24703, -24700, -24649, -24693, -24700, -24703, -24693, -24701, -24649,
                    -24692, -24697, -24673, -24698, -24700, -24697, -24695, -24692};

            @Override
            public void onClick(View v) {
                ComplianceEventHelper.sendEvent(decode(0, 28, -24600), adId);
                // Order matters: the event goes out first, then the download is resumed, then both
                // screens close.
                DownloadComplianceManager.getInstance().resumeDownload(adId);//继续下载
                AppInstallHelper.finishActivity(AppDetailInfoActivity.this);
                // AppInfoDialog stores its host activity with setActivity before launching this
                // screen; whatever pollActivity returns is closed along with this one.
                AppInstallHelper.finishActivity(DownloadComplianceManager.getInstance().pollActivity());
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key sends its own event from slice 22–47 before the default handling closes the
        // activity.
        ComplianceEventHelper.sendEvent(decode(22, 47, -14361), adId);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttdownloader_activity_app_detail_info);
        // A false result means AppInfoCache has no entry for the id; finishing here keeps
        // initViews from reading a permissions list that was never set.
        if (loadData()) {
            initViews();
        } else {
            AppInstallHelper.finishActivity(this);
        }
    }

    /**
     * The caller passes the download id under which AppInfoCache holds the app info; AppInfoDialog
     * calls this from its detail link.
     */
    public static void launch(Activity from, long downloadId) {
        Intent intent = new Intent(from, AppDetailInfoActivity.class);
        intent.putExtra(decode(0, 11, 2122), downloadId);
        from.startActivity(intent);
    }

    private boolean loadData() {
        // A missing extra yields id 0, and unless the cache holds an entry for 0 the lookup below
        // returns null.
        downloadId = getIntent().getLongExtra(decode(11, 22, 4207), 0);

        ComplianceAppInfo appInfo = AppInfoCache.getInstance().get(downloadId);
        if (appInfo == null) {
            return false;
        }
        adId = appInfo.adId;
        permissions = appInfo.permissions;
        return true;
    }

    // XOR-decodes a slice of the encoded string table
    private static String decode(int start, int end, int key) {
        // Each short from start to end-1 is XORed with key and narrowed to a char, so the result
        // is end-start characters long; decode(22, 47, …) yields 25 characters from indices 22 to
        // 46.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Reads the outer permissions field directly, so that list must be assigned before the adapter
     * is attached; the item count is simply its size.
     */
    private class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

        @Override
        public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is a bare TextView created in code, with no layout inflated.
            return new PermissionViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            Pair<String, String> permission = permissions.get(position);
            // Only the first element of the pair is displayed; the second is not used here.
            holder.nameView.setText(permission.first);
        }

        @Override
        public int getItemCount() {
            return permissions.size();
        }

        class PermissionViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameView;

            PermissionViewHolder(TextView itemView) {
                super(itemView);
                nameView = itemView;
            }
        }
    }
}
