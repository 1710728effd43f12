/*
 * Payout dialog opened with amount and points arguments: it shows the offer, checks that a PayPal
 * e-mail was typed, then runs sendRequest and takePoints in that order. sendRequest adds a Pending
 * request to the requests collection; only when that succeeds does takePoints read the user's
 * ttlPoints and write it back minus points, then toast and dismiss. The confirm button is disabled
 * before the first write starts.
 */
package com.mirovia.cashrewards.Dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Asks for the PayPal e-mail, files a payout request and takes its points from the user. */
public class DialogWithdraw extends DialogFragment {

    FirebaseAuth firebaseAuth;
    FirebaseFirestore db;
    TextView txtAmount;
    EditText txtPaypal;
    Button btnConfirm;
    /**
     * amount is the dollar value shown and stored in the request; points is what gets subtracted
     * from the user's ttlPoints.
     */
    int amount, points;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_withdraw, container, false);
        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        amount = getArguments().getInt("amount");
        points = getArguments().getInt("points");

        txtAmount = view.findViewById(R.id.Withdraw_amount);
        txtPaypal = view.findViewById(R.id.Withdraw_paypal);
        btnConfirm = view.findViewById(R.id.Withdraw_confirm);
        // E.g. amount 5 and points 100 read "$5 for 100 coins".
        txtAmount.setText("$" + amount + " for " + points + " coins");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked after trimming; the text is not checked to be an
                // e-mail address.
                if (TextUtils.isEmpty(txtPaypal.getText().toString().trim())) {
                    Toast.makeText(getContext(), "Enter your PayPal e-mail !", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before the write so repeated taps cannot file more requests;
                    // nothing in this class enables it again.
                    btnConfirm.setEnabled(false);
                    sendRequest();
                }
            }
        });
        return view;
    }

    private void sendRequest() {
        // year first, so that requests sort by date as text
        String dateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
        // The request's id field holds the user's uid, not a document id; the document itself gets
        // an id generated by add.
        Request request = new Request(firebaseAuth.getUid(), txtPaypal.getText().toString().trim(), amount, dateTime, "Pending");
        db.collection("requests").add(request).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                // Points are taken only after the request is stored, so a failed add costs the
                // user nothing.
                if (task.isSuccessful()) takePoints();
                else Toast.makeText(getContext(), "" + task.getException(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void takePoints() {
        DocumentReference userRef = db.collection("users").document(firebaseAuth.getUid());
        userRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // Firestore returns whole numbers as Long, hence the cast; e.g. 150 ttlPoints
                // minus 100 points writes 50.
                long ttlPoints = (long) documentSnapshot.get("ttlPoints");
                // The write sets an absolute value computed from the read just above rather than
                // applying a change on the server.
                userRef.update("ttlPoints", ttlPoints - points).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(getContext(), "Request sent !", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });
            }
        });
    }
}
