/*
 * Activity that sets activity_users as its content view and adds no logic of its own.
 */
package com.mirovia.cashrewards.Admin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mirovia.cashrewards.R;

public class Users extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
    }
}
