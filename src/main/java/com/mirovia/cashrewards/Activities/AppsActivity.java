/*
 * Fetches a list of app offers for the signed-in user from an HTTP backend through Retrofit and
 * shows them with AppsAdapter in a vertical RecyclerView. onCreate registers an auth listener that
 * sends signed-out users to Login, then sets up the back button and progress bar, attaches the
 * adapter, and starts the request. setupRecycler has to run before loadApps because the response
 * callback pushes the result into the adapter. The progress bar appears when the request starts
 * and is hidden when it either answers or fails.
 */
package com.mirovia.cashrewards.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.mirovia.cashrewards.Adapters.AppsAdapter;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.Utils.Api;
import com.mirovia.cashrewards.models.AppCampain;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppsActivity extends AppCompatActivity {

    FirebaseAuth firebaseAuth;
    /**
     * Kept so onDestroy can remove the listener registered in onCreate.
     */
    FirebaseAuth.AuthStateListener authStateListener;
    Button btnBack;
    ProgressBar progressBar;
    RecyclerView recycler;
    AppsAdapter adapter;
    /**
     * Created on the first response and then reused; each response replaces its contents.
     */
    List<AppCampain> listApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        firebaseAuth=FirebaseAuth.getInstance();
        firebaseAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                checkLogin();
            }
        });
        initViews();
        setupRecycler();
        loadApps();
    }

    private void initViews(){
        btnBack=findViewById(R.id.AppsActivity_back);
        progressBar=findViewById(R.id.AppsActivity_progress);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupRecycler() {
        // The adapter starts empty and is filled only through refreshList.
        adapter = new AppsAdapter(this);
        recycler = findViewById(R.id.AppsActivity_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recycler.setAdapter(adapter);
    }

    /**
     * Shows the progress bar before the request is built and queued.
     */
    private void loadApps(){
        progressBar.setVisibility(View.VISIBLE);
        // A new Retrofit client is built for each load; the Gson converter maps the JSON response
        // to List<AppCampain>.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://offers-backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);

        // With no signed-in user no request is made.
        if(firebaseAuth.getCurrentUser()!=null) {
            // The user's Firebase uid is the only argument to listApps.
            Call<List<AppCampain>> call = api.listApps(firebaseAuth.getCurrentUser().getUid());
            // enqueue runs the call asynchronously, and Retrofit on Android delivers both
            // callbacks on the main thread, so views can be touched directly.
            call.enqueue(new Callback<List<AppCampain>>() {
                @Override
                public void onResponse(Call<List<AppCampain>> call, Response<List<AppCampain>> response) {
                    // Clearing before adding means a refreshed response replaces the old offers
                    // rather than appending to them.
                    if (listApps == null) listApps = new ArrayList<>();
                    listApps.clear();
                    // error responses carry no body
                    if (response.body() != null) listApps.addAll(response.body());
                    progressBar.setVisibility(View.INVISIBLE);
                    // An error response or empty body still refreshes the adapter, now with an
                    // empty list.
                    adapter.refreshList(listApps);
                }

                @Override
                public void onFailure(Call<List<AppCampain>> call, Throwable t) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(AppsActivity.this, "Failed - please try again later .", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void checkLogin(){
        if(firebaseAuth.getCurrentUser()==null){
            startActivity(new Intent(AppsActivity.this,Login.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firebaseAuth.removeAuthStateListener(authStateListener);
    }

}
