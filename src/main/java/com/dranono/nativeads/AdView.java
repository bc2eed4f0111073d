/*
 * Full-screen activity that shows a cached ad video or image described by the AdMetadata extra,
 * and counts down while it is visible. A one-second Handler tick, started in onResume and removed
 * in onPause, decrements both counters, updates the back button and fires the reward once. The
 * static callbacks and click handler are set by the caller before the activity starts and are
 * shared by every instance. How Back behaves depends on whether the required time has run out and
 * on the ad type.
 */
package com.dranono.nativeads;

import callbacks.CloseCallback;
import callbacks.FinishCallback;
import callbacks.RewardCallback;
import ads.model.AdMetadata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Objects;

public class AdView extends Activity implements View.OnClickListener {
    /**
     * Static, so the handler set before the activity starts serves every AdView; onClick calls it
     * before opening the redirect.
     */
    private static View.OnClickListener clickHandler;
    private static CloseCallback closeCallback;
    private static FinishCallback finishCallback;
    private static RewardCallback rewardCallback;
    private final Handler handler = new Handler();
    /**
     * Read from the intent in onCreate; its counters are decremented in place, so a pause and
     * resume of the same instance continues from where the countdown stopped.
     */
    private AdMetadata adData;
    /**
     * Recreated on every onResume; onPause removes it by this same reference.
     */
    private Runnable countdownTask;
    private Button backButton;

    /**
     * The video view gets this activity as its click listener, so a tap leads to onClick and the
     * redirect.
     */
    private void showVideo() {
        ImageView imageView = findViewById(R.id.image_view);
        imageView.setVisibility(View.GONE);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnClickListener(this);
        videoView.setVideoPath(adData.filePath);
        videoView.start();
    }

    private void showImage() {
        ImageView imageView = findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVisibility(View.GONE);
        imageView.setOnClickListener(this);
        loadImage(imageView);
    }

    public static void setCloseCallback(CloseCallback closeCallback) {
        AdView.closeCallback = closeCallback;
    }

    public static void setFinishCallback(FinishCallback finishCallback) {
        AdView.finishCallback = finishCallback;
    }

    public static void setRewardCallback(RewardCallback rewardCallback) {
        AdView.rewardCallback = rewardCallback;
    }

    public static void setClickHandler(View.OnClickListener clickHandler) {
        AdView.clickHandler = clickHandler;
    }

    // While the countdown runs, the back button is disabled and shows the remaining seconds
    private void updateBackButton() {
        // Example: with requiredTimeInSeconds 3 the button is disabled and shows 3; after three
        // ticks it shows Back and is enabled.
        if (isAdComplete()) {
            backButton.setEnabled(true);
            backButton.setText("Back");
        } else {
            backButton.setEnabled(false);
            backButton.setText(String.valueOf(adData.requiredTimeInSeconds));
        }
    }

    private void showEarlyCloseDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("You will not receive a reward if you close the ad too early.");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(
                "Close anyway.", (dialog, id) -> {
                    if (closeCallback != null) {
                        closeCallback.onClose();
                    }
                    dialog.cancel();
                    // Calls Activity's own onBackPressed, not this class's override, so closing
                    // does not reopen this dialog or reach the finish callback.
                    super.onBackPressed();
                });

        alertDialogBuilder.setNegativeButton(
                "Wait for the reward", (dialog, id) -> dialog.cancel());

        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    private void scheduleCountdown() {
        // Runs countdownTask once, one second later on this activity's handler; the task
        // reschedules itself.
        this.handler.postDelayed(this.countdownTask, 1000);
    }

    private boolean isAdComplete() {
        // requiredTimeInSeconds holds the seconds left before Back unlocks; zero or below means
        // the ad counts as watched.
        return adData.requiredTimeInSeconds <= 0;
    }

    private void loadImage(ImageView imageView) {
        // A file that can't be decoded leaves the image view empty and only logs the error.
        Bitmap bitmap = BitmapFactory.decodeFile(adData.filePath);
        if (bitmap == null) {
            Log.e("AdView", "couldn't decode file " + adData.filePath);
            return;
        }
        imageView.setImageBitmap(Bitmap.createBitmap(bitmap));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_view);
        final TextView textView = findViewById(R.id.app_title);
        backButton = findViewById(R.id.button_back);
        // The key must match the extra written by AnkrAds.SetupView.
        adData = (AdMetadata) getIntent().getExtras().getSerializable("AdViewData");
        // Runs before any tick, so the button starts disabled with the full wait time, or enabled
        // if none is required.
        updateBackButton();
        textView.setText(adData.appTitle);
        // A type other than Video or Image shows neither view.
        switch (adData.type) {
            case Video:
                showVideo();
                break;
            case Image:
                showImage();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Ticks once per second until both counters have run out
        this.countdownTask = () -> {
            // Example with required 3 and total 5: ticks leave (2,4), (1,3), (0,2) with the
            // reward, then (-1,1), then (-2,0), where both conditions fail and ticking stops.
            adData.requiredTimeInSeconds--;
            adData.timeInSeconds--;
            updateBackButton();
            // Keeps ticking while either counter is positive, so requiredTimeInSeconds goes below
            // zero if timeInSeconds outlasts it.
            if (adData.timeInSeconds > 0 || !isAdComplete()) {
                scheduleCountdown();
            }
            // Exact equality fires the reward once, on the tick where requiredTimeInSeconds goes
            // from 1 to 0. If it starts at 0 or below, no reward is given.
            if (adData.requiredTimeInSeconds == 0 && rewardCallback != null) {
                rewardCallback.onReward();
            }
        };
        // The first tick comes one second after resume, not immediately.
        this.scheduleCountdown();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the pending tick so the counters do not advance while the ad is off screen.
        this.handler.removeCallbacks(countdownTask);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Taps on the video or the image both land here; the click handler reports the click
        // before the browser opens.
        String url = adData.redirect;
        clickHandler.onClick(view);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onBackPressed() {
        // Three outcomes: after the required time, close and report finish; for an interstitial
        // before then, close at once and report cancel; otherwise ask first through the dialog.
        if (isAdComplete()) {
            super.onBackPressed();
            if (finishCallback != null) {
                finishCallback.onFinish();
            }
        } else if (Objects.equals(adData.adType, "interstitial")) {
            super.onBackPressed();
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        } else {
            showEarlyCloseDialog();
        }
    }

    public void Back(View v) {
        // Takes the same path as the hardware back button, including the early-close dialog.
        this.onBackPressed();
    }
}
