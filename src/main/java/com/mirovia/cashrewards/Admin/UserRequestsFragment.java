/*
 * Shows the payout requests whose "id" field matches AdminUserAccount.id, newest dateTime first,
 * through DashboardRequestsAdapter. onCreateView registers an auth listener and then builds the
 * query, options and adapter in that order. The adapter listens to Firestore between onStart and
 * onStop. Whenever no user is signed in, on start or on any auth state change, the Login activity
 * is launched. The auth listener is removed again in onDestroyView.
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
import com.mirovia.cashrewards.models.Request;

public class UserRequestsFragment extends Fragment {

    RecyclerView recyclerView;
    DashboardRequestsAdapter adapter;
    FirestoreRecyclerOptions<Request> options;

    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    /**
     * Stored so the same listener instance can be removed in onDestroyView.
     */
    FirebaseAuth.AuthStateListener authStateListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_requests,container,false);


        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        // Firebase calls the listener once on registration too, so login is checked as soon as the
        // view is created.
        firebaseAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                checkLogin();
            }
        });

        // Must follow the db assignment, since getData queries through it.
        setupRecycler(view);


        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration from onCreateView.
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
        // getData fills options, which the adapter constructor on the next line needs.
        getData();

        adapter = new DashboardRequestsAdapter(options, getContext());
        recyclerView = view.findViewById(R.id.RequestsFragment_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);



    }



    private void getData(){
        // Filtering on "id" while ordering by "dateTime" needs a Firestore composite index on
        // those fields; the filter value is read once, when the query is built.
        Query query = db.collection("requests")
                .whereEqualTo("id", AdminUserAccount.id)
                .orderBy("dateTime", Query.Direction.DESCENDING);


        options = new FirestoreRecyclerOptions.Builder<Request>()
                .setQuery(query, Request.class)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        checkLogin();
        // The adapter exists by now because onCreateView runs before onStart.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the snapshot listener while the fragment is stopped.
        adapter.stopListening();
    }

    private void checkLogin(){
        if(FirebaseAuth.getInstance().getCurrentUser() == null){
            // Only launches Login; the hosting activity keeps running underneath.
            Intent intent = new Intent(getContext(), Login.class);
            startActivity(intent);
        }
    }
}
