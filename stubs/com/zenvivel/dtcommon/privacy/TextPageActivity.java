package com.zenvivel.dtcommon.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Part of the stand-in for the maker's common privacy pages: a scrolling page with a title and
 * one text, both string resources.
 */
abstract class TextPageActivity extends Activity {

    private final int titleRes;
    private final int textRes;

    TextPageActivity(int titleRes, int textRes) {
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        TextView title = new TextView(this);
        title.setText(titleRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(0, 0, 0, padding);
        TextView text = new TextView(this);
        text.setText(textRes);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(padding, padding, padding, padding);
        page.addView(title);
        page.addView(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
        setTitle(titleRes);
    }
}
