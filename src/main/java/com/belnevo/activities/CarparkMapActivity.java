package com.belnevo.activities;

import android.os.Bundle;

import com.belnevo.R;
import com.lanletor.LanleTorFragment;

/** The airport map with its car parks, opened from the car park availability list (terminal 2 first). */
public class CarparkMapActivity extends RootActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_web_view);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.templatewebviewcontainer, LanleTorFragment.newTerminalInstance("T2"))
                    .commit();
        }
    }
}
