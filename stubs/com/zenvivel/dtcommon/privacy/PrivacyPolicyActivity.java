package com.zenvivel.dtcommon.privacy;

import com.kmfengyejwlkj.hfglpapp.R;

/**
 * Stand-in for the maker's common privacy-policy page (com.zenvivel.dtcommon.privacy
 * .PrivacyPolicyActivity): shows the policy text from the app's string resources.
 */
public class PrivacyPolicyActivity extends TextPageActivity {

    public PrivacyPolicyActivity() {
        super(R.string.activity_about_privacy_policy_title, R.string.dialog_about_privacy_policy);
    }
}
