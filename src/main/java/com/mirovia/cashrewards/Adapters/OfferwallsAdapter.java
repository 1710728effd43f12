/*
 * Backs three RecyclerViews with one row layout and one binding path: onBindViewHolder takes the
 * row from getOffers() and the target screen from getScreen(), and the subclasses override only
 * those two. Each class keeps its rows in its own static list, replaced as a whole by that class's
 * static setList, so the data outlives adapter instances and is shared by all adapters of the same
 * class. setList does not notify any adapter itself.
 */
package com.mirovia.cashrewards.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirovia.cashrewards.Activities.AppsActivity;
import com.mirovia.cashrewards.Activities.HangOfferwall;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the offerwalls loaded by MainRepository; a row opens its offerwall screen. SurveysAdapter and
 * VideosAdapter list the other kinds of offers the same way, each from a list of its own.
 */
public class OfferwallsAdapter extends RecyclerView.Adapter<OfferwallsAdapter.OfferHolder> {

    /**
     * Static, so it is shared by all OfferwallsAdapter instances; each subclass hides it with a
     * field of the same name, which is why reads go through getOffers() rather than this field.
     */
    static List<Offer> offers = new ArrayList<>();
    Context context;

    public OfferwallsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears and then copies, so this list stays its own object and later changes to the caller's
     * list do not show up here; passing an empty list empties every view using it.
     */
    public static void setList(List<Offer> list) {
        offers.clear();
        offers.addAll(list);
    }

    List<Offer> getOffers() {
        return offers;
    }

    /**
     * An offer whose name is exactly "apps" opens AppsActivity; any other name, null included,
     * opens HangOfferwall, since the constant is on the left of equals.
     */
    Class<?> getScreen(Offer offer) {
        return "apps".equals(offer.getName()) ? AppsActivity.class : HangOfferwall.class;
    }

    @NonNull
    @Override
    public OfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item, parent, false);
        return new OfferHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferHolder holder, int position) {
        Offer offer = getOffers().get(position);
        holder.title.setText(offer.getTitle());
        holder.description.setText(offer.getDescription());
        Glide.with(context).load(offer.getIcon()).into(holder.icon);
        // The listener captures this row's offer, so it is set again on each bind to stay right
        // when the holder is recycled for another position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, getScreen(offer)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return getOffers().size();
    }

    public class OfferHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;
        ImageView icon;

        public OfferHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.Offer_item_title);
            description = itemView.findViewById(R.id.Offer_item_description);
            icon = itemView.findViewById(R.id.Offer_item_icon);
        }
    }
}
