package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adserver.StandInAdServer;
import adserver.StandInAdServer.Ad;

import com.dranono.nativeads.AdView;
import com.dranono.nativeads.AnkrAds;
import com.dranono.nativeads.IAdsEventListener;
import com.dranono.nativeads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A host app's part, against the stand-in ad server: run it with mvn -q test -Dtest=ExampleHost.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * A CopyOnWriteArrayList lets waitFor scan this list while callbacks keep adding to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private void print(String event) {
        System.out.println("event: " + event);
        events.add(event);
    }

    // The library's request threads post to the main looper, which Robolectric runs when idled.
    private void waitFor(String event) throws InterruptedException {
        // There is no deadline, so a callback that never arrives keeps this loop running.
        while (!events.contains(event)) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/download.png"));
        StandInAdServer server = new StandInAdServer(Map.of(
                "unit-image", List.of(new Ad("image", "rewarded", "example.com", 3, 3, 60, 120, picture)),
                "unit-video", List.of(new Ad("video", "interstitial", "example.org", 2, 2, 64, 32, new byte[64]))));
        System.setProperty("ads.server", server.start());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        AnkrAds.SetAdsEventListener(new IAdsEventListener() {
            public void AdInitialized() { print("AdInitialized"); }
            public void AdLoaded(String unitId) { print("AdLoaded " + unitId); }
            public void AdFailedToLoad(String unitId) { print("AdFailedToLoad " + unitId); }
            public void AdClicked(String unitId) { print("AdClicked " + unitId); }
            public void AdOpened() { print("AdOpened"); }
            public void AdCanceled() { print("AdCanceled"); }
            public void AdRewarded(String unitId) { print("AdRewarded " + unitId); }
            public void AdFinished() { print("AdFinished"); }
            // Only a texture's size is printed, not its bytes.
            public void AdTextureReceived(String dataId, byte[] data) { print("AdTextureReceived " + dataId + ", " + data.length + " bytes"); }
            public void Error(String message) { print("Error " + message); }
        });
        AnkrAds.Initialize(host, "example-app", "example-device", "example-wallet", "en");
        waitFor("AdInitialized");

        // Both requests are in flight before either is awaited. Waiting for them in turn works in
        // any arrival order, because events keeps every entry.
        AnkrAds.LoadAd("unit-video", "example-device");
        AnkrAds.LoadAdTexture("unit-image", "example-device");
        waitFor("AdLoaded unit-video");
        waitFor("AdLoaded unit-image");

        AnkrAds.ShowView("unit-image");
        // Robolectric only records the activity ShowView starts, so the AdView is built from that
        // intent by hand.
        AdView adView = Robolectric.buildActivity(AdView.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The tap should fire AdClicked and leave a browser intent for the redirect, which is
        // printed next.
        adView.findViewById(R.id.image_view).performClick();
        System.out.println("browser opened on " + shadowOf(adView).getNextStartedActivity().getDataString());
        // Three one-second steps cover the 3 required seconds. Each step runs the tick the
        // previous one scheduled, and together they enable the back button clicked below.
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        adView.findViewById(R.id.button_back).performClick();

        // The JDK server records reports on its own threads, so this loop only sleeps, without
        // idling the looper, until the show and engage both arrive.
        while (server.recorded().size() < 2) {
            Thread.sleep(10);
        }
        System.out.println("the stand-in recorded: " + server.recorded());
        server.stop();
    }
}
