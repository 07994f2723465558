/*
 * Shows the license screen, and opens the open source licenses screen when the layout's title-link
 * text view is tapped.
 */
package com.obvovan.printservice.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvovan.printservice.R;

/**
 * This activity shows the license of this application.
 */
public class LicenseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setTitle(R.string.title_activity_license);


        // The click handler is wired only if the view exists and is a TextView, so a layout
        // without it shows the license screen with no link.
        View view = findViewById(R.id.textViewTitleLink);
        TextView oss = null;
        if (view instanceof TextView) {
            oss = (TextView) view;
        }
        if (oss != null) {
            oss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // activate OSS view
                    Intent intent = new Intent(LicenseActivity.this, OssActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}
