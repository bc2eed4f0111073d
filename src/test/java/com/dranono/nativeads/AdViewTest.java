/*
 * Drives the AdView activity under Robolectric with hand-built AdMetadata and checks what the user
 * sees and which static callbacks fire. Each callback appends its name to a shared list, so a test
 * can assert the exact sequence, such as reward then finish. The main looper stays paused, so the
 * countdown only moves when a test advances the clock one second at a time.
 */
package com.dranono.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ads.model.AdMetadata;
import ads.model.MediaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    /**
     * This list is fresh for every test, since JUnit builds a new instance per test method.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setCallbacks() {
        // The callbacks are static on AdView, so they are set again before each test to point at
        // this instance's list. Otherwise they would keep appending to the previous test's list.
        AdView.setCloseCallback(() -> calls.add("close"));
        AdView.setFinishCallback(() -> calls.add("finish"));
        AdView.setRewardCallback(() -> calls.add("reward"));
    }

    /**
     * Builds the "AdViewData" extra that AdView reads, then runs the activity to resumed through
     * setup(). The back button counts down requiredSeconds, not seconds.
     */
    private ActivityController<AdView> open(MediaType type, String adType, int requiredSeconds, int seconds) {
        AdMetadata metadata = new AdMetadata();
        metadata.redirect = "example.com";
        metadata.requiredTimeInSeconds = requiredSeconds;
        metadata.timeInSeconds = seconds;
        // These tests never create this file, so they check only layout, countdown and callbacks.
        metadata.filePath = "missing.ankrad";
        metadata.appTitle = "Title";
        metadata.type = type;
        metadata.adType = adType;
        Intent intent = new Intent().putExtra("AdViewData", metadata);
        return Robolectric.buildActivity(AdView.class, intent).setup();
    }

    // One second at a time, as each tick posts the next one a second after it runs.
    private static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void countsDownThenRewardsAndFinishesOnBack() {
        // The ad needs 3 of 5 seconds. The button starts at "3", so it counts the required time,
        // not the total.
        ActivityController<AdView> controller = open(MediaType.Image, "rewarded", 3, 5);
        AdView activity = controller.get();
        Button back = activity.findViewById(R.id.button_back);
        assertEquals("Title", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
        assertFalse(back.isEnabled());
        assertEquals("3", back.getText().toString());

        tick(1);
        assertEquals("2", back.getText().toString());
        // Five simulated seconds while paused leave the count at 2, so the countdown stops with
        // the activity and picks up where it left off.
        controller.pause();
        tick(5);
        assertEquals("2", back.getText().toString());
        controller.resume();

        // Two more seconds bring 2 to 0. The button unlocks, reads Back, and the reward fires
        // exactly once; the five extra seconds after that add nothing.
        tick(2);
        assertTrue(back.isEnabled());
        assertEquals("Back", back.getText().toString());
        assertEquals(List.of("reward"), calls);
        tick(5);
        assertEquals(List.of("reward"), calls);

        // Finish comes from the back button only after the reward, and it ends the activity.
        back.performClick();
        assertEquals(List.of("reward", "finish"), calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void earlyBackOnRewardedAdAsksFirst() {
        // The ad needs 30 seconds and no time is ticked, so back is pressed long before the reward
        // is earned.
        AdView activity = open(MediaType.Image, "rewarded", 30, 30).get();

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // The negative button leaves the activity open and fires no callback.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(calls.isEmpty());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button gives up the reward. Close fires, not reward or finish, and the
        // activity ends.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("close"), calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void earlyBackOnInterstitialCloses() {
        // An interstitial skips the confirmation that a rewarded ad asks for.
        AdView activity = open(MediaType.Image, "interstitial", 30, 30).get();
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(List.of("close"), calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheViewForTheAdsType() {
        // MediaType alone picks which content view is shown. The other view is GONE rather than
        // INVISIBLE, so it takes no layout space.
        AdView image = open(MediaType.Image, "rewarded", 3, 3).get();
        assertEquals(View.VISIBLE, image.findViewById(R.id.image_view).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.videoView).getVisibility());

        AdView video = open(MediaType.Video, "rewarded", 3, 3).get();
        assertEquals(View.GONE, video.findViewById(R.id.image_view).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoView).getVisibility());
    }
}
