package com.mirovia.cashrewards.Admin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mirovia.cashrewards.R;

/**
 * Shows one user's payout requests and rewards. The user's id comes as the "id" extra and is kept in
 * id, which both fragments read when their views are created.
 */
public class AdminUserAccount extends AppCompatActivity {

    public static String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_user_account);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.Admin_requests, new UserRequestsFragment())
                    .add(R.id.Admin_rewards, new RewardFragment())
                    .commit();
        }
    }
}
