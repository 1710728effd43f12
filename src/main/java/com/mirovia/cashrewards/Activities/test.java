/*
 * Empty activity that only inflates the activity_test layout when created and does nothing else.
 */
package com.mirovia.cashrewards.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mirovia.cashrewards.R;

public class test extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

    }
}
