/*
 * Shared base for the Robolectric tests: each test class extends it and uses its FirebaseAuth and
 * Firestore instances. Before every test it starts the backend server, gives every media source a
 * 100 ms duration with no preparation delay, zeroes the static Points counter and signs out. Work
 * the app posts to the main looper runs only when a test calls idle or waitFor, so tests poll with
 * waitFor after any step that waits on the network or database. register creates a user through
 * the real Login screen. The other helpers read Firestore documents through getResult, read toasts
 * and started intents, and lay out lists so their rows exist.
 */
package com.mirovia.cashrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.mirovia.cashrewards.Activities.Login;
import com.mirovia.cashrewards.Utils.Points;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The phone for every test: the backend stand-in running, a fresh app process, nobody signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final FirebaseAuth auth = FirebaseAuth.getInstance();
    protected final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void startPhone() throws Exception {
        // start is also called while the server already runs: RewardsTest uses its return value as
        // a lock and to read tokens, and OffersTest calls it again after stopping the server.
        BackendServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Points.points is static, so it would keep its value from the previous test in the same
        // JVM. Tests that expect 0 depend on this reset.
        Points.points = 0;
        // Every test begins signed out; LaunchAndLoginTest relies on this when it expects Loading
        // to open Login.
        auth.signOut();
        // Runs any main-thread callbacks queued by the sign-out before the test body starts.
        idle();
    }

    /**
     * Runs every task currently queued on the paused main looper, including ones posted while it
     * runs.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's network and database answers arrive. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Gives a 15-second budget. fail throws an AssertionError, which is what ends the loop on
        // timeout.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The short sleep lets background threads deliver network answers and post them to
                // the looper before the next idle pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers a new user through the Login screen and returns the uid. */
    protected String register() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A random 8-character prefix taken from a UUID makes each registration use a fresh email.
        // LaunchAndLoginTest later signs in again with the password "secret1".
        type(login, R.id.Login_email, "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example");
        type(login, R.id.Login_password, "secret1");
        login.findViewById(R.id.Login_register).performClick();
        // A uid alone isn't enough here: callers read the user document straight after, so the
        // wait also requires that document's id field.
        waitFor("the new user's document", () -> auth.getUid() != null && user(auth.getUid()).get("id") != null);
        return auth.getUid();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected DocumentSnapshot user(String uid) {
        return db.collection("users").document(uid).get().getResult();
    }

    protected void setPoints(String uid, long points) {
        // The returned task is not awaited; callers that depend on the new value check it through
        // later waits.
        db.collection("users").document(uid).update("ttlPoints", points);
    }

    protected long points(String uid) {
        // The cast to long unboxes a Long. A missing ttlPoints field yields null and throws a
        // NullPointerException here.
        return (long) user(uid).get("ttlPoints");
    }

    protected List<DocumentSnapshot> rewardsOf(String uid) {
        // Rewards point to their owner through the "id" field, not through the document id.
        QuerySnapshot result = db.collection("rewards").whereEqualTo("id", uid).get().getResult();
        return result.getDocuments();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Class<?> nextStarted(Activity activity) {
        // Robolectric removes the intent it returns, so each call sees the next start. Checking
        // one start twice fails the assertNotNull.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void assertStarted(Activity activity, Class<?> screen) {
        assertEquals(screen, nextStarted(activity));
    }

    /** Lays a list out on a phone-sized screen and returns the row at that position. */
    protected static View row(RecyclerView list, int position) {
        // Measures and lays the list out at an exact 1080×1920 so RecyclerView creates
        // ViewHolders. findViewHolderForAdapterPosition returns null for a position that isn't
        // laid out, which the assertNotNull reports.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }
}
