/*
 * Shows each request document from a Firestore query as a row with the amount, PayPal address,
 * date/time and a colored status button. Tapping the button opens DialogRequest with the request's
 * fields and its Firestore document key. The FirebaseUI base adapter keeps the snapshot list in
 * step with the query while it is listening. onCreateViewHolder inflates a row, RequestHolder
 * finds its views once, and onBindViewHolder fills them and styles the status through setStatus.
 * The context passed in must be a FragmentActivity, because the click handler casts it to get the
 * fragment manager.
 */
package com.mirovia.cashrewards.Admin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.Dialogs.DialogRequest;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.Request;

public class DashboardRequestsAdapter extends FirestoreRecyclerAdapter<Request, DashboardRequestsAdapter.RequestHolder> {

    /**
     * Used both for color resources in setStatus and as the FragmentActivity whose fragment
     * manager shows the dialog.
     */
    Context context;

    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;


    public DashboardRequestsAdapter(@NonNull FirestoreRecyclerOptions<Request> options, Context context) {
        super(options);
        this.context = context;
    }

    @Override
    public RequestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        db = FirebaseFirestore.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();

        // Inflating with the parent but without attaching lets the row take the parent's layout
        // params, while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_request_item, parent, false);
        return new RequestHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RequestHolder holder, int position, @NonNull Request model) {
        // The amount is only prefixed, not formatted: an amount of 25 shows as "$25".
        String amount = "$" + model.getAmount();
        String email = model.getPaypal();
        String dateTime = model.getDateTime();

        holder.amount.setText(amount);
        holder.email.setText(email);
        holder.dateTime.setText(dateTime);

        // A missing status skips setStatus, so the bar and button are left as they already are.
        if (model.getStatus() != null) {
            setStatus(holder, model.getStatus());
        }


        // A new listener replaces the old one on every bind, so it always refers to the model
        // bound last to this holder.
        holder.btnstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rows above may have come or gone since this row was bound
                int current = holder.getAdapterPosition();
                // NO_POSITION means the row is no longer part of the adapter's data, so no dialog
                // is opened.
                if (current == RecyclerView.NO_POSITION) return;
                DialogRequest dialogFragment = new DialogRequest();
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

                // The keys here are what DialogRequest reads; "id" carries the model's own id
                // field, which differs from the document key added below.
                Bundle bundle = new Bundle();
                bundle.putString("date", model.getDateTime());
                bundle.putString("paypal", model.getPaypal());
                bundle.putString("status", model.getStatus());
                bundle.putString("id", model.getId());
                bundle.putInt("amount", model.getAmount());

                // The document key goes under "requestId"; it is looked up from the snapshot list
                // at the row's current position.
                String documentId = getSnapshots().getSnapshot(current).getId();
                bundle.putString("requestId", documentId);

                dialogFragment.setArguments(bundle);


                // The dialog is shown under the tag "dialog" in the activity's fragment manager.
                dialogFragment.show(fragmentManager, "dialog");
            }
        });
    }

    /**
     * Only "Sent", "Pending" and "Denied" are matched, case-sensitively. For each one, the side
     * bar and the button background take that status's color, and the button shows the status
     * word in white.
     */
    private void setStatus(RequestHolder holder, String status) {
        Button btnstatus = holder.btnstatus;
        View statusBar = holder.statusBar;
        switch (status) {
            case "Sent":
                // Each branch uses the same color for the bar and the button, so a row reads as
                // one status color.
                statusBar.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_sent)));
                btnstatus.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_sent)));
                btnstatus.setTextColor(Color.WHITE);

                btnstatus.setText(status);
                break;
            case "Pending":
                statusBar.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_pending)));
                btnstatus.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_pending)));
                btnstatus.setTextColor(Color.WHITE);

                btnstatus.setText(status);
                break;
            case "Denied":
                statusBar.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_denied)));
                btnstatus.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_denied)));
                btnstatus.setTextColor(Color.WHITE);

                btnstatus.setText(status);
                break;
        }

    }


    /**
     * Holds the row's views, found by id once per inflated row so that binding only sets text and
     * colors.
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
