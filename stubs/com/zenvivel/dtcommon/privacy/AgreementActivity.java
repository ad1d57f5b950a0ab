package com.zenvivel.dtcommon.privacy;

import com.kmfengyejwlkj.hfglpapp.R;

/**
 * Stand-in for the maker's common user-agreement page (com.zenvivel.dtcommon.privacy
 * .AgreementActivity): shows the agreement text from the app's string resources.
 */
public class AgreementActivity extends TextPageActivity {

    public AgreementActivity() {
        super(R.string.activity_user_agreement_title, R.string.dialog_user_agreement);
    }
}
