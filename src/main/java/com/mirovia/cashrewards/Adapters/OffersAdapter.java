/*
 * Lists withdrawal offers from a Firestore query and opens a withdrawal dialog when the user has
 * enough points. Each time a holder is created, getUserPoints reads the signed-in user's ttlPoints
 * field asynchronously into userPoints. Each bound row shows the dollar amount and point cost. A
 * click compares userPoints with that cost before showing DialogWithdraw with the amount and
 * points as arguments.
 */
package com.mirovia.cashrewards.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.Dialogs.DialogWithdraw;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.WithdrawOffer;

public class OffersAdapter extends FirestoreRecyclerAdapter<WithdrawOffer, OffersAdapter.OfferHolder> {

    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    Context context;

    /**
     * Starts at 0 and is set only by the success callback in getUserPoints, so taps made before
     * the first fetch completes are judged against 0.
     */
    int userPoints;

    public OffersAdapter(@NonNull FirestoreRecyclerOptions<WithdrawOffer> options, Context context) {
        super(options);
        this.context = context;
    }


    @Override
    public OfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        db = FirebaseFirestore.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
        // The points are refetched for every new holder, so the value refreshes as rows are
        // inflated but not when rows are only rebound.
        getUserPoints();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wirthdraw_item, parent, false);
        return new OfferHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull OfferHolder holder, int position, @NonNull WithdrawOffer model) {


        String amount = "$" + model.getAmount();
        String points = "" + model.getPoints();


        holder.amount.setText(amount);
        holder.points.setText(points);

        holder.offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Equal counts qualify: with 1000 points, an offer costing 1000 opens the dialog,
                // while one costing 1001 shows the toast.
                if (userPoints >= model.getPoints()) {
                    DialogWithdraw withdraw = new DialogWithdraw();
                    // The cast requires the adapter's context to be a FragmentActivity; any other
                    // context throws ClassCastException on click.
                    FragmentManager fragmentManager =
                            ((FragmentActivity) context).getSupportFragmentManager();
                    // Passes the offer's amount and points to the dialog under the keys "amount"
                    // and "points".
                    Bundle data = new Bundle();
                    data.putInt("amount", model.getAmount());
                    data.putInt("points", model.getPoints());
                    withdraw.setArguments(data);
                    withdraw.setCancelable(true);
                    withdraw.show(fragmentManager, "withdraw");

                } else {
                    Toast.makeText(context, "You don't have enough points !", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    public class OfferHolder extends RecyclerView.ViewHolder {

        TextView amount;
        TextView points;
        CardView offer;

        public OfferHolder(@NonNull View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.WithdrawItem_amount);
            points = itemView.findViewById(R.id.WithdrawItem_points);
            offer = itemView.findViewById(R.id.WithdrawItem_offer);
        }


    }

    private void getUserPoints() {

        // Without a signed-in user no read is made, and userPoints keeps its last value.
        if (firebaseAuth.getCurrentUser() != null) {

            // Only success is handled; a failed read leaves userPoints unchanged.
            db.collection("users").document(firebaseAuth.getCurrentUser().getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    if (documentSnapshot.get("ttlPoints") != null) {
                        // Firestore returns whole numbers as Long, hence the cast. The String
                        // round trip into Integer.parseInt throws NumberFormatException for totals
                        // above Integer.MAX_VALUE, for example 3000000000.
                        long points = (long) documentSnapshot.get("ttlPoints");
                        userPoints = Integer.parseInt(String.valueOf(points));

                    }

                }
            });
        }

    }

}
