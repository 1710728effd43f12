/*
 * Tests of the app's entry flow. Loading opens Login or MainActivity depending on whether someone
 * is signed in. Registering through Login writes a user document, and Login refuses empty fields
 * and a wrong password. Screens destroyed before a sign-out do not finish when it happens. Each
 * test starts signed out from AppTest's setup and waits with waitFor wherever Login has to reach
 * the backend.
 */
package com.mirovia.cashrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.mirovia.cashrewards.Activities.Account;
import com.mirovia.cashrewards.Activities.AppsActivity;
import com.mirovia.cashrewards.Activities.BitlabsSurveys;
import com.mirovia.cashrewards.Activities.HangOfferwall;
import com.mirovia.cashrewards.Activities.Loading;
import com.mirovia.cashrewards.Activities.Login;
import com.mirovia.cashrewards.Activities.MainActivity;
import com.mirovia.cashrewards.Activities.VideoAds;
import com.mirovia.cashrewards.Admin.AdminUserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LaunchAndLoginTest extends AppTest {

    @Test
    public void launchGoesToLoginSignedOutAndHomeSignedIn() {
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        // Signed out, Loading opens Login and finishes itself, so Back can't return to it.
        assertStarted(loading, Login.class);
        assertTrue(loading.isFinishing());

        // register leaves the new user signed in, so a second Loading instance must open
        // MainActivity instead.
        register();
        loading = Robolectric.buildActivity(Loading.class).setup().get();
        assertStarted(loading, MainActivity.class);
    }

    @Test
    public void registeringCreatesTheUserDocumentAndOpensHome() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.Login_email, "new.user@mail.example");
        type(login, R.id.Login_password, "secret1");
        login.findViewById(R.id.Login_register).performClick();
        // Login finishing marks the end of sign-up; after that, auth.getUid() is the new account's
        // uid.
        waitFor("sign-up", () -> login.isFinishing());

        assertStarted(login, MainActivity.class);
        DocumentSnapshot user = user(auth.getUid());
        assertEquals(auth.getUid(), user.get("id"));
        assertEquals("new.user@mail.example", user.get("email"));
        // 0L because Firestore returns whole numbers as Long. A new account starts with zero
        // points, an 8-character referral code and an empty invitedBy.
        assertEquals(0L, user.get("ttlPoints"));
        assertEquals(8, user.get("referralCode").toString().length());
        assertEquals("", user.get("invitedBy"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.Login_email, "someone@mail.example");
        // Only the email is filled in. The refusal needs no backend answer, so one idle pass is
        // enough before reading the toast.
        login.findViewById(R.id.Login_signIn).performClick();
        idle();
        assertEquals("Enter your e-mail and password !", lastToast());
        assertNull(auth.getCurrentUser());

        // register creates an account with password "secret1". Its email is then reused on the
        // earlier Login screen, which is still open, after signing out.
        register();
        String email = auth.getCurrentUser().getEmail();
        auth.signOut();
        type(login, R.id.Login_email, email);
        type(login, R.id.Login_password, "wrong-password");
        login.findViewById(R.id.Login_signIn).performClick();
        idle();
        assertEquals("The email or the password is invalid.", lastToast());
        assertNull(auth.getCurrentUser());

        // The correct password on the same screen then succeeds, so the refusals left the screen
        // usable.
        type(login, R.id.Login_password, "secret1");
        login.findViewById(R.id.Login_signIn).performClick();
        waitFor("sign-in", () -> login.isFinishing());
        assertStarted(login, MainActivity.class);
    }

    @Test
    public void closedScreensNoLongerFollowSignOut() {
        register();
        List<Activity> closed = new ArrayList<>();
        // Each of the seven screens is set up, then paused, stopped and destroyed before the
        // sign-out happens.
        for (Class<? extends Activity> screen : List.of(MainActivity.class, Account.class, AppsActivity.class,
                BitlabsSurveys.class, HangOfferwall.class, VideoAds.class, AdminUserAccount.class)) {
            closed.add(Robolectric.buildActivity(screen).setup().pause().stop().destroy().get());
        }
        auth.signOut();
        idle();
        // isFinishing stays false for all seven, so none of them acted on the sign-out after being
        // destroyed.
        for (Activity screen : closed) assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
    }
}
