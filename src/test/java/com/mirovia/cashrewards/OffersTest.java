/*
 * Tests of the home screen's three offer lists and the screens they open, using the backend
 * AppTest starts. openHome waits for the static loading views of the three fragments to hide and
 * for MainActivity's static advertisingId to be set. It then checks the list sizes the backend
 * serves: two offers and one video entry. The tests tap rows and check the started intents, list
 * HangOfferwall offers and refresh them, claim app installs depending on what the package manager
 * reports, check the survey page's address, and check that loading views hide when the server is
 * stopped.
 */
package com.mirovia.cashrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirovia.cashrewards.Activities.AppsActivity;
import com.mirovia.cashrewards.Activities.BitlabsSurveys;
import com.mirovia.cashrewards.Activities.HangOfferwall;
import com.mirovia.cashrewards.Activities.MainActivity;
import com.mirovia.cashrewards.Activities.VideoAds;
import com.mirovia.cashrewards.fragments.OffersFragment;
import com.mirovia.cashrewards.fragments.SurveysFragment;
import com.mirovia.cashrewards.fragments.VideosFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

public class OffersTest extends AppTest {

    private MainActivity openHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each fragment's static loading view turning GONE marks its list as loaded. advertisingId
        // has to be set too, because the tracking link checked in a later test includes it.
        waitFor("the offer lists and the advertising id", () -> MainActivity.advertisingId != null
                && OffersFragment.loading.getVisibility() == View.GONE && SurveysFragment.loading.getVisibility() == View.GONE
                && VideosFragment.loading.getVisibility() == View.GONE);
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.Offers_Fragment_recyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.Videos_Fragment_recyclerView)).getAdapter().getItemCount());
        return home;
    }

    /**
     * Lays out the list, clicks the row at position and asserts the next started activity. Because
     * assertStarted removes that intent, each tap is checked against its own start.
     */
    private static void tapAndExpect(Activity home, int list, int position, Class<?> screen) {
        row((RecyclerView) home.findViewById(list), position).performClick();
        assertStarted(home, screen);
    }

    @Test
    public void homeShowsCoinsAndTheThreeListsAndEachRowOpensItsScreen() {
        String uid = register();
        // The points are set before home opens; the screen must show them both in Main_coins and
        // in the static userCoins, as the string "120".
        setPoints(uid, 120);
        MainActivity home = openHome();
        waitFor("the coins", () -> "120".equals(((TextView) home.findViewById(R.id.Main_coins)).getText().toString()));
        assertEquals("120", MainActivity.userCoins);

        View first = row((RecyclerView) home.findViewById(R.id.Offers_Fragment_recyclerView), 0);
        assertEquals("HangMyAds", ((TextView) first.findViewById(R.id.Offer_item_title)).getText().toString());
        // Offers row 0 opens HangOfferwall and row 1 opens AppsActivity. Surveys row 0 opens
        // BitlabsSurveys and Videos row 0 opens VideoAds.
        tapAndExpect(home, R.id.Offers_Fragment_recyclerView, 0, HangOfferwall.class);
        tapAndExpect(home, R.id.Offers_Fragment_recyclerView, 1, AppsActivity.class);
        tapAndExpect(home, R.id.Surveys_Fragment_recyclerView, 0, BitlabsSurveys.class);
        tapAndExpect(home, R.id.Videos_Fragment_recyclerView, 0, VideoAds.class);
    }

    @Test
    public void hangOfferwallListsOffersOpensTrackingLinksAndRefreshes() throws Exception {
        String uid = register();
        // Opening home first sets MainActivity.advertisingId, which the tracking link checked
        // below must contain.
        openHome();
        HangOfferwall offerwall = Robolectric.buildActivity(HangOfferwall.class).setup().get();
        RecyclerView list = offerwall.findViewById(R.id.HangOfferwall_recycler);
        waitFor("the offers", () -> list.getAdapter().getItemCount() == 2);
        // HangOfferwall.loading is static, like the fragments' loading views, so it is read from
        // the class rather than from the activity.
        assertEquals(View.GONE, HangOfferwall.loading.getVisibility());

        View first = row(list, 0);
        assertEquals("Word Quest", ((TextView) first.findViewById(R.id.HangOfferwall_item_title)).getText().toString());
        // the server's share is 40 * 200% = 80, and the app shows it doubled
        assertEquals("160", ((Button) first.findViewById(R.id.HangOfferwall_item_amount)).getText().toString());
        // The row starts its ACTION_VIEW intent through the application context, so the intent is
        // read from the application's shadow rather than the activity's.
        first.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The link carries the offer number, the user's uid as subid and the advertising id as
        // aid.
        assertEquals("https://offerwall.hangmyads.com/click.php?offer=17&subid=" + uid + "&aid=" + MainActivity.advertisingId,
                open.getDataString());

        SwipeRefreshLayout swipe = offerwall.findViewById(R.id.HangOfferwall_swipe);
        // Setting refreshing first makes the assertFalse below meaningful: the listener must turn
        // the spinner off.
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no public getter for its refresh listener, so reflection reads
        // the private mListener field to call onRefresh as a swipe would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // This is checked right after onRefresh without running the looper, so the spinner goes
        // off at once, before the reload finishes.
        assertFalse(swipe.isRefreshing());
        // The reload must bring back the same two offers and hide the loading view again.
        waitFor("the offers again", () -> list.getAdapter().getItemCount() == 2 && HangOfferwall.loading.getVisibility() == View.GONE);
    }

    @Test
    public void appsInstallAndClaimOnlyInstalledAppsOnce() {
        register();
        // Registers a package with Robolectric's package manager so that the first campaign counts
        // as installed and the second does not.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.mirovia.applock";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        RecyclerView list = apps.findViewById(R.id.AppsActivity_recycler);
        waitFor("the app campaigns", () -> list.getAdapter().getItemCount() == 2);
        // Once the campaigns load, the progress view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, apps.findViewById(R.id.AppsActivity_progress).getVisibility());

        View installedRow = row(list, 0);
        View missingRow = row(list, 1);
        // The installed app's claim button shows its coin amount followed by "Claim".
        assertEquals("50 Claim", ((Button) installedRow.findViewById(R.id.app_item_btnClaim)).getText().toString());

        // Install on an app that is already present only shows a toast. On the missing app it
        // starts a market intent for that app's package.
        installedRow.findViewById(R.id.app_item_btnInstall).performClick();
        assertEquals("Application already installed !", lastToast());
        missingRow.findViewById(R.id.app_item_btnInstall).performClick();
        assertEquals("market://details?id=com.example.pocketnotes", shadowOf(apps).getNextStartedActivity().getDataString());

        // Claiming the missing app is refused locally: the toast is checked without waiting.
        missingRow.findViewById(R.id.app_item_btnClaim).performClick();
        assertEquals("Application is not installed !", lastToast());
        installedRow.findViewById(R.id.app_item_btnClaim).performClick();
        // A real claim goes through the backend, so the test polls for the success toast. Claiming
        // the same row again must end in the already-claimed toast.
        waitFor("the claim", () -> "Coins claimed successfully !".equals(lastToast()));
        installedRow.findViewById(R.id.app_item_btnClaim).performClick();
        waitFor("the second claim", () -> "Reward already claimed !".equals(lastToast()));
    }

    @Test
    public void surveysLoadWithTheUserId() {
        String uid = register();
        BitlabsSurveys surveys = Robolectric.buildActivity(BitlabsSurveys.class).setup().get();
        WebView webView = surveys.findViewById(R.id.Bitlabs_Webview);
        // The WebView's last URL must start with the survey page address, the user's uid as uid,
        // and then a further parameter.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://web.bitlabs.ai/?uid=" + uid + "&"));
    }

    @Test
    public void serverDownHidesTheLoadingViews() throws Exception {
        register();
        // The finally block restarts the server, so tests that run after this one in the same JVM
        // find it running.
        BackendServer.stop();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
            // After the failed requests, the offers loading view must still end GONE and the apps
            // progress INVISIBLE.
            waitFor("the failures", () -> OffersFragment.loading.getVisibility() == View.GONE
                    && apps.findViewById(R.id.AppsActivity_progress).getVisibility() == View.INVISIBLE);
        } finally {
            BackendServer.start();
        }
    }
}
