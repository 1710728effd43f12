/*
 * Shows the rewards whose "id" field matches AdminUserAccount.id in a live list. onCreateView
 * registers an auth listener and builds the query, options and adapter in that order. onStart
 * checks login and starts the adapter listening, and onStop stops it. Whenever no user is signed
 * in, on start or on any auth state change, the Login activity is launched. The auth listener
 * added in onCreateView is removed in onDestroyView.
 */
package com.mirovia.cashrewards.Admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.mirovia.cashrewards.Activities.Login;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.Reward;

public class RewardFragment extends Fragment {

    RecyclerView recyclerView;
    DashboardRewardsAdapter adapter;
    FirestoreRecyclerOptions<Reward> options;

    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    /**
     * Kept in a field so the exact same instance can be removed in onDestroyView.
     */
    FirebaseAuth.AuthStateListener authStateListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reward,container,false);

        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        // The assignment inside the call stores the listener for later removal; Firebase also
        // calls it once right after it is registered.
        firebaseAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                checkLogin();

            }
        });

        // Runs after db is assigned, because getData builds its query from db.
        setupRecycler(view);


        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView so the listener does not outlive the view.
        firebaseAuth.removeAuthStateListener(authStateListener);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);


    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    private void setupRecycler(View view){
        // getData must run first, since it sets the options the adapter constructor reads.
        getData();

        adapter = new DashboardRewardsAdapter(options, getContext());
        recyclerView = view.findViewById(R.id.Reward_Fragment_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);



    }



    private void getData(){
        // AdminUserAccount.id is read once when the query is built, so a later change only takes
        // effect when the view is recreated.
        Query query = db.collection("rewards")
                .whereEqualTo("id", AdminUserAccount.id);


        options = new FirestoreRecyclerOptions.Builder<Reward>()
                .setQuery(query, Reward.class)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        checkLogin();
        // The adapter was created in onCreateView, which runs before onStart, so it is set by this
        // point.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the snapshot listener so no updates reach the list while the fragment is not
        // started.
        adapter.stopListening();
    }

    private void checkLogin(){
        // Only starts Login; the current activity is not finished and stays on the back stack.
        if(FirebaseAuth.getInstance().getCurrentUser() == null){
            Intent intent = new Intent(getContext(), Login.class);
            startActivity(intent);
        }
    }
}
