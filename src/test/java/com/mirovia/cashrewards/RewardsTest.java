/*
 * Tests of how pending rewards on the backend become points in the user's Firestore document. call
 * makes plain GET requests to the backend. claimApp records a pending app-install reward the way
 * AppsActivity does, and nothingPending checks that the backend's pending list is empty. The tests
 * then open MainActivity or deliver a push message to FirebaseMessageHandler, which credits the
 * pending rewards. They check ttlPoints, the rewards collection, the static Points counter and the
 * pending list, and that a new messaging token is stored locally and on the backend.
 */
package com.mirovia.cashrewards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.RemoteMessage;
import com.mirovia.cashrewards.Activities.Loading;
import com.mirovia.cashrewards.Activities.MainActivity;
import com.mirovia.cashrewards.Services.FirebaseMessageHandler;
import com.mirovia.cashrewards.Utils.Points;
import com.mirovia.cashrewards.Utils.PrefManager;
import com.mirovia.cashrewards.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer;

public class RewardsTest extends AppTest {

    /**
     * Reads the whole response body as a UTF-8 string; try-with-resources closes the stream.
     */
    private static String call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The user's claim of an app install, as AppsActivity makes it: a pending reward on the backend. */
    private static void claimApp(String uid, int campaign) throws Exception {
        // The backend answers "OK" when it records the pending reward. The campaign number is
        // passed as transId.
        assertEquals("OK", call("https://rewards-api.example/api/addreward/appsinstall.php?subId=" + uid + "&transId=" + campaign + "&reward=0"));
    }

    private static boolean nothingPending(String uid) {
        try {
            // An answer of "[]", an empty JSON array, means nothing is pending. Exceptions become
            // an AssertionError because waitFor's BooleanSupplier can't throw checked exceptions.
            return call("https://rewards-api.example/api/getrewards.php?id=" + uid).equals("[]");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeCreditsPendingRewardsOnce() throws Exception {
        String uid = register();
        claimApp(uid, 1);
        claimApp(uid, 2);
        // Home's requests are held up while the points change to 40. The credit must therefore add
        // to the stored value at save time, not to a value read earlier.
        synchronized (BackendServer.start()) { // the backend answers once this block ends
            Robolectric.buildActivity(MainActivity.class).setup();
            setPoints(uid, 40); // credited elsewhere meanwhile
        }
        // Campaigns 1 and 2 are worth 80 together, so 40 + 80 = 120. Points.points must be back at
        // 0 once the credit is saved.
        waitFor("the credit", () -> points(uid) == 120 && Points.points == 0);
        List<DocumentSnapshot> rewards = rewardsOf(uid);
        assertEquals(1, rewards.size());
        // Both pending rewards end up as a single reward document of 80 points.
        assertEquals(80L, rewards.get(0).get("points"));
        assertEquals("Pocket Notes", rewards.get(0).get("description"));
        waitFor("the confirmations", () -> nothingPending(uid));

        // A second home visit after the backend reports nothing pending. The sleep and idle give
        // any late request time to land; points stay at 120 and there is still one reward, so
        // nothing is credited twice.
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(1000);
        idle();
        assertEquals(120, points(uid));
        assertEquals(1, rewardsOf(uid).size());
    }

    @Test
    public void rewardsStayPendingUntilTheirPointsAreSaved() throws Exception {
        // signed up, but the user document is not written yet: the points can't be saved
        auth.createUserWithEmailAndPassword("u" + UUID.randomUUID() + "@mail.example", "secret1");
        String uid = auth.getUid();
        claimApp(uid, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no user document the points can't be saved. Even so, one reward document appears
        // and Points.points returns to 0, and the entry stays pending, which is what the later
        // confirmation wait relies on.
        waitFor("the failed save", () -> rewardsOf(uid).size() == 1 && Points.points == 0);

        // Once the document exists with 0 points, the next home visit credits campaign 1's 50
        // points. Only then does the backend report nothing pending.
        db.collection("users").document(uid).set(new User(uid, "x@mail.example", 0, "CODE", ""));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the credit", () -> points(uid) == 50);
        waitFor("the confirmation", () -> nothingPending(uid));
    }

    @Test
    public void onlyMessagesForTheSignedInUserNotifyAndCredit() throws Exception {
        String uid = register();
        claimApp(uid, 1);
        FirebaseMessageHandler handler = Robolectric.buildService(FirebaseMessageHandler.class).create().get();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A message for another user and a message with no userId must both be ignored: no
        // notification appears even after idle.
        handler.onMessageReceived(new RemoteMessage(Map.of("userId", "another-user", "title", "t", "message", "m")));
        handler.onMessageReceived(new RemoteMessage(Map.of("title", "t", "message", "m")));
        idle();
        assertEquals(0, shadowOf(notifications).size());

        handler.onMessageReceived(new RemoteMessage(Map.of("userId", uid, "title", "Coins added", "message", "50 coins for you")));
        // For the signed-in user's id the notification is posted straight away, with no idle. Its
        // title and text come from the message data, and tapping it opens Loading.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Coins added", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50 coins for you", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Loading.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The same message also credits the pending campaign 1 reward, bringing the user to 50
        // points.
        waitFor("the credit", () -> points(uid) == 50);
    }

    @Test
    public void aNewTokenReachesTheBackendAndIsKept() throws Exception {
        String uid = register();
        FirebaseMessageHandler handler = Robolectric.buildService(FirebaseMessageHandler.class).create().get();
        // The token must end up both in PrefManager and on the backend under the signed-in user's
        // uid.
        handler.onNewToken("token-42");
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        waitFor("the token", () -> "token-42".equals(prefs.getToken()));
        assertEquals("token-42", BackendServer.start().getToken(uid));
    }
}
