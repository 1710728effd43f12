/*
 * Robolectric tests for the admin screens, on the setup AppTest gives every test. The first test
 * seeds Firestore with requests and rewards for two users and opens AdminUserAccount with one
 * user's id in the "id" extra. It waits until both lists show only that user's rows, then checks
 * that requests run newest first and that tapping a row's status opens a dialog whose Sent button
 * changes the request that row showed. The second test only checks that two plain screens get
 * through setup without throwing.
 */
package com.mirovia.cashrewards.Admin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovia.cashrewards.AppTest;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.models.Request;
import com.mirovia.cashrewards.models.Reward;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AdminTest extends AppTest {

    /**
     * Reads the text of a TextView found by id inside a row, dialog or screen.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The reward's id field holds its owner's uid, which is what AppTest.rewardsOf filters on.
     * Fixed points of 25 let the points column be checked as "25".
     */
    private Reward reward(String uid, String description) {
        Reward reward = new Reward();
        reward.setId(uid);
        reward.setPoints(25);
        reward.setDescription(description);
        reward.setStartDateTime("01/12/2026 10:00");
        return reward;
    }

    @Test
    public void showsOneUsersRequestsNewestFirstAndRewardsAndSetsAStatus() {
        register();
        // nanoTime suffixes give ids that no other test's documents use, so the item counts below
        // see only what this test adds.
        String user = "user-" + System.nanoTime(), other = "other-" + System.nanoTime();
        db.collection("requests").add(new Request(user, "old@mail.example", 5, "2026/11/02 09:00:00", "Pending"));
        db.collection("requests").add(new Request(user, "new@mail.example", 10, "2026/12/01 09:00:00", "Pending"));
        // The other user's request is newer than both of the user's requests, so if the screen let
        // it through it would sort first and break the row checks.
        db.collection("requests").add(new Request(other, "other@mail.example", 20, "2026/12/05 09:00:00", "Pending"));
        db.collection("rewards").add(reward(user, "Video Ads"));
        db.collection("rewards").add(reward(other, "referral reward"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminUserAccount.class).putExtra("id", user);
        AdminUserAccount admin = Robolectric.buildActivity(AdminUserAccount.class, intent).setup().get();
        RecyclerView requests = admin.findViewById(R.id.RequestsFragment_recyclerView);
        RecyclerView rewards = admin.findViewById(R.id.Reward_Fragment_recyclerView);
        // Expecting 2 requests and 1 reward checks that the other user's request and reward are
        // filtered out.
        waitFor("both lists", () -> requests.getAdapter().getItemCount() == 2 && rewards.getAdapter().getItemCount() == 1);
        // Newest first: "2026/12/01" sorts after "2026/11/02", so new@ is row 0 and old@ is row 1.
        assertEquals("new@mail.example", text(row(requests, 0), R.id.Account_Item_email));
        assertEquals("old@mail.example", text(row(requests, 1), R.id.Account_Item_email));
        assertEquals("Video Ads", text(row(rewards, 0), R.id.Reward_Item_description));
        assertEquals("25", text(row(rewards, 0), R.id.Reward_Item_points));

        // a newer request comes in above the row before its status is tapped
        View bound = row(requests, 0);
        // Once this request arrives, new@ moves from position 0 to position 1, but bound still
        // holds the view that showed new@.
        db.collection("requests").add(new Request(user, "newer@mail.example", 15, "2026/12/10 09:00:00", "Pending"));
        waitFor("the newer request", () -> requests.getAdapter().getItemCount() == 3);
        // Clicking the stale view must open the request it displays (new@, $10), not whatever now
        // sits at position 0.
        bound.findViewById(R.id.Account_Item_status).performClick();
        idle();
        // The dialog is found by its "dialog" tag. The idle() before it lets the fragment
        // transaction commit so the view exists.
        View dialog = ((DialogFragment) admin.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals("new@mail.example", text(dialog, R.id.Request_paypal));
        assertEquals("$10", text(dialog, R.id.Request_amount));
        assertEquals("Pending", text(dialog, R.id.Request_status));
        dialog.findViewById(R.id.Request_sent).performClick();
        // After the insert new@ is at index 1, so the wait ends when that row reads "Sent".
        waitFor("the new status", () -> "Sent".equals(text(row(requests, 1), R.id.Account_Item_status)));
        assertEquals("Status updated !", lastToast());
        assertEquals("new@mail.example", text(row(requests, 1), R.id.Account_Item_email));
        // The newer request (row 0) and the old one (row 2) stay Pending, so only the tapped
        // request changed.
        assertEquals("Pending", text(row(requests, 0), R.id.Account_Item_status));
        assertEquals("Pending", text(row(requests, 2), R.id.Account_Item_status));
    }

    @Test
    public void plainScreensOpenTheirLayouts() {
        // No assertions: the test passes if both activities complete setup without an exception.
        Robolectric.buildActivity(Users.class).setup();
        Robolectric.buildActivity(com.mirovia.cashrewards.Activities.test.class).setup();
    }
}
