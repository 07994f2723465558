package com.obvovan.printservice.settings;

import android.app.Activity;
import android.os.Bundle;

import com.obvovan.printservice.R;

/**
 * This activity shows open source software licenses of this application.
 */
public class OssActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a static layout and title; the license text comes from the layout.
        setContentView(R.layout.activity_oss);

        setTitle(R.string.title_activity_oss);
    }
}
