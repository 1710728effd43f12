/*
 * Shows the signed-in user's account screen: profile values from their Firestore "users" document,
 * a live list of their "requests" documents, referral sharing and copying, and entry of another
 * user's referral code. Confirming a code starts a chain of async callbacks: checkReferral checks
 * the code exists, updtateUser stores it as invitedBy, savePoints writes a reward,
 * addPointsToAccount credits the user, then sendReward, createRewardFor and addPointsToUser credit
 * the code's owner. The static Points.points carries the bonus through that chain and is reset to
 * 0 only at its successful end. The progress bar stays visible from the first step until a step
 * fails or the chain ends, and that visibility blocks repeat confirms. An auth listener and
 * onStart send signed-out users to Login, and each onResume checks for an immediate Play update.
 */
package com.mirovia.cashrewards.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.mirovia.cashrewards.Adapters.AccountRequestsAdapter;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.Utils.Points;
import com.mirovia.cashrewards.models.Request;
import com.mirovia.cashrewards.models.Reward;
import com.mirovia.cashrewards.models.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Handles clicks for all four buttons in its own onClick; the fields hold views plus the state
 * that the async callbacks share.
 */
public class Account extends AppCompatActivity implements View.OnClickListener {

    FirebaseAuth firebaseAuth;
    FirebaseAuth.AuthStateListener authStateListener;
    FirebaseFirestore db;
    TextView txtEmail,txtPoints,txtReferrals,txtCodeRef;
    EditText txtInvitation;
    Button btnBack,btnConfirm,btnCopyReferral,btnReffer;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Null until getUserData's first successful read; the share, confirm and copy actions all
     * check it and do nothing while it is null.
     */
    User user;
    /**
     * Filled by getDateTime and read right after it by createReward or createRewardFor.
     */
    String dateTime;
    Calendar calendar;
    /**
     * Rebuilt by createReward and then by createRewardFor before each write to "rewards"; the
     * chain runs them one after another, so the second overwrites the first only after it has been
     * saved.
     */
    Reward reward;
    AccountRequestsAdapter adapter;
    /**
     * Built by LoadRequests and needed by the adapter constructor in setupRecycler.
     */
    FirestoreRecyclerOptions<Request> options;
    AppUpdateManager appUpdateManager;
    IronSourceBannerLayout banner;
    AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_account);

        firebaseAuth=FirebaseAuth.getInstance();
        db=FirebaseFirestore.getInstance();
        // The listener is kept in a field so onDestroy can unregister it; Firebase also calls it
        // once on registration, so a signed-out user is redirected at once.
        firebaseAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                checkLogin();
            }
        });

        txtEmail=findViewById(R.id.Account_email);
        txtPoints=findViewById(R.id.Account_Points);
        txtReferrals=findViewById(R.id.Account_referrals);
        txtCodeRef=findViewById(R.id.Account_refCode);

        txtInvitation=findViewById(R.id.Account_invite);
        btnBack=findViewById(R.id.Account_back);
        btnConfirm=findViewById(R.id.Account_confirm);
        btnCopyReferral=findViewById(R.id.Account_copy);
        btnReffer=findViewById(R.id.Account_btnreffer);
        progressBar=findViewById(R.id.Account_progress);
        btnConfirm.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnCopyReferral.setOnClickListener(this);
        btnReffer.setOnClickListener(this);

        // Async read: user stays null, and the buttons inert, until it completes.
        getUserData();

        // Must run in onCreate because onStart calls adapter.startListening with no null check.
        setupRecycler();

    }

    private void setupRecycler(){
        // Builds options first, since the adapter takes them at construction.
        LoadRequests();
        adapter=new AccountRequestsAdapter(options,Account.this);
        recyclerView=findViewById(R.id.Account_recyclerView);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void LoadRequests(){
        // Matches request documents whose "id" field equals the current uid, not the document id.
        Query query=db.collection("requests").whereEqualTo("id",firebaseAuth.getUid());
        options=new FirestoreRecyclerOptions.Builder<Request>().setQuery(query,Request.class).build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Account_back:
                finish();
                break;

            case R.id.Account_btnreffer:
                if (user != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The shared text carries the store listing for this package name and the
                    // user's own referral code.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Cashrewards | Easy Cash Rewards - Make Money Every Day" + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n\nEarn 25 Coins by using this Code : " + user.getReferralCode());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Invite via :"));
                }
                break;

            case R.id.Account_confirm:
                // a tap while the progress bar shows would confirm the code a second time
                if(user!=null && progressBar.getVisibility()!=View.VISIBLE){

                    // Checks in order: code entered, not the user's own code, and no code
                    // confirmed yet; for example, typing one's own code makes compareTo return 0
                    // and shows the self-referral toast.
                    if(!TextUtils.isEmpty(txtInvitation.getText().toString())){

                        if(txtInvitation.getText().toString().compareTo(user.getReferralCode())!=0){

                            // An empty invitedBy means no referral has been confirmed for this
                            // account.
                            if(user.getInvitedBy().compareTo("")==0){
                                progressBar.setVisibility(View.VISIBLE);
                                checkReferral();
                            } else Toast.makeText(this, "referral code already confirmed !", Toast.LENGTH_SHORT).show();

                        } else Toast.makeText(this, "you can't refer yourself !", Toast.LENGTH_SHORT).show();

                    } else Toast.makeText(this, "Enter referral code ..", Toast.LENGTH_SHORT).show();

                }
                break;

            case R.id.Account_copy:
                if(user!=null){
                    // Gets a handle to the clipboard service.
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    // Creates a new text clip to put on the clipboard
                    ClipData clip = ClipData.newPlainText("code copied !",user.getReferralCode());

                    // Set the clipboard's primary clip.
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, "code copied !", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    private void checkReferral(){

        // Any user document with this referralCode makes the code valid; which user it is gets
        // looked up again in sendReward.
        db.collection("users").whereEqualTo("referralCode",txtInvitation.getText().toString()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if(task.isSuccessful()){

                            if(task.getResult().getDocuments().size()!=0) updtateUser();
                            else {
                                Toast.makeText(Account.this, "wrong referral code !", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(Account.this, ""+task.getException(), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });

    }

    private void updtateUser(){

        // Assumes a signed-in user; getCurrentUser() is dereferenced without a check.
        db.collection("users").document(firebaseAuth.getCurrentUser().getUid())
                .update("invitedBy",txtInvitation.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if(task.isSuccessful()){

                            // Static bonus read by createReward, addPointsToAccount, sendReward
                            // and createRewardFor; it stays 25 until addPointsToUser succeeds and
                            // resets it.
                            Points.points=25;
                            savePoints();

                        } else {
                            Toast.makeText(Account.this, ""+task.getException(), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });

    }

    private void sendReward(){

        // Repeats the lookup from checkReferral and uses the first matching document as the
        // referrer.
        db.collection("users").whereEqualTo("referralCode",txtInvitation.getText().toString()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if(task.isSuccessful()){

                            // Takes the referrer's "id" field and computes their new total
                            // client-side, e.g. ttlPoints 100 plus the bonus 25 gives 125.
                            String id=task.getResult().getDocuments().get(0).get("id").toString();
                            int points=Integer.parseInt(task.getResult().getDocuments().get(0)
                                    .get("ttlPoints").toString())+Points.points;

                            // The total is passed along and later written as an absolute value,
                            // unlike the increment used for the current user.
                            createRewardFor(id,points);

                        } else {
                            Toast.makeText(Account.this, ""+task.getException(), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startListening here pairs with stopListening in onStop, so the requests list updates
        // only while the screen is visible.
        checkLogin();
        adapter.startListening();
        // Offline users get a non-cancelable dialog whose only button closes this screen.
        if(!isNetworkAvailable(this)){
            showConDialog();
        }
    }

    private void showConDialog(){

        new AlertDialog.Builder(this)
                .setTitle("Hi !")
                .setMessage("Enable internet to continue !")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })

                .create()
                .show();
    }

    public  boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void checkLogin(){
        // Called both from the auth listener and from onStart; it finishes this screen after
        // opening Login.
        if(FirebaseAuth.getInstance().getCurrentUser()==null){
            startActivity(new Intent(Account.this,Login.class));
            finish();
        }
    }

    /**
     * Runs in onCreate and again after points are added, so the shown total reflects the server
     * value.
     */
    private void getUserData(){

        if(firebaseAuth.getCurrentUser()!=null){
            db.collection("users").document(firebaseAuth.getCurrentUser().getUid()).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                            if(task.isSuccessful()){

                                // toObject returns null for a missing document, leaving the fields
                                // untouched.
                                user=task.getResult().toObject(User.class);

                                if(user!=null){
                                    txtEmail.setText(user.getEmail());
                                    txtPoints.setText(String.valueOf(user.getTtlPoints()));
                                    txtCodeRef.setText(user.getReferralCode());
                                    // Needs user's referral code, so it runs only after user is
                                    // set.
                                    getReferrals();
                                }

                            } else Toast.makeText(Account.this, ""+task.getException(), Toast.LENGTH_SHORT).show();

                        }
                    });
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    private void getReferrals(){
        if(user!=null){
            // Counts users whose invitedBy equals this user's code; there is no failure listener,
            // so on error the count text keeps its earlier value.
            db.collection("users").whereEqualTo("invitedBy",user.getReferralCode()).get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            int refs=queryDocumentSnapshots.getDocuments().size();
                            txtReferrals.setText(""+refs);
                        }
                    });
        }
    }

    private void savePoints(){

        // Prepares the reward for the current user before it is written.
        createReward();

        // The reward document is written first, and points are added only if that write succeeds.
        db.collection("rewards").add(reward)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {

                        if(task.isSuccessful()){

                            addPointsToAccount();

                        } else {
                            Toast.makeText(Account.this, ""+task.getException(), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });

    }

    private void createReward(){
        reward=new Reward();
        // The reward's id is the current user's uid and its amount is Points.points.
        reward.setId(firebaseAuth.getUid());
        reward.setPoints(Points.points);
        reward.setDescription("referral reward");
        getDateTime();
        reward.setStartDateTime(dateTime);
    }

    private void addPointsToAccount(){

        // FieldValue.increment adds on the server, so with ttlPoints at 40 and a bonus of 25 the
        // stored value becomes 65 regardless of what this screen last read.
        db.collection("users").document(firebaseAuth.getUid()).update("ttlPoints",FieldValue.increment(Points.points))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                       // On success: reload the profile, play the sound, animate the total, then
                       // start crediting the referrer while the progress bar stays visible.
                       getUserData();
                       startSound();
                       startPointAnim();
                       sendReward();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(Account.this, ""+e, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    private void startSound(){
        // Each call makes its own player, which releases itself when playback ends.
        MediaPlayer mediaPlayer=MediaPlayer.create(this,R.raw.cha_ching);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    private void startPointAnim(){

        Animation animation= AnimationUtils.loadAnimation(this,R.anim.points_anim);
        txtPoints.setAnimation(animation);

    }

    private void getDateTime(){
        calendar=Calendar.getInstance();
        // Day/month/year followed by 24-hour hours and minutes, in the device's default time zone.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm");
        dateTime=simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Records and credits the referrer: id is their "id" field and pts is their precomputed new
     * total.
     */
    private void createRewardFor(String id,int pts){

        reward=new Reward();
        reward.setId(id);
        // The reward holds the bonus amount, while pts holds the referrer's whole new balance.
        reward.setPoints(Points.points);
        reward.setDescription("referral reward");
        getDateTime();
        reward.setStartDateTime(dateTime);

        db.collection("rewards").add(reward)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {

                        if(task.isSuccessful()){

                            addPointsToUser(id,pts);

                        } else {
                            Toast.makeText(Account.this, ""+task.getException(), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });

    }

    private void addPointsToUser(String id,int newAmount){

        // Overwrites ttlPoints with the total computed in sendReward, e.g. 125.
        db.collection("users").document(id).update("ttlPoints",newAmount)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if(task.isSuccessful()) {
                            // Ends the chain by clearing the shared bonus; on failure it keeps its
                            // value until the next confirm sets it again.
                            Points.points=0;
                            Toast.makeText(Account.this, "Points saved !", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(Account.this, ""+task.getException(), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                        // Runs on both outcomes, hiding the progress bar and so allowing confirm
                        // taps again.
                        progressBar.setVisibility(View.GONE);

                    }
                });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the update flow.
        resumeUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firebaseAuth.removeAuthStateListener(authStateListener);
    }

    private void resumeUpdate(){
        checkForUpdate();
    }

    private void checkForUpdate(){

        // A new manager is created on every check.
        appUpdateManager= AppUpdateManagerFactory.create(this);
        com.google.android.play.core.tasks.Task<AppUpdateInfo> infoTask = appUpdateManager.getAppUpdateInfo();

        infoTask.addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {

                // Starts the flow only when an update is available and the immediate type is
                // allowed; request code 1 is matched in onActivityResult.
                if(appUpdateInfo.updateAvailability()== UpdateAvailability.UPDATE_AVAILABLE &&
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){

                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,Account.this,1);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==1){

            // Any result other than RESULT_OK, such as the user cancelling, runs the check again,
            // so the immediate update prompt returns.
            if(resultCode!=RESULT_OK){
               checkForUpdate();
            }

        }

    }
}
