/*
 * Shows a static contact layout with no views wired to code. On create it runs utils.IsRd_Session
 * and then adds itself to PublicWay.activityList.
 */
package com.alsania.imshow.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alsania.imshow.R;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.utils;

public class ContactWeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_we);
        utils.IsRd_Session(this);
        PublicWay.activityList.add(this);
    }
}
