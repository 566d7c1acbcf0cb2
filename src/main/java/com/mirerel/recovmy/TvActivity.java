/*
 * Shows the activity_tv layout and nothing more; it keeps no state and has no logic.
 */
package com.mirerel.recovmy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TvActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
    }
}
