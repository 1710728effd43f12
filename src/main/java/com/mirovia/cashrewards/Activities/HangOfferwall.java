/*
 * Shows a list of offers fetched through MainRepository for the signed-in user in a RecyclerView
 * with pull-to-refresh. The refresh layout, adapter, user id and loading image are static, so the
 * static getData can run from the swipe listener and read state without an instance. getData asks
 * for offers only when both userId and MainActivity.advertisingId are set. onCreate sets userId
 * first, then initViews, then setupRecycler, because getData reads userId and uses refreshLayout.
 * Sign-in is checked by an auth listener and again in onStart.
 */
package com.mirovia.cashrewards.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.mirovia.cashrewards.Adapters.HangOffersAdapter;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.Repositories.MainRepository;

import ly.persona.sdk.Personaly;

public class HangOfferwall extends AppCompatActivity {

    private static final String TAG = "HangOfferwall";

    /**
     * Static so getData can clear the refresh indicator; the field is reassigned each time this
     * activity is created.
     */
    public static SwipeRefreshLayout refreshLayout;
    public static HangOffersAdapter adapter;
    RecyclerView recyclerView;
    FirebaseAuth firebaseAuth;
    FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Set in onCreate from the current uid and read by the static getData; it stays null when
     * signed out.
     */
    public static String userId;
    Button btnBack;
    TextView txtCoins;
    /**
     * This field is never assigned here; the coin text comes from MainActivity.userCoins instead.
     */
    String userCoins;
    public static ImageView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_offerwall);
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                checkLogin();
            }
        });
        // Must run before setupRecycler, whose call to getData reads userId.
        userId = getCurrentUserId();
        initViews();
        setupRecycler();
    }

    private void initViews() {
        btnBack = findViewById(R.id.HangOfferwall_back);
        txtCoins = findViewById(R.id.HangOfferwall_txtPoints);
        refreshLayout = findViewById(R.id.HangOfferwall_swipe);
        loading = findViewById(R.id.HangOfferwall_loading);

        // Plays the GIF loading image in the static ImageView.
        Glide.with(this).asGif().load(R.drawable.pulse_loading).into(loading);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // The coin total is copied from MainActivity's static value when one is set, and is not
        // refreshed here.
        if (MainActivity.userCoins != null) {
            txtCoins.setText(MainActivity.userCoins);
        }
        btnBack.setOnClickListener(view -> finish());
    }

    private void setupRecycler() {
        // Runs before the adapter and RecyclerView are created.
        getData();

        // The adapter and layout manager take the context returned by Personaly.getContext(), not
        // this activity.
        adapter = new HangOffersAdapter(Personaly.getContext());
        recyclerView = findViewById(R.id.HangOfferwall_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(Personaly.getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }

    public static void getData() {
        // A new repository is built for each fetch, from the application context.
        MainRepository repository = new MainRepository(Personaly.getContext().getApplicationContext());
        Log.d(TAG, "getData: " + userId + " : " + MainActivity.advertisingId);
        // Both ids are required; if either is null no request is made and only the refresh
        // indicator is cleared.
        if (userId != null && MainActivity.advertisingId != null) {
            // The fixed arguments are passed to the repository unchanged, together with the user
            // and advertising ids.
            repository.getHangOfferwallOffers("2701", userId,
                    MainActivity.advertisingId, "coins", 200, "json", "203.0.113.10", "android");
        }
        // Clears the swipe indicator as soon as getData returns.
        if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    private void checkLogin() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(HangOfferwall.this, Login.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firebaseAuth.removeAuthStateListener(authStateListener);
    }

    /**
     * Same as firebaseAuth.getUid(): the uid, or null when signed out.
     */
    private String getCurrentUserId() {
        if (firebaseAuth.getUid() != null) {
            return firebaseAuth.getUid();
        }
        return null;
    }
}
