// Stand-in for the ad SDK's market-jump activity for one vendor's ROM (not in the first commit);
// the module only names it in intents.
package com.ss.android.downloadlib.activity;

import android.app.Activity;

public class JumpKllkActivity extends Activity {
}
