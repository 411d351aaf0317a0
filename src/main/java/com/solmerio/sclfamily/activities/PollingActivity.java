/*
 * Shows the activity_polling screen and keeps a reference to its floating action button, to which
 * a click listener is attached.
 */
package com.solmerio.sclfamily.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solmerio.sclfamily.R;

public class PollingActivity extends AppCompatActivity {

    /**
     * Looked up by id in onCreate, after setContentView has inflated the layout.
     */
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polling);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
