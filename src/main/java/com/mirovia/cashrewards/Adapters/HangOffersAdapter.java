/*
 * Shows offerwall offers from a list that every instance shares through a static field; setList
 * fills that list and the constructor resets it. Each bound row loads the offer icon over https
 * and shows the title, description and a doubled reward. It also builds a tracking URL with the
 * user id and advertising id filled in. Tapping the row or the amount button opens that URL in an
 * external viewer.
 */
package com.mirovia.cashrewards.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.mirovia.cashrewards.Activities.MainActivity;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.HangOffer;

import java.util.ArrayList;
import java.util.List;

public class HangOffersAdapter extends RecyclerView.Adapter<HangOffersAdapter.OfferHolder> {

    private static final String TAG = "HangOffersAdapter";
    /**
     * Because the list is static, all adapters share it and creating a new adapter empties it.
     * setList must not be called before the first adapter exists, because only the constructor
     * creates the list.
     */
    static List<HangOffer> offers;
    private Context context;
    private FirebaseAuth firebaseAuth;
    private String advertisingId = "";
    private String userId = null;

    public HangOffersAdapter(Context context) {
        this.context = context;
        offers = new ArrayList<>();

    }

    @Override
    public OfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        firebaseAuth = FirebaseAuth.getInstance();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hangofferwall_recycler_item, parent, false);
        return new OfferHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferHolder holder, int position) {

        HangOffer offer = offers.get(position);
        // The http: to https: swap applies anywhere in the string, not just the scheme. Glide
        // caches both the source and the decoded images on disk.
        String url = offer.getIcon().replaceAll("\\/", "/").replaceAll("http:", "https:");
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img);
        holder.title.setText(offer.getTitle().trim());
        holder.description.setText(offer.getDescription().trim());
        // The displayed reward is twice the offer's amount, so an amount of 25 shows as 50.
        String amount = String.valueOf(offer.getAmount() * 2);
        holder.btnAmount.setText(amount);
        // Placeholders in the tracking template are swapped for the Firebase user id and the
        // advertising id read from MainActivity. Both must be non-null, since String.replace
        // throws on a null replacement.
        String tracking = offer.getTracking().replaceAll("\\/", "/").replace("REPLACE_WITH_UNIQUE_IDENTIFIER", firebaseAuth.getUid()).replace("INSERT_GOOGLE_AID_ON_ANDROID", MainActivity.advertisingId);
        Log.d(TAG, "tracking : " + tracking);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tracking));
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        holder.btnAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tracking));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public class OfferHolder extends RecyclerView.ViewHolder {


        TextView title;
        TextView description;
        ImageView img;
        ConstraintLayout layout;
        Button btnAmount;


        public OfferHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.HangOfferwall_item_title);
            description = itemView.findViewById(R.id.HangOfferwall_item_description);
            img = itemView.findViewById(R.id.HangOfferwall_item_icon);
            layout = itemView.findViewById(R.id.HangOfferwall_item_layout);
            btnAmount = itemView.findViewById(R.id.HangOfferwall_item_amount);


        }


    }

    /**
     * Replaces the shared contents but does not notify any adapter, so the caller must call
     * notifyDataSetChanged for the rows to update.
     */
    public static void setList(List<HangOffer> list) {
        offers.clear();
        offers.addAll(list);
    }

    private void getUserId() {


        if (firebaseAuth.getUid() != null) {
            userId = firebaseAuth.getUid();
        }

    }


}
