package com.solmerio.sclfamily.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.e;
import android.view.View;

import com.solmerio.sclfamily.R;

/**
 * Screen built from the activity_polling layout. Its floating button has an empty click handler.
 */
public class PollingActivity extends e {

    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polling);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
