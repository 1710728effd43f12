/*
 * Lists app-install campaigns held in memory and lets the user earn a reward for installing one.
 * refreshList replaces the list and redraws it. Each bound row shows the title, description, icon
 * and reward amount, slides the card in, and wires two buttons. Install opens the store page when
 * the package named by the campaign's app id is missing. Claim works only when that package is
 * present: it sends the signed-in user's id, the campaign id and the amount to a remote endpoint
 * through Retrofit, and reports the reply in a toast.
 */
package com.mirovia.cashrewards.Adapters;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.Utils.Api;
import com.mirovia.cashrewards.models.AppCampain;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppsHolder> {

    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    Context context;
    /**
     * The adapter owns this list and changes it only through refreshList. getItemCount reads its
     * size.
     */
    List<AppCampain> listApps;

    int userPoints;

    public AppsAdapter(Context context) {
        this.context = context;
        listApps = new ArrayList<>();
    }

    @Override
    public AppsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.app_recycler_item, parent, false);
        // This is set on every holder creation. The claim click handler relies on it having run
        // before any row can be bound and clicked.
        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        return new AppsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppsHolder holder, int position) {




        if(listApps.size()!=0){
            AppCampain app = listApps.get(position);
            holder.title.setText(app.getTitle());
            holder.desc.setText(app.getDescription());
            // The button text is the raw amount followed by " Claim", so 50 gives "50 Claim".
            holder.btnClaim.setText(app.getAmount()+" Claim");
            Glide.with(context)
                    .load(app.getAppIcon())
                    .into(holder.icon);

            // The animation replays on every bind, so recycled rows animate again while scrolling.
            animateCard(holder.card);

            holder.btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check runs at click time, not bind time, so an app installed or removed
                    // after the row appeared is seen correctly.
                    if(!isAppInstalled(app.getAppId())){
                        installApp(app.getAppId());
                    }else{
                        Toast.makeText(context, "Application already installed !", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.btnClaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   if(isAppInstalled(app.getAppId())){
                       // Assumes a signed-in user, since getCurrentUser() is used directly to get
                       // the uid.
                       claimReward(firebaseAuth.getCurrentUser().getUid(),app.getId(),app.getAmount());
                    }else{
                        Toast.makeText(context, "Application is not installed !", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


    }

    private void claimReward(String uid,int id,int amount) {

        // A new Retrofit client is built for each claim. The scalars converter makes the reply a
        // plain String rather than parsed JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://rewards-api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);

        Call<String> call = api.addReward(uid,id,amount);

        // enqueue runs the request off the main thread and, on Android, delivers both callbacks on
        // the main thread, which is why they can show toasts directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // an error status comes without a body
                if(response.body()==null){
                    Toast.makeText(context, "Failed - please try again later .", Toast.LENGTH_SHORT).show();
                }else if(response.body().toString().trim().equals("OK")){
                    // This branch is reached when the trimmed body is exactly OK. For example,
                    // "OK\n" passes, but "ok" falls through to the next branch, where the body
                    // text itself becomes the toast.
                    Toast.makeText(context, "Coins claimed successfully !", Toast.LENGTH_SHORT).show();
                }else{
                    // Any other body is treated as a server message, logged and shown to the user
                    // as is.
                    Log.e("TAG", "onFailure: "+response.body().toString() );
                    Toast.makeText(context, ""+response.body().toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network errors, timeouts and conversion failures end up here rather than in
                // onResponse.
                Log.e("TAG", "onFailure: "+t.getMessage() );
                Toast.makeText(context, "Failed - please try again later .", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listApps.size();
    }


    /**
     * Holds the card and its views; the card is the target of animateCard.
     */
    public class AppsHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView desc;
        Button btnInstall;
        Button btnClaim;
        ImageView icon;
        MaterialCardView card;



        public AppsHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.app_item_title);
            desc = itemView.findViewById(R.id.app_item_desc);
            icon = itemView.findViewById(R.id.app_item_icon);
            btnInstall = itemView.findViewById(R.id.app_item_btnInstall);
            btnClaim = itemView.findViewById(R.id.app_item_btnClaim);
            card = itemView.findViewById(R.id.app_item_card);


        }


    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen. notifyDataSetChanged rebinds every visible row, which also restarts their
     * slide-in animation.
     */
    public void refreshList(List<AppCampain> list) {
        listApps.clear();
        listApps.addAll(list);
        notifyDataSetChanged();
    }

    private void animateCard(MaterialCardView card) {

        // Animates translationX from -30 to 0 pixels and alpha from 0.3 to 1 together, so each
        // card slides 30 px in from the left while fading in over 800 ms.
        ObjectAnimator slideIn = ObjectAnimator.ofPropertyValuesHolder(
                card,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -30f, 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.3f, 1.0f));
        slideIn.setDuration(800);
        slideIn.start();
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        // Scans the full list of installed applications on each call and compares package names
        // exactly. The result depends on which packages the platform lets this app see.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }

    private void installApp(String packageName) {
        try {
            // Tries the store app's market URI first. If no activity can handle it,
            // ActivityNotFoundException is caught and the same package is opened as a web page
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
