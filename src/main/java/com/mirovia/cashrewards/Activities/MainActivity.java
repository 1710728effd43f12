/*
 * Home screen for a signed-in user: it shows the live coin balance, three kinds of offers in
 * fragments and a list of withdraw offers from the withdrawOffers collection. An auth state
 * listener and onStart both call checkLogin, which sends the user to Login and finishes this
 * screen once no one is signed in. The view model, fragments and withdraw adapter are set up only
 * when a user exists at onCreate, and onStart returns early without a user, so withdrawAdapter is
 * touched only after it was built. The coin balance and the advertising id are kept in public
 * static fields.
 */
package com.mirovia.cashrewards.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.mirovia.cashrewards.Adapters.OffersAdapter;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.ViewModels.MainActivityViewModel;
import com.mirovia.cashrewards.fragments.OffersFragment;
import com.mirovia.cashrewards.fragments.SurveysFragment;
import com.mirovia.cashrewards.fragments.VideosFragment;
import com.mirovia.cashrewards.models.WithdrawOffer;

public class MainActivity extends AppCompatActivity {

    /**
     * Latest ttlPoints of the signed-in user as text, written by the snapshot listener in onStart;
     * null until the first matching snapshot arrives.
     */
    public static String userCoins;
    /**
     * Written on a background thread by getAdvertisingId; stays null if the lookup fails or has
     * not finished yet.
     */
    public static String advertisingId;

    FirebaseAuth firebaseAuth;
    FirebaseAuth.AuthStateListener authStateListener;
    FirebaseFirestore db;
    TextView txtCoins;
    Button btnAccount;
    RecyclerView withdrawRecycler;
    OffersAdapter withdrawAdapter;
    ListenerRegistration coinsRegistration;
    MainActivityViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // Kept in a field so onDestroy can remove it; Firebase also calls it once on registration,
        // so checkLogin runs right away.
        firebaseAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                checkLogin();
            }
        });

        txtCoins = findViewById(R.id.Main_coins);
        btnAccount = findViewById(R.id.Main_account);
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Account.class));
            }
        });

        getAdvertisingId();

        if (firebaseAuth.getCurrentUser() != null) {
            viewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
            viewModel.getRewards();
            // Only on a fresh start: after recreation the fragment manager restores the three
            // fragments itself, and adding them again would put a second copy in each container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.Main_offerwalls, new OffersFragment(this, "offerwall"))
                        .add(R.id.Main_surveys, new SurveysFragment(this, "survey"))
                        .add(R.id.Main_videos, new VideosFragment(this, "video"))
                        .commit();
            }
            setupWithdrawRecycler();
        }
    }

    /**
     * Builds a FirebaseUI adapter over the whole withdrawOffers collection; it shows nothing until
     * startListening is called in onStart.
     */
    private void setupWithdrawRecycler() {
        FirestoreRecyclerOptions<WithdrawOffer> options = new FirestoreRecyclerOptions.Builder<WithdrawOffer>()
                .setQuery(db.collection("withdrawOffers"), WithdrawOffer.class).build();
        withdrawAdapter = new OffersAdapter(options, this);
        withdrawRecycler = findViewById(R.id.Main_withdrawRecycler);
        withdrawRecycler.setLayoutManager(new LinearLayoutManager(this));
        withdrawRecycler.setAdapter(withdrawAdapter);
    }

    private void getAdvertisingId() {
        // AdvertisingIdClient blocks and may not be called on the main thread, so the lookup runs
        // on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                } catch (Exception e) {
                    Log.e("MainActivity", "advertising id: " + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkLogin();
        if (firebaseAuth.getCurrentUser() == null) return;
        withdrawAdapter.startListening();
        // Listens for the users document whose id field equals the uid and shows its ttlPoints;
        // the registration is kept so onStop can remove it while the screen is hidden.
        coinsRegistration = db.collection("users").whereEqualTo("id", firebaseAuth.getUid())
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                        // An empty result, e.g. before the profile write from Login has landed,
                        // leaves the shown coins as they were; an error arrives with a null value
                        // and is skipped the same way.
                        if (value != null && !value.getDocuments().isEmpty()) {
                            userCoins = String.valueOf(value.getDocuments().get(0).get("ttlPoints"));
                            txtCoins.setText(userCoins);
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null checks cover a start where onCreate skipped setup because no user was signed
        // in.
        if (withdrawAdapter != null) withdrawAdapter.stopListening();
        if (coinsRegistration != null) coinsRegistration.remove();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firebaseAuth.removeAuthStateListener(authStateListener);
    }

    /**
     * Sends a signed-out user to Login and finishes this screen so Back cannot return to it.
     */
    private void checkLogin() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(MainActivity.this, Login.class));
            finish();
        }
    }
}
