/*
 * Shows each reward document from a Firestore query as a row with its description, start and end
 * date-time, and points. It follows the same pattern as the requests adapter: the FirebaseUI base
 * class tracks the query snapshots, onCreateViewHolder inflates a row, RewardHolder looks up its
 * views once, and onBindViewHolder copies the model's values into them. Rows are display only and
 * have no click handling.
 */
package com.mirovia.cashrewards.Admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.Reward;

public class DashboardRewardsAdapter extends FirestoreRecyclerAdapter<Reward, DashboardRewardsAdapter.RewardHolder> {

    Context context;

    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;


    public DashboardRewardsAdapter(@NonNull FirestoreRecyclerOptions<Reward> options, Context context) {
        super(options);
        this.context = context;
    }

    @Override
    public RewardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        db = FirebaseFirestore.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();

        // The row takes the parent's layout params but is not attached here; RecyclerView attaches
        // it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_reward_item, parent, false);
        return new RewardHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RewardHolder holder, int position, @NonNull Reward model) {
        holder.description.setText(model.getDescription());
        holder.start.setText(model.getStartDateTime());
        holder.end.setText(model.getEndDateTime());
        // Concatenating with an empty string turns the points value into text, so 150 shows as
        // "150".
        holder.points.setText(model.getPoints() + "");
    }


    /**
     * Caches the four text views of a reward row so binding does no view lookups.
     */
    public class RewardHolder extends RecyclerView.ViewHolder {

        TextView description;
        TextView start;
        TextView end;
        TextView points;


        public RewardHolder(@NonNull View itemView) {
            super(itemView);

            description = itemView.findViewById(R.id.Reward_Item_description);
            start = itemView.findViewById(R.id.Reward_Item_startDateTime);
            end = itemView.findViewById(R.id.Reward_Item_endDateTime);
            points = itemView.findViewById(R.id.Reward_Item_points);
        }
    }
}
