/*
 * Shows a list of offers of one type. onCreateView inflates the layout, starts a pulsing GIF in
 * the loading view, asks MainRepository to fetch offers for the current type, and then attaches a
 * new OfferwallsAdapter to a vertical RecyclerView. The type, context, loading view and adapter
 * are static fields. As a result, the most recent constructor call or view creation decides what
 * every getData call fetches, and which spinner and adapter other code reaches through the class.
 */
package com.mirovia.cashrewards.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.Activities.Login;
import com.mirovia.cashrewards.Adapters.OfferwallsAdapter;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.Repositories.MainRepository;

public class OffersFragment extends Fragment {
    FirebaseAuth firebaseAuth;
    FirebaseFirestore db;
    RecyclerView recyclerView;
    static Context context;
    /**
     * Defaults to offerwall; the two-argument constructor overwrites this shared static for every
     * instance.
     */
    public static String type = "offerwall";
    /**
     * Reassigned on every onCreateView, so the field always refers to the spinner of the most
     * recently created view.
     */
    public static ImageView loading;
    public static OfferwallsAdapter adapter;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment. It
     * leaves the static type and context untouched.
     */
    public OffersFragment(){ }
    /**
     * Assigning the static fields through this means the values outlive this instance and apply to
     * getData wherever it is called from.
     */
    public OffersFragment(Context context, String type)
    {
        this.type = type;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container,false);
        firebaseAuth = FirebaseAuth.getInstance(); db = FirebaseFirestore.getInstance();
        loading = view.findViewById(R.id.Offers_Fragment_loading);
        Glide.with(this).asGif().load(R.drawable.pulse_loading).into(loading);

        setupRecycler(view);

        return view;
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
        // Requests the data first, then replaces the static adapter with one bound to this view's
        // RecyclerView.
        getData();
        adapter = new OfferwallsAdapter(getContext());
        recyclerView = view.findViewById(R.id.Offers_Fragment_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }
    /**
     * Static, so it can run without a fragment instance. It uses whatever context and type were
     * last stored by a constructor, or the default type if no constructor has set one.
     */
    public static void getData(){
        new MainRepository(context).getoffers(type);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void checkLogin(){
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();

        // With no signed-in user, this opens Login on top of the current screen without finishing
        // it.
        if(user== null){
            startActivity(new Intent(getActivity(), Login.class));

        }
    }
}
