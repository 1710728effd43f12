/*
 * Shows a user's withdrawal requests in a list bound to a Firestore query.
 * FirestoreRecyclerAdapter supplies each Request from the snapshots of the query given in the
 * options. onBindViewHolder writes the request's amount, payout address and date/time into a
 * RequestHolder, and setStatus colours the row by status. Binding the row at position 0 also
 * triggers sortRequests, which works on a copy of the snapshots and only writes to the debug log.
 */
package com.mirovia.cashrewards.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountRequestsAdapter extends FirestoreRecyclerAdapter<Request, AccountRequestsAdapter.RequestHolder> {

    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    Context context;

    /**
     * The options carry the query and its lifecycle handling. The context is kept for resolving
     * colours in setStatus, so it must stay valid for as long as rows are bound.
     */
    public AccountRequestsAdapter(@NonNull FirestoreRecyclerOptions<Request> options, Context context) {
        super(options);
        this.context = context;
    }


    @Override
    public RequestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        db = FirebaseFirestore.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_request_item, parent, false);
        return new RequestHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RequestHolder holder, int position, @NonNull Request request) {
        // The amount is shown with a dollar prefix and no number formatting, so an amount of 5
        // becomes "$5".
        String amount = "$"+request.getAmount();
        String paypal = request.getPaypal();


        holder.amount.setText(amount);
        holder.email.setText(paypal);
        holder.dateTime.setText(request.getDateTime());
        // A null status skips styling, so the bar and button keep whatever the layout or an
        // earlier bind gave them.
        if(request.getStatus()!=null){
            setStatus(request.getStatus(),holder.btnstatus,holder.statusBar);
        }
        // This runs every time the first row is bound, including after scrolling back to the top
        // or after a data change.
        if (position == 0) {
            sortRequests();

        }



    }
    /**
     * Matches the exact, case-sensitive strings Pending, Denied and Sent. Each one paints the side
     * bar with a plain colour drawable, tints the button with the same colour and shows the status
     * word as the button text. Any other string changes nothing.
     */
    private void setStatus(String state, Button btnstatus, View statusBar) {
        switch (state){
            case "Pending":

                statusBar.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_pending)));
                btnstatus.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_pending)));
                btnstatus.setText(state);
                break;
            case "Denied":
                statusBar.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_denied)));
                btnstatus.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_denied)));

                btnstatus.setText(state);
                break;
            case "Sent":
                statusBar.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_sent)));
                btnstatus.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_sent)));


                btnstatus.setText(state);
                break;
        }
    }

    private void sortRequests() {
        // getSnapshots() is copied into a new list so that sorting does not reorder the adapter's
        // live data. The order comes from Request's own compareTo, and the sorted result is only
        // written to the debug log.
        List<Request> sortedItems = new ArrayList<>(getSnapshots());
        Collections.sort(sortedItems);
        for (Request item : sortedItems) {
            Log.d("", "sortRequests: " + item.getDateTime());
        }
    }

 /**
  * Looks up the five row views once per inflated layout, so binding does not repeat findViewById.
  */
 public class RequestHolder extends RecyclerView.ViewHolder {


        TextView amount;
        TextView email;
        TextView dateTime;
        Button btnstatus;
        View statusBar;




        public RequestHolder(@NonNull View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.Account_Item_amount);
            email = itemView.findViewById(R.id.Account_Item_email);
            dateTime = itemView.findViewById(R.id.Account_Item_dateTime);
            btnstatus = itemView.findViewById(R.id.Account_Item_status);
            statusBar = itemView.findViewById(R.id.Account_Item_bar);


        }


    }


}
