/*
 * Admin dialog that fills its views from the arguments Bundle (date, paypal, amount, status,
 * requestId) and writes a new status to that request's document. The three status buttons share
 * one listener, and the status written is the tapped button's own label, so changing a button's
 * text in the layout changes what is stored. On success it toasts and dismisses; on failure it
 * stays open and shows the error.
 */
package com.mirovia.cashrewards.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.R;

/** Shows one payout request and lets the admin set its status. */
public class DialogRequest extends DialogFragment {

    FirebaseFirestore db;
    TextView txtDate, txtPaypal, txtAmount, txtStatus;
    Button btnSent, btnDenied, btnPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_request, container, false);
        db = FirebaseFirestore.getInstance();
        // Arguments are required: every key below is read without a check, and amount must be
        // stored as an int, because getInt returns 0 for a missing or differently typed key.
        Bundle data = getArguments();

        txtDate = view.findViewById(R.id.Request_date);
        txtPaypal = view.findViewById(R.id.Request_paypal);
        txtAmount = view.findViewById(R.id.Request_amount);
        txtStatus = view.findViewById(R.id.Request_status);
        btnSent = view.findViewById(R.id.Request_sent);
        btnDenied = view.findViewById(R.id.Request_denied);
        btnPending = view.findViewById(R.id.Request_pending);

        txtDate.setText(data.getString("date"));
        txtPaypal.setText(data.getString("paypal"));
        // Shows a whole-dollar amount, e.g. 5 becomes "$5".
        txtAmount.setText("$" + data.getInt("amount"));
        txtStatus.setText(data.getString("status"));

        View.OnClickListener setStatus = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(data.getString("requestId"), ((Button) v).getText().toString());
            }
        };
        btnSent.setOnClickListener(setStatus);
        btnDenied.setOnClickListener(setStatus);
        btnPending.setOnClickListener(setStatus);
        return view;
    }

    private void updateStatus(String requestId, String status) {
        // update changes only the status field and fails if the document does not exist, which
        // leaves the dialog open with the error toast.
        db.collection("requests").document(requestId).update("status", status)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getContext(), "Status updated !", Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else Toast.makeText(getContext(), "" + task.getException(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
