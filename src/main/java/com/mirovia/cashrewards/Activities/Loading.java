/*
 * Routes app start by sign-in state: with no current Firebase user it opens Login, otherwise
 * MainActivity, then finishes itself so Back never returns to this empty screen.
 */
package com.mirovia.cashrewards.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class Loading extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(Loading.this, Login.class));
        } else {
            startActivity(new Intent(Loading.this, MainActivity.class));
        }
        finish();
    }
}
