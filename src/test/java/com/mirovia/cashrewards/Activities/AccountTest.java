/*
 * Robolectric tests for the account and withdraw flows, using db, auth and the helpers register,
 * user, points, setPoints, waitFor and lastToast from AppTest. Each test registers fresh users,
 * drives the screens by typing and clicking views, then checks both the stored documents and what
 * the screens show. Results of asynchronous work are awaited with waitFor on a condition instead
 * of being read right after a click.
 */
package com.mirovia.cashrewards.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.firestore.DocumentSnapshot;
import com.mirovia.cashrewards.AppTest;
import com.mirovia.cashrewards.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class AccountTest extends AppTest {

    /**
     * Reads the text of a TextView found by id under the given view; a missing id gives a
     * NullPointerException and a view of another type a ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Starts Account for the current user and waits until its e-mail field shows that user's
     * e-mail, so later steps work on loaded data rather than an empty screen.
     */
    private Account openAccount() {
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        String email = auth.getCurrentUser().getEmail();
        waitFor("the user", () -> email.equals(text(account.getWindow().getDecorView(), R.id.Account_email)));
        return account;
    }

    /**
     * Types the code into the invite field and taps confirm; each test reads the outcome
     * afterwards from the last toast.
     */
    private void confirm(Account account, String code) {
        type(account, R.id.Account_invite, code);
        account.findViewById(R.id.Account_confirm).performClick();
    }

    @Test
    public void aValidCodeRewardsBothUsers() {
        // register() leaves the new user signed in, so the referrer comes first and the invitee
        // last, making the invitee the current user for openAccount.
        String referrer = register();
        String referrerEmail = auth.getCurrentUser().getEmail();
        String code = (String) user(referrer).get("referralCode");
        // The referrer starts at 10 so the expected 35 proves 25 was added rather than set.
        setPoints(referrer, 10);
        String invitee = register();

        Account account = openAccount();
        confirm(account, code);
        // The extra tap checks that one confirm yields one reward each: the counts below must stay
        // at 1 and the points at 25 and 35.
        account.findViewById(R.id.Account_confirm).performClick(); // a second tap while it runs
        waitFor("both rewards", () -> "Points saved !".equals(lastToast()));
        // The invitee goes 0 + 25 = 25 and the referrer 10 + 25 = 35.
        assertEquals(25, points(invitee));
        assertEquals(35, points(referrer));
        assertEquals(code, user(invitee).get("invitedBy"));
        for (String uid : new String[]{invitee, referrer}) {
            List<DocumentSnapshot> rewards = rewardsOf(uid);
            assertEquals(1, rewards.size());
            assertEquals("referral reward", rewards.get(0).get("description"));
            assertEquals(25L, rewards.get(0).get("points"));
        }

        // Signs back in as the referrer; this relies on register creating accounts with the
        // password "secret1".
        auth.signInWithEmailAndPassword(referrerEmail, "secret1");
        Account referrerAccount = openAccount();
        View screen = referrerAccount.getWindow().getDecorView();
        // After one confirmed invite the referral count shows 1, and the points field shows the 35
        // stored above.
        waitFor("the referrals", () -> "1".equals(text(screen, R.id.Account_referrals)));
        assertEquals("35", text(screen, R.id.Account_Points));
        assertEquals(code, text(screen, R.id.Account_refCode));
    }

    @Test
    public void refusedCodes() {
        String other = register();
        String otherCode = (String) user(other).get("referralCode");
        String uid = register();
        Account account = openAccount();
        // Empty, own and unknown codes are refused in that order; the first two toasts appear at
        // once, while the unknown code needs a lookup, hence the waitFor.
        confirm(account, "");
        assertEquals("Enter referral code ..", lastToast());
        confirm(account, (String) user(uid).get("referralCode"));
        assertEquals("you can't refer yourself !", lastToast());
        confirm(account, "NOSUCHCODE");
        waitFor("the unknown code", () -> "wrong referral code !".equals(lastToast()));

        // Marks the user as already invited straight in Firestore; a fresh Account is opened so
        // the screen reads the new invitedBy.
        db.collection("users").document(uid).update("invitedBy", otherCode);
        Account invited = openAccount();
        confirm(invited, otherCode);
        assertEquals("referral code already confirmed !", lastToast());
        // No refused attempt may move points: both users stay at 0.
        assertEquals(0, points(uid));
        assertEquals(0, points(other));
    }

    @Test
    public void copyPutsTheCodeOnTheClipboard() {
        String uid = register();
        Account account = openAccount();
        account.findViewById(R.id.Account_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user(uid).get("referralCode"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("code copied !", lastToast());
    }

    @Test
    public void noNetworkAsksForItAndAnUpdateStartsTheImmediateFlow() {
        register();
        // setUpdateAvailable is a static switch, so the finally block turns it off even if the
        // assertion fails, keeping it out of the rest of the test.
        AppUpdateManager.setUpdateAvailable(true);
        try {
            Account account = openAccount();
            assertTrue(account.appUpdateManager.isImmediateFlowVisible());
        } finally {
            AppUpdateManager.setUpdateAvailable(false);
        }
        // Without an update the immediate flow must stay hidden.
        Account latest = openAccount();
        assertTrue(!latest.appUpdateManager.isImmediateFlowVisible());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; Account must then show a dialog
        // during setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Account.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withdrawNeedsEnoughCoinsAndFilesARequest() {
        // One offer costs 100 points for $5 while the user holds 50, so the first tap must be
        // refused.
        db.collection("withdrawOffers").document("five").set(Map.of("amount", 5, "points", 100));
        String uid = register();
        setPoints(uid, 50);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView offers = home.findViewById(R.id.Main_withdrawRecycler);
        waitFor("the withdraw offers", () -> offers.getAdapter().getItemCount() == 1);
        View offer = row(offers, 0);
        assertEquals("$5", text(offer, R.id.WithdrawItem_amount));
        assertEquals("100", text(offer, R.id.WithdrawItem_points));
        // idle() lets queued main-thread work run before the click is judged.
        idle();
        offer.performClick();
        assertEquals("You don't have enough points !", lastToast());

        // With 150 points a new MainActivity is built after the change, and its row is tapped to
        // open the withdraw dialog.
        setPoints(uid, 150);
        MainActivity richer = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView richerOffers = richer.findViewById(R.id.Main_withdrawRecycler);
        waitFor("the withdraw offers", () -> richerOffers.getAdapter().getItemCount() == 1);
        View richerOffer = row(richerOffers, 0);
        idle();
        richerOffer.performClick();
        idle();
        DialogFragment withdraw = (DialogFragment) richer.getSupportFragmentManager().findFragmentByTag("withdraw");
        View dialog = withdraw.getView();
        // An empty PayPal field is refused before anything is written.
        dialog.findViewById(R.id.Withdraw_confirm).performClick();
        assertEquals("Enter your PayPal e-mail !", lastToast());
        ((TextView) dialog.findViewById(R.id.Withdraw_paypal)).setText("payme@mail.example");
        dialog.findViewById(R.id.Withdraw_confirm).performClick();
        // 150 - 100 = 50 shows both steps ran: the request was stored and then the points were
        // taken.
        waitFor("the request", () -> points(uid) == 50);
        assertEquals("Request sent !", lastToast());

        Account account = openAccount();
        RecyclerView requests = account.findViewById(R.id.Account_recyclerView);
        waitFor("the request in the account", () -> requests.getAdapter().getItemCount() == 1);
        View request = row(requests, 0);
        assertEquals("$5", text(request, R.id.Account_Item_amount));
        assertEquals("payme@mail.example", text(request, R.id.Account_Item_email));
        // The new request shows in the account list as $5 to the typed e-mail, with its Pending
        // status as the button label.
        assertEquals("Pending", ((Button) request.findViewById(R.id.Account_Item_status)).getText().toString());
    }
}
