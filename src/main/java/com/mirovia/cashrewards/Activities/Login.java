/*
 * Signs a user in or registers a new account with e-mail and password through Firebase Auth. Both
 * buttons first pass fieldsFilled. A successful sign-in goes straight to openMain, while a
 * successful registration goes through createUser, which writes a users document keyed by the new
 * uid and only then opens MainActivity. A failure at any step shows the error in a toast and
 * leaves this screen open.
 */
package com.mirovia.cashrewards.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.User;

public class Login extends AppCompatActivity {

    FirebaseAuth firebaseAuth;
    FirebaseFirestore db;
    EditText txtEmail, txtPassword;
    Button btnSignIn, btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        txtEmail = findViewById(R.id.Login_email);
        txtPassword = findViewById(R.id.Login_password);
        btnSignIn = findViewById(R.id.Login_signIn);
        btnRegister = findViewById(R.id.Login_register);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldsFilled()) {
                    // The e-mail is trimmed by email() but the password is passed exactly as
                    // typed, so leading or trailing spaces are part of it.
                    firebaseAuth.signInWithEmailAndPassword(email(), txtPassword.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) openMain();
                                    else Toast.makeText(Login.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldsFilled()) {
                    firebaseAuth.createUserWithEmailAndPassword(email(), txtPassword.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    // The new account is already signed in here; createUser must
                                    // finish the profile write before MainActivity opens, because
                                    // that screen reads the coin balance from this users document.
                                    if (task.isSuccessful()) createUser(task.getResult().getUser());
                                    else Toast.makeText(Login.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
    }

    private String email() {
        return txtEmail.getText().toString().trim();
    }

    /**
     * Returns false and shows a toast when either field is empty, the e-mail after trimming; a
     * password of only spaces still passes because it is not trimmed.
     */
    private boolean fieldsFilled() {
        if (TextUtils.isEmpty(email()) || TextUtils.isEmpty(txtPassword.getText().toString())) {
            Toast.makeText(this, "Enter your e-mail and password !", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void createUser(FirebaseUser firebaseUser) {
        // the referral code others type to invite: the start of the user id, unique like it
        String referralCode = firebaseUser.getUid().substring(0, 8).toUpperCase();
        // A new user starts at 0 ttlPoints with an empty invitedBy; e.g. a uid starting "a1b2c3d4"
        // gives the referral code "A1B2C3D4".
        User user = new User(firebaseUser.getUid(), firebaseUser.getEmail(), 0, referralCode, "");
        // The document id is the uid and the object also stores it in its id field, so it can be
        // found by document id or by a query on id, as MainActivity does.
        db.collection("users").document(firebaseUser.getUid()).set(user)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) openMain();
                        else Toast.makeText(Login.this, "" + task.getException(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Finishing Login means Back from MainActivity leaves the app instead of showing the sign-in
     * form again.
     */
    private void openMain() {
        startActivity(new Intent(Login.this, MainActivity.class));
        finish();
    }
}
