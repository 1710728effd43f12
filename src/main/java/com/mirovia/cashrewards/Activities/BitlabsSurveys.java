/*
 * Loads an external survey web page in a WebView, passing the signed-in user's Firebase uid as a
 * query parameter. Sign-in is checked three times: by an auth listener, in onStart, and in
 * initViews, which closes the screen right away when there is no uid.
 */
package com.mirovia.cashrewards.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.mirovia.cashrewards.R;

public class BitlabsSurveys extends AppCompatActivity {

    WebView webView;
    FirebaseAuth firebaseAuth;
    FirebaseAuth.AuthStateListener authStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitlabs_surveys);
        firebaseAuth=FirebaseAuth.getInstance();
        // Kept in a field so onDestroy can unregister it.
        firebaseAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                checkLogin();
            }
        });
        initViews();
    }

    private void initViews(){
        webView=findViewById(R.id.Bitlabs_Webview);
        // The page loads only with a uid; otherwise the activity finishes without loading
        // anything.
        if(firebaseAuth.getUid()!=null){
            // The URL carries the uid and a fixed token parameter.
            String bUrl="https://web.bitlabs.ai/?uid="+firebaseAuth.getUid()+"&token=YOUR_BITLABS_TOKEN";
            webView.loadUrl(bUrl);
        } else finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkLogin();
    }

    private void checkLogin(){
        if(firebaseAuth.getCurrentUser()==null){
            startActivity(new Intent(BitlabsSurveys.this,Login.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firebaseAuth.removeAuthStateListener(authStateListener);
    }
}
