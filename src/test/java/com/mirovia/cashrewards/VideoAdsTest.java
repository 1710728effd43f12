/*
 * Tests of the video ad screen. visit opens VideoAds and waits for the "Ready !" status, and watch
 * clicks show and runs the looper once. With AppTest's 100 ms media length, each watched video
 * adds 10 to the session total shown in Video_txtPoints. Finish adds the session total to the
 * stored ttlPoints, records a "Video Ads" reward and opens home. PrefManager.getVW counts videos
 * watched today, capped at three across visits. Back drops the session without saving anything.
 */
package com.mirovia.cashrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.mirovia.cashrewards.Activities.Login;
import com.mirovia.cashrewards.Activities.MainActivity;
import com.mirovia.cashrewards.Activities.VideoAds;
import com.mirovia.cashrewards.Utils.Points;
import com.mirovia.cashrewards.Utils.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VideoAdsTest extends AppTest {

    private static VideoAds visit() {
        VideoAds video = Robolectric.buildActivity(VideoAds.class).setup().get();
        // Status text "Ready !" marks a loaded ad, so show can be clicked.
        waitFor("a loaded ad", () -> "Ready !".equals(text(video, R.id.Video_txtStat)));
        return video;
    }

    private static String text(VideoAds video, int id) {
        return ((TextView) video.findViewById(id)).getText().toString();
    }

    private static void watch(VideoAds video) {
        video.findViewById(R.id.Video_btnShowAd).performClick();
        // One idle pass is enough for the ad to play through and update the session total, as the
        // assertions after each watch show.
        idle();
    }

    /**
     * The count lives in preferences, so it carries across VideoAds instances; this is what lets
     * the daily cap span visits.
     */
    private static int watchedToday() {
        return new PrefManager(RuntimeEnvironment.getApplication()).getVW();
    }

    @Test
    public void watchedVideosAreSavedOnFinish() {
        String uid = register();
        setPoints(uid, 5);
        VideoAds video = visit();
        // Finish must add the session's 20 to the current 15 to reach 35, not to the 5 stored when
        // the screen opened.
        setPoints(uid, 15); // credited elsewhere while the videos play
        watch(video);
        assertEquals("10", text(video, R.id.Video_txtPoints));
        // The status returns to "Ready !" after a video, so another one can be shown.
        assertEquals("Ready !", text(video, R.id.Video_txtStat));
        watch(video);
        assertEquals("20", text(video, R.id.Video_txtPoints));

        video.findViewById(R.id.Video_btnFinish).performClick();
        waitFor("the saved points", () -> points(uid) == 35);
        assertEquals("Points saved !", lastToast());
        assertStarted(video, MainActivity.class);
        DocumentSnapshot reward = rewardsOf(uid).get(0);
        assertEquals("Video Ads", reward.get("description"));
        assertEquals(20L, reward.get("points"));
        assertNotNull(reward.get("startDateTime"));
        assertNotNull(reward.get("endDateTime"));
        // The two videos of this session are now counted for today.
        assertEquals(2, watchedToday());
    }

    @Test
    public void atMostThreeVideosADayAcrossVisits() {
        String uid = register();
        VideoAds first = visit();
        watch(first);
        watch(first);
        first.findViewById(R.id.Video_btnFinish).performClick();
        // Two videos at 10 each leave the user with 20 after the first visit.
        waitFor("the first visit's points", () -> points(uid) == 20);

        VideoAds second = visit();
        watch(second);
        watch(second);
        // The third video of the day plays and the session shows 10; the fourth is refused with
        // this toast. Finishing brings the total to 20 + 10 = 30.
        assertEquals("Maximum watched videos reached for today. Try Offer Walls !", lastToast());
        assertEquals("10", text(second, R.id.Video_txtPoints));
        second.findViewById(R.id.Video_btnFinish).performClick();
        waitFor("the second visit's points", () -> points(uid) == 30);
        assertEquals(3, watchedToday());
    }

    @Test
    public void backDropsTheSessionsPointsAndFinishWithoutPointsGoesHome() {
        String uid = register();
        VideoAds video = visit();
        watch(video);
        // Back clears Points.points and closes the screen. The checks below show that no points,
        // reward or watched count were saved.
        video.onBackPressed();
        assertEquals(0, Points.points);
        assertTrue(video.isFinishing());

        VideoAds again = visit();
        // Finish with no session points only goes home; idle runs any queued work before the
        // checks show nothing was written.
        again.findViewById(R.id.Video_btnFinish).performClick();
        assertStarted(again, MainActivity.class);
        idle();
        assertEquals(0, points(uid));
        assertEquals(0, rewardsOf(uid).size());
        assertEquals(0, watchedToday());
    }

    @Test
    public void signedOutGoesToLogin() {
        // With no register call the user is signed out, so VideoAds opens Login and finishes.
        VideoAds video = Robolectric.buildActivity(VideoAds.class).setup().get();
        assertStarted(video, Login.class);
        assertTrue(video.isFinishing());
    }
}
