/*
 * Runs a screen where the signed-in user watches AppLovin rewarded videos and builds up points in
 * the shared Points.points counter before saving them. onCreate preloads an incentivized ad, and a
 * successful load marks the status "Ready" and enables the show button. After a verified view
 * closes, adHidden adds the reward, counts the view in vw and preloads the next ad; vw limits
 * showing to three videos. Finish calls savePoints, which writes a reward document to Firestore
 * and, only if that write succeeds, increments the user's ttlPoints and then zeroes the counter.
 * Back zeroes the counter without saving, and auth changes or a signed-out start send the user to
 * Login.
 */
package com.mirovia.cashrewards.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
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
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.Utils.Points;
import com.mirovia.cashrewards.Utils.PrefManager;
import com.mirovia.cashrewards.models.Reward;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * Implements the Google Mobile Ads rewarded-video listener, but only onRewarded among those
 * callbacks changes state; the AppLovin ad uses its own anonymous listeners.
 */
public class VideoAds extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener {
    PrefManager prefManager;

    int userPoints;
    Reward reward;

    private RewardedVideoAd mRewardedVideoAd;
    private AdView bottomAdView;

    /**
     * Restored from PrefManager in onCreate and incremented once per rewarded view; onClick allows
     * showing an ad only while it is below 3.
     */
    private int vw=0;//video watched count

    Button btnFinish,btnShowAd, btnBack;
    TextView txtStat, txtPoints;

    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    FirebaseAuth.AuthStateListener authStateListener;

    Calendar calendar;

    /**
     * startDateTime is captured when the screen is created and endDateTime when points are saved;
     * both go into the Reward record.
     */
    String startDateTime,endDateTime;

    AppUpdateManager appUpdateManager;
    private AppLovinIncentivizedInterstitial myIncent;

    /**
     * Set by userRewardVerified and read then zeroed in adHidden, so a reward is credited once; 0
     * means no verified reward, and nothing is added.
     */
    int Adreward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_ads);

        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // The listener is kept in a field so onDestroy can remove the same instance; any auth
        // change re-runs checkLogin.
        firebaseAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                checkLogin();
            }
        });

        prefManager = new PrefManager(this);
        vw = prefManager.getVW();

        btnFinish = findViewById(R.id.Video_btnFinish);
        btnShowAd = findViewById(R.id.Video_btnShowAd);
        btnBack = findViewById(R.id.Video_back);
        txtStat = findViewById(R.id.Video_txtStat);
        txtPoints = findViewById(R.id.Video_txtPoints);

        btnFinish.setOnClickListener(this);
        btnShowAd.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // The SDK is initialized before the banner loads and the incentivized interstitial is
        // created, since both use it.
        AppLovinSdk.initializeSdk(this);

        setupBottomBanner();

        myIncent = AppLovinIncentivizedInterstitial.create(this);
        // First preload: the show button becomes usable through adReceived; a failed load only
        // shows a toast and is not retried here.
        myIncent.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd appAlovinAd) {
                changeAdStat(1);
                btnShowAd.setEnabled(true);
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                Toast.makeText(VideoAds.this, "Rewarded video failed to load.", Toast.LENGTH_SHORT).show();
            }
        });

        getUserPoints();
        // Marks the session start that createReward later stores with the reward.
        startDateTime = Points.getStartDateTime();
    }

    private void setupBottomBanner()
    {
        AppLovinAdView adView = findViewById( R.id.Video_ad_view );
        // Load an ad
        adView.loadNextAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start as well as on auth changes, so a signed-out user never stays on
        // this screen.
        checkLogin();
        if(!isNetworkAvailable(this))
        {
            showConDialog();
        }
    }
    private void showConDialog() {
        // Not cancelable, so OK is the only way out, and it closes the activity because nothing
        // here works offline.
        new AlertDialog.Builder(this)
                .setTitle("Hi !")
                .setMessage("Enable internet to continue !")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).create().show();
    }

    public boolean isNetworkAvailable(Context cntx) {
        ConnectivityManager cm = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, so it is tested before
        // isConnected is called.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() ;
    }

    private void checkLogin() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null)
        {
            startActivity(new Intent(this, Login.class));
            // Finishing removes this screen from the back stack, so Back from Login does not
            // return here.
            finish();
        }
    }
    private void startSound()
    {
        // A new player is created on each call and releases itself in onCompletion, so overlapping
        // rewards do not share one player.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.cha_ching);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }
    private void startPointAnim()
    {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.points_anim);
        txtPoints.setAnimation(anim);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.Video_back:
                // Discards unsaved points by zeroing the shared counter, the same as the system
                // Back button.
                Points.points = 0;
                finish();
                break;
            case R.id.Video_btnFinish:
                // With points pending, savePoints handles navigation after a successful write;
                // with none, the user goes straight to MainActivity.
                if(Points.points != 0)
                {
                    savePoints();
                    // Stores vw minus the value now saved, for example saved 1 and vw 3 stores 2.
                    prefManager.setVW(vw - prefManager.getVW());
                }
                else
                {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            case R.id.Video_btnShowAd:
                // vw values 0, 1 and 2 allow another ad; from 3 on only the limit toast appears.
                if(vw<3)
                    setupAppLovinRewrdedAd();
                else
                    Toast.makeText(getApplicationContext(),
                            "Maximum watched videos reached for today. Try Offer Walls !",
                            Toast.LENGTH_LONG).show();
                break;
        }
    }
    private void setupAppLovinRewrdedAd() {
        // If the preload has not finished or has failed, nothing is shown and the user only gets a
        // toast.
        if ( myIncent.isAdReadyToDisplay() )
        {
            AppLovinAdDisplayListener myAdDisplayListener = new AppLovinAdDisplayListener()
            {
                @Override
                public void adDisplayed(final AppLovinAd appAlovinAd)
                {
                }
                @Override
                public void adHidden(final AppLovinAd appAlovinAd)
                {
                    // Once the ad closes, the status shows "Loading" and the button stays disabled
                    // until the next preload reaches adReceived.
                    changeAdStat(0);
                    btnShowAd.setEnabled(false);

                    // Adreward is nonzero only if userRewardVerified ran for this ad; for example,
                    // Adreward 5 and Points.points 10 give 15, and vw counts only such rewarded
                    // views.
                    if(Adreward != 0)
                    {
                        Points.points += Adreward;
                        Adreward = 0;
                        txtPoints.setText(String.valueOf(Points.points));
                        startPointAnim();
                        startSound();
                        vw++;
                    }
                    // Preloads the next ad right away so the button can be enabled again without
                    // leaving the screen.
                    myIncent.preload(new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(final AppLovinAd appAlovinAd) {
                            changeAdStat(1);
                            btnShowAd.setEnabled(true);
                        }

                        @Override
                        public void failedToReceiveAd(final int errorCode) {
                            Toast.makeText(VideoAds.this, "Rewarded video failed to load.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            AppLovinAdRewardListener myAdRewardListener = new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(final AppLovinAd appAlovinAd, final Map<String, String> response) {
                    // The "amount" string is parsed as a double and truncated, so "2.5" becomes 2
                    // points; it is credited only later in adHidden.
                    Adreward = (int) Double.parseDouble(response.get("amount"));
                }

                @Override
                public void userOverQuota(final AppLovinAd appAlovinAd, final Map<String, String> response) {
                    Toast.makeText(VideoAds.this, "Reward validation request exceeded quota.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void userRewardRejected(final AppLovinAd appAlovinAd, final Map<String, String> response) {
                    Toast.makeText(VideoAds.this, "Reward validation request was rejected.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void validationRequestFailed(final AppLovinAd appAlovinAd, final int responseCode) {
                }

                @Override
                public void userDeclinedToViewAd(final AppLovinAd appAlovinAd) {
                    Toast.makeText(VideoAds.this, "Declined To ViewAd !", Toast.LENGTH_SHORT).show();
                }
            };
            // Passes the reward and display listeners; the two null arguments supply no other
            // listeners.
            myIncent.show(VideoAds.this, myAdRewardListener, null, myAdDisplayListener, null);
        }
        else
        {
            // Rewarded video is not ready.
            Toast.makeText(VideoAds.this, "No ad is currently available.", Toast.LENGTH_SHORT).show();
        }
    }
    private void loadRewardedVideoAd() {

    }
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Credits the Google reward amount directly but, unlike the AppLovin path, does not
        // increment vw.
        Points.points += rewardItem.getAmount();
        txtPoints.setText(String.valueOf(Points.points));
        startPointAnim();
        startSound();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Checks for an app update every time the screen resumes, including after returning from
        // an update flow.
        resumeUpdate();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addAuthStateListener in onCreate so the listener does not outlive the
        // activity.
        firebaseAuth.removeAuthStateListener(authStateListener);
    }
    /**
     * 0 means loading: yellow text and a disabled button; any other value means ready: green text
     * and an enabled button.
     */
    private void changeAdStat(int i)
    {
        if(i == 0)
        {
            txtStat.setText("Loading ..");
            txtStat.setTextColor(getResources().getColor(R.color.color_yellow));
            btnShowAd.setEnabled(false);
        }
        else
        {
            txtStat.setText("Ready !");
            txtStat.setTextColor(getResources().getColor(R.color.color_light_green));
            btnShowAd.setEnabled(true);
        }
    }
    @Override
    public void onRewardedVideoAdLoaded() {
    }
    @Override
    public void onRewardedVideoAdOpened() {
    }
    @Override
    public void onRewardedVideoStarted() {
    }
    @Override
    public void onRewardedVideoAdClosed() {
    }
    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }
    @Override
    public void onRewardedVideoCompleted() {
    }
    @Override
    public void onBackPressed() {
        // Overrides the default back handling so unsaved points are dropped the same way as the
        // Back button.
        Points.points = 0;
        finish();
    }
    private void savePoints()
    {
        // The reward is built from the current Points.points before the write, so the stored
        // record and the later increment use the same amount.
        createReward();

                db.collection("rewards").add(reward).addOnCompleteListener(new OnCompleteListener<DocumentReference>()
                {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task)
                    {
                        // The account total is increased only after the reward document is
                        // written; on failure the exception text is shown and the points stay
                        // pending.
                        if(task.isSuccessful())
                           addPointsToAccount();
                        else
                           Toast.makeText(VideoAds.this, ""+task.getException(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private void addPointsToAccount()
    {
        // FieldValue.increment adds the amount on the server to whatever ttlPoints holds; the
        // counter is zeroed and the user sent home only when the update succeeds.
        db.collection("users").document(firebaseAuth.getUid()).update("ttlPoints", FieldValue.increment(Points.points))
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(VideoAds.this, "Points saved !", Toast.LENGTH_SHORT).show();
                    Points.points = 0;
                    startActivity(new Intent(VideoAds.this, MainActivity.class));
                    finish();
                }
            });
    }
    private void getUserPoints()
    {
        if (firebaseAuth.getCurrentUser() == null) return;
        db.collection("users").document(firebaseAuth.getUid())
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot)
            {
                // ttlPoints is read as an object, converted to a string and parsed, so it must
                // hold a whole number.
                userPoints = Integer.parseInt(documentSnapshot.get("ttlPoints").toString());
            }
        });
    }
    private void createReward()
    {
        reward = new Reward();
        // The record is keyed to the signed-in user's uid, not to a generated reward id.
        reward.setId(firebaseAuth.getUid());
        reward.setPoints(Points.points);
        reward.setDescription("Video Ads");
        getEndDateTime();
        reward.setStartDateTime(startDateTime);
        reward.setEndDateTime(endDateTime);
    }
    private  void getEndDateTime()
    {
        calendar = Calendar.getInstance();
        // Pattern gives day/month/year with 24-hour hours and minutes in the device's default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
         endDateTime = simpleDateFormat.format(calendar.getTime());
    }
    private void resumeUpdate() {
        checkForUpdate();
    }
    private void checkForUpdate()
    {
        // A fresh manager is created on each check, and onActivityResult re-runs this method.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo result) {
                        // Start an immediate update when one is available
                        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                // Request code 1 is what onActivityResult matches to recognise
                                // this update flow.
                                appUpdateManager.startUpdateFlowForResult(
                                        result,
                                        AppUpdateType.IMMEDIATE,
                                        VideoAds.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // If the user cancels or the update fails, the check runs again, which restarts the
            // immediate flow while an update is still available.
            if (resultCode != RESULT_OK) {
                checkForUpdate();
            }
        }
    }
    private void setupIronBanner() {
        FrameLayout containerView = findViewById(R.id.bannerContainer_Video);
        // Creates a standard-size IronSource banner and inserts it at index 0 of the container at
        // full width before loading it.
        IronSourceBannerLayout banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        containerView.addView(banner, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        IronSource.loadBanner(banner);
    }

    private void setIronSourceRewardListener()
    {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                // The callback may arrive off the UI thread, so views are changed inside
                // runOnUiThread; the passed flag is ignored and availability is queried again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(IronSource.isRewardedVideoAvailable())
                            changeAdStat(1);
                        else
                            changeAdStat(0);
                    }
                });
            }

            @Override
            public void onRewardedVideoAdStarted() {

            }

            @Override
            public void onRewardedVideoAdEnded() {

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Switches to the UI thread before updating the points text, animation and sound,
                // and counts the view toward the vw limit as the AppLovin path does.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // credit the placement's reward to the user
                        Points.points += placement.getRewardAmount();
                        txtPoints.setText(String.valueOf(Points.points));
                        startPointAnim();
                        startSound();
                        vw++;
                    }
                });
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

            }
        });
    }

}
