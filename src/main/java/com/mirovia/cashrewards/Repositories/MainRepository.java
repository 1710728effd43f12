/*
 * Loads offer lists and the user's pending reward transactions from a remote HTTP API through
 * Retrofit, registers a push token, and records earned points in Firestore. Each public method
 * starts an AsyncTask whose doInBackground builds a Retrofit client and enqueues the call, so the
 * work finishes later in callbacks that fill static adapter lists and toggle static fragment
 * spinners. The reward path runs GetRewards, which sums transactions into the shared
 * Points.points. When the sum is nonzero, savePoints writes a reward document, addPointsToAccount
 * increments the user's total, and each transaction is then confirmed. Firebase handles, context,
 * reward and dateTime live in static fields set by the constructor, so one MainRepository must be
 * built before any static helper runs.
 */
package com.mirovia.cashrewards.Repositories;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mirovia.cashrewards.Activities.HangOfferwall;
import com.mirovia.cashrewards.Adapters.HangOffersAdapter;
import com.mirovia.cashrewards.Adapters.OfferwallsAdapter;
import com.mirovia.cashrewards.Adapters.SurveysAdapter;
import com.mirovia.cashrewards.Adapters.VideosAdapter;
import com.mirovia.cashrewards.Utils.Api;
import com.mirovia.cashrewards.Utils.Points;
import com.mirovia.cashrewards.Utils.PrefManager;
import com.mirovia.cashrewards.fragments.OffersFragment;
import com.mirovia.cashrewards.fragments.SurveysFragment;
import com.mirovia.cashrewards.fragments.VideosFragment;
import com.mirovia.cashrewards.models.HangOffer;
import com.mirovia.cashrewards.models.Offer;
import com.mirovia.cashrewards.models.Reward;
import com.mirovia.cashrewards.models.RewardTrans;
import com.mirovia.cashrewards.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MainRepository extends Application {
    /**
     * Last type passed to getoffers. It is read by GetOffers.onPreExecute and onFailure through
     * the outer instance, because GetOffers is a non-static inner class.
     */
    String type = "";
    static FirebaseAuth firebaseAuth;
    static FirebaseFirestore db;
    static Reward reward;
    static Retrofit retrofit;
    static Context context;
    static User user;
    static Calendar calendar;
    static String dateTime;

    /**
     * The arguments go into static fields, so every instance shares them and the most recently
     * constructed one supplies the context that AddToken later uses to save the token.
     */
    public MainRepository(Context context) {
        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        MainRepository.context = context;
    }

    public void getRewards() {
        GetRewards getRewards = new GetRewards();
        getRewards.execute();
    }

    public void getoffers(String type) {
        // The field must be set before execute, because onPreExecute runs at once on the calling
        // thread and switches on it. A null type throws NullPointerException there. Values other
        // than "offerwall", "survey" and "video" show no spinner and update no list.
        this.type = type;
        GetOffers getOffers = new GetOffers();
        getOffers.execute(this.type);
    }

    public void addToken(String token) {
        AddToken addToken = new AddToken();
        addToken.execute(token);
    }

    // Only the first six values are sent to the offerwall API
    public void getHangOfferwallOffers(String pubId, String subId, String googleAid, String currency, int percent,
            String format, String ip, String platform) {
        GetHangOfferwallOffers getHangOfferwallOffers = new GetHangOfferwallOffers();
        // AsyncTask takes a single parameter type, so percent is turned into a String and arrives
        // as params[4].
        getHangOfferwallOffers.execute(pubId, subId, googleAid, currency, String.valueOf(percent), format, ip, platform);
    }

    /**
     * Non-static so that onPreExecute and onFailure can read the enclosing instance's type field.
     */
    private class GetOffers extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            switch (type) {
                case "offerwall":
                    if (OffersFragment.loading != null)
                        OffersFragment.loading.setVisibility(View.VISIBLE);
                    break;
                case "survey":
                    if (SurveysFragment.loading != null)
                        SurveysFragment.loading.setVisibility(View.VISIBLE);
                    break;
                case "video":
                    if (VideosFragment.loading != null)
                        VideosFragment.loading.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // enqueue is asynchronous, so doInBackground returns right after starting the request.
            // Retrofit on Android delivers the callbacks on the main thread, which lets them touch
            // views.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://rewards-api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            // Without a signed-in user no request is sent and the callbacks never run.
            if (firebaseAuth.getCurrentUser() != null) {
                Call<List<Offer>> call = api.listOffers(firebaseAuth.getCurrentUser().getUid(), params[0]);
                call.enqueue(new Callback<List<Offer>>() {
                    @Override
                    public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {
                        Log.e("Offers onResponse:", "" + response.body());
                        // Retrofit gives a null body for non-2xx responses and empty bodies, and
                        // in that case no list or spinner is changed.
                        if (response.body() != null) {
                            // Switches on params[0], the type captured when the task was executed.
                            switch (params[0]) {
                                case "offerwall":
                                    if (OffersFragment.loading != null)
                                        OffersFragment.loading.setVisibility(View.GONE);
                                    // setList is static, so the list is stored even when the
                                    // fragment is not created yet. notifyDataSetChanged is only
                                    // called when its adapter exists.
                                    OfferwallsAdapter.setList(response.body());
                                    if (OffersFragment.adapter != null)
                                        OffersFragment.adapter.notifyDataSetChanged();
                                    break;
                                case "survey":
                                    if (SurveysFragment.loading != null)
                                        SurveysFragment.loading.setVisibility(View.GONE);
                                    SurveysAdapter.setList(response.body());
                                    if (SurveysFragment.adapter != null)
                                        SurveysFragment.adapter.notifyDataSetChanged();
                                    break;
                                case "video":
                                    if (VideosFragment.loading != null)
                                        VideosFragment.loading.setVisibility(View.GONE);
                                    VideosAdapter.setList(response.body());
                                    if (VideosFragment.adapter != null)
                                        VideosFragment.adapter.notifyDataSetChanged();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Offer>> call, Throwable t) {
                        Log.e("onResponse:", "" + t.getMessage());

                        // A failed request keeps the existing list and only hides the spinner for
                        // the current type.
                        switch (type) {
                            case "offerwall":
                                if (OffersFragment.loading != null)
                                    OffersFragment.loading.setVisibility(View.GONE);
                                break;
                            case "survey":
                                if (SurveysFragment.loading != null)
                                    SurveysFragment.loading.setVisibility(View.GONE);
                                break;
                            case "video":
                                if (VideosFragment.loading != null)
                                    VideosFragment.loading.setVisibility(View.GONE);
                                break;
                        }


                    }
                });
            }
            return null;
        }
    }

    private class GetHangOfferwallOffers extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // HangOfferwall.loading and HangOfferwall.adapter are used here and in the callbacks
            // without null checks, so both must be set before this task runs.
            HangOfferwall.loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://offerwall.hangmyads.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            if (firebaseAuth.getCurrentUser() != null) {
                // The argument order is pubId, subId, googleAid, currency, percent and format,
                // matching the order used in getHangOfferwallOffers.
                Call<List<HangOffer>> call = api.listHangOfferwallOffers(params[0], params[1], params[2], params[3], params[4], params[5]);
                call.enqueue(new Callback<List<HangOffer>>() {
                    @Override
                    public void onResponse(Call<List<HangOffer>> call, Response<List<HangOffer>> response) {
                        Log.e("Hang onResponse:", "" + response.body());
                        // isSuccessful is true only for 2xx codes. Other codes leave the spinner
                        // visible and the list unchanged.
                        if (response.isSuccessful()) {
                            HangOfferwall.loading.setVisibility(View.GONE);
                            HangOffersAdapter.setList(response.body());
                            HangOfferwall.adapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onFailure(Call<List<HangOffer>> call, Throwable t) {
                        Log.e("Fail Hang onResponse:", "" + t.getMessage());
                        HangOfferwall.loading.setVisibility(View.GONE);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Static nested class, so it can only use the static fields, which the constructor must
     * already have set.
     */
    static class GetRewards extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user document loads in parallel with the network call, so the static user may
            // still be null or stale when rewards arrive.
            getUserPoints();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://rewards-api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            if (firebaseAuth.getCurrentUser() != null) {
                Call<List<RewardTrans>> call = api.listRewards(firebaseAuth.getCurrentUser().getUid());
                call.enqueue(new Callback<List<RewardTrans>>() {
                    @Override
                    public void onResponse(Call<List<RewardTrans>> call, Response<List<RewardTrans>> response) {
                        Log.e("onResponse:", "" + response.body());
                        if (response.body() != null) {
                            // After the loop this holds the campaign name of the last transaction
                            // only, and it becomes the description of the combined reward.
                            String description = "";
                            List<String> transIds = new ArrayList<>();
                            for (RewardTrans trans : response.body()) {
                                // Status 1 adds the reward and any other status subtracts it. For
                                // example, a 50-point transaction with status 1 and a 20-point one
                                // with status 2 change Points.points by +50 then -20, a net +30 on
                                // top of whatever it already held.
                                if (trans.getStatus() == 1) {
                                    Points.points += trans.getReward();
                                } else {
                                    Points.points -= trans.getReward();
                                }
                                description = trans.getCampaign_name();
                                transIds.add(trans.getTransId());
                            }
                            // each reward is confirmed once its points are saved; the backend returns the others again
                            if (Points.points != 0)
                                savePoints(description, transIds);
                            else
                                for (String transId : transIds) confirmReward(transId);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<RewardTrans>> call, Throwable t) {
                        Log.e("onResponse:", "" + t.getMessage());
                    }
                });
            }
            return null;
        }
    }

    static class AddToken extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // The scalars converter is used because the endpoint answers with a plain string
            // rather than JSON. The result is stored in the static retrofit field.
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://rewards-api.example/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            // FirebaseAuth.getUid returns null when nobody is signed in, and this call has no
            // signed-in check, unlike the others.
            Call<String> call = api.addToken(firebaseAuth.getUid(), params[0]);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.e("onResponse:", "" + response.body());
                    // Comparing from the literal side handles a null body. The token is saved
                    // locally only when the server returns exactly "ok".
                    if ("ok".equals(response.body())) {
                        // Uses the static context from the most recent constructor call.
                        PrefManager prefManager = new PrefManager(context);
                        prefManager.setToken(params[0]);

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("onResponse:", "" + t.getMessage());
                }
            });
            return null;
        }
    }

    /**
     * Tells the backend that one transaction, identified by params[0], has been handled.
     */
    static class ConfirmReward extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://rewards-api.example/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);
            Call<String> call = api.confirmReward(firebaseAuth.getUid(), params[0]);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.e("onResponseConfirm:", "" + response.body());
                    response.equals("ok");
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("onResponse:", "" + t.getMessage());
                }
            });
            return null;
        }
    }

    /**
     * Starts a separate task and request for each transaction id.
     */
    static void confirmReward(String transId) {
        ConfirmReward confirmReward = new ConfirmReward();
        confirmReward.execute(transId);
    }


    /**
     * Writes one combined reward document. Only when that write succeeds does the flow go on to
     * credit the account. On failure the summed points are dropped and no transaction is
     * confirmed.
     */
    static void savePoints(String description, List<String> transIds) {
        // Must run first, because add(reward) reads the static reward that createReward builds.
        createReward(description);
        db.collection("rewards").add(reward)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(Task<DocumentReference> task) {
                        if (task.isSuccessful()) {
                            addPointsToAccount(transIds);
                        } else {
                            Points.points = 0;
                        }
                    }
                });
    }


    /**
     * Adds the net points to the user's ttlPoints with a Firestore increment, which is applied on
     * the server side. With no signed-in user nothing is written and Points.points keeps its
     * value.
     */
    static void addPointsToAccount(List<String> transIds) {
        if (firebaseAuth.getCurrentUser() != null) {
            db.collection("users").document(firebaseAuth.getCurrentUser().getUid())
                    .update("ttlPoints", FieldValue.increment(Points.points)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Reset whether or not the update succeeded, so the next GetRewards
                            // run starts from zero. Confirmations are sent only after a successful
                            // update.
                            Points.points = 0;
                            if (task.isSuccessful())
                                for (String transId : transIds) confirmReward(transId);
                        }
                    });
        }
    }

    /**
     * The id set here is the user's uid, not the document id. Firestore's add assigns the document
     * id itself.
     */
    static void createReward(String description) {
        reward = new Reward();
        reward.setId(firebaseAuth.getUid());
        // A snapshot of the net sum, which can be negative when deductions outweigh credits.
        reward.setPoints(Points.points);
        reward.setDescription(description);
        getDateTime();
        reward.setStartDateTime(dateTime);
    }

    /**
     * Formats the current time as day/month/year hours:minutes on a 24-hour clock, in the device's
     * default time zone and locale. The result is stored in the static dateTime that createReward
     * reads.
     */
    static void getDateTime() {
        calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        dateTime = mdformat.format(calendar.getTime());
    }

    /**
     * Loads the signed-in user's document into the static user field. toObject returns null when
     * the document does not exist, and a failed read leaves the field unchanged.
     */
    static void getUserPoints() {
        if (firebaseAuth.getCurrentUser() != null) {
            DocumentReference userRef = db.collection("users").document(firebaseAuth.getCurrentUser().getUid());
            userRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    user = documentSnapshot.toObject(User.class);
                }
            });
        }
    }

}
