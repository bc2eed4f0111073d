/*
 * Runs the AnkrAds static API end to end. Each test starts a StandInAdServer on a loopback port,
 * points the ads.server property at it, initializes against a plain host activity and waits for
 * AdInitialized. The listener turns every callback into a string in events, except textures, which
 * are kept by data id. Tests poll these collections with waitFor while idling the main looper.
 * Files the library caches are read back from the host's cache directory, and the server's
 * recorded show and engage reports confirm what was sent.
 */
package com.dranono.nativeads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import ads.model.AdMetadata;
import ads.model.MediaType;
import adserver.StandInAdServer;
import adserver.StandInAdServer.Ad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The facade's jobs as a host calls them, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AnkrAdsTest {
    /**
     * These are the real drawable bytes, read by a path relative to the working directory, so the
     * tests must run from the module root.
     */
    private final byte[] picture = readPicture();
    /**
     * The arguments are texture type, ad type, redirect, required and total seconds, width, height
     * and content. The redirect has no scheme, which the tap test relies on.
     */
    private final Ad image = new Ad("image", "rewarded", "example.com", 3, 5, 60, 120, picture);
    private final Ad video = new Ad("video", "interstitial", "https://example.org", 2, 2, 64, 32, new byte[]{1, 2, 3});
    /**
     * video-unit lists the video first and the image second. An unfiltered load gets the video,
     * while a texture load has to reach past it to the image.
     */
    private final StandInAdServer server =
            new StandInAdServer(Map.of("image-unit", List.of(image), "video-unit", List.of(video, image)));
    /**
     * Callbacks are stored as "Name unitId", so a failure with an empty unit id shows up as
     * "AdFailedToLoad " with a trailing space.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Texture bytes are keyed by data id: an ad's uuid, or "PlaceholderAd" when no ad fits.
     */
    private final Map<String, byte[]> textures = new ConcurrentHashMap<>();
    private Activity host;

    private static byte[] readPicture() {
        try {
            return Files.readAllBytes(Paths.get("src/main/res/drawable/download.png"));
        } catch (IOException e) {
            // Field initializers cannot throw checked exceptions, so the IOException is wrapped.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startSession() throws Exception {
        // The property is set before Initialize so the session starts against this test's own
        // server, which listens on a new port each time.
        System.setProperty("ads.server", server.start());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AnkrAds.SetAdsEventListener(new IAdsEventListener() {
            public void AdInitialized() { events.add("AdInitialized"); }
            public void AdLoaded(String unitId) { events.add("AdLoaded " + unitId); }
            public void AdFailedToLoad(String unitId) { events.add("AdFailedToLoad " + unitId); }
            public void AdClicked(String unitId) { events.add("AdClicked " + unitId); }
            public void AdOpened() { events.add("AdOpened"); }
            public void AdCanceled() { events.add("AdCanceled"); }
            public void AdRewarded(String unitId) { events.add("AdRewarded " + unitId); }
            public void AdFinished() { events.add("AdFinished"); }
            public void AdTextureReceived(String dataId, byte[] data) { textures.put(dataId, data); }
            public void Error(String message) { events.add("Error " + message); }
        });
        AnkrAds.Initialize(host, "app", "device", "wallet", "en");
        // Per the note on waitFor, the start result arrives through the paused main looper, so the
        // test polls until it lands.
        waitFor(() -> events.contains("AdInitialized"));
    }

    @After
    public void stopServer() {
        // Frees the port of the server this instance built in its field initializer.
        server.stop();
    }

    // Request threads post to the paused main looper, so it is idled while waiting.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms with a ten-second cap; past the deadline the assert fails with "timed
        // out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private byte[] cachedFile(String name) throws IOException {
        // Cached files are matched by name prefix, such as an ad's uuid. Exactly one must match,
        // so a second cached copy of the same ad fails the test.
        File[] files = host.getCacheDir().listFiles((dir, file) -> file.startsWith(name));
        assertEquals(1, files.length);
        return Files.readAllBytes(files[0].toPath());
    }

    private void load(String unitId) throws InterruptedException {
        AnkrAds.LoadAd(unitId, "device");
        waitFor(() -> events.contains("AdLoaded " + unitId));
    }

    private Intent loadAndShowImageAd() throws InterruptedException {
        load("image-unit");
        AnkrAds.ShowView("image-unit");
        // Robolectric records the activity that ShowView starts instead of launching it, so the
        // intent is read from the host's shadow.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void startsSessionAndARefusedStartLeavesItUninitialized() throws Exception {
        assertTrue(AnkrAds.IsInitialized());

        AnkrAds.Initialize(host, "", "device", "wallet", "en");
        waitFor(() -> !AnkrAds.IsInitialized());
        // image-unit was never loaded in this test, yet the toast is the initialization one, so
        // that check wins.
        AnkrAds.ShowView("image-unit");
        assertEquals("Ads are not initialized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadsAnImageAd() throws Exception {
        load("image-unit");
        // The texture is awaited on its own after AdLoaded. Both the texture and the cached file
        // must hold the exact PNG bytes.
        waitFor(() -> textures.containsKey(image.uuid));
        assertArrayEquals(picture, textures.get(image.uuid));
        assertArrayEquals(picture, cachedFile(image.uuid));
    }

    @Test
    public void loadsAVideoAd() throws Exception {
        load("video-unit");
        // Video content is cached to a file only; no texture callback comes for it.
        assertArrayEquals(new byte[]{1, 2, 3}, cachedFile(video.uuid));
        assertTrue(textures.isEmpty());
    }

    @Test
    public void loadsAnAdTextureOfTheImageType() throws Exception {
        // A texture load on video-unit passes over the video and delivers the image behind it,
        // while AdLoaded still names the unit.
        AnkrAds.LoadAdTexture("video-unit", "device");
        waitFor(() -> events.contains("AdLoaded video-unit") && textures.containsKey(image.uuid));
        assertFalse(textures.containsKey(video.uuid));
    }

    @Test
    public void noSuitableAdGivesThePlaceholder() throws Exception {
        load("empty-unit");
        assertTrue(textures.get("PlaceholderAd").length > 0);
        assertArrayEquals(textures.get("PlaceholderAd"), cachedFile("PlaceholderAd"));
    }

    @Test
    public void anExpiredSessionIsStartedAgainAndTheLoadRetried() throws Exception {
        // With sessions cleared, the next ad request gets code 1. Events are cleared so that
        // AdInitialized can only come from the fresh start the load triggers before it retries.
        server.endSessions();
        events.clear();
        load("image-unit");
        assertTrue(events.contains("AdInitialized"));
    }

    @Test
    public void aFailureCodeGivesAdFailedToLoad() throws Exception {
        AnkrAds.LoadAd("", "device");
        waitFor(() -> events.contains("AdFailedToLoad "));
    }

    @Test
    public void showViewToastsWhenTheAdIsNotLoadedOrNotReady() throws Exception {
        // A unit that LoadAd never saw is refused with a toast.
        AnkrAds.ShowView("never-loaded");
        assertEquals("Ad unit is not loaded yet", ShadowToast.getTextOfLatestToast());

        // Both units get the placeholder, cached once per load; showing the first takes its file.
        load("empty-a");
        load("empty-b");
        AnkrAds.ShowView("empty-a");
        AnkrAds.ShowView("empty-b");
        assertEquals("Ad content not ready yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsALoadedAd() throws Exception {
        // The image ad is rewarded and needs 3 of 5 seconds. Its server fields arrive in the
        // AdViewData extra, and texture type "image" becomes MediaType.Image.
        Intent intent = loadAndShowImageAd();
        assertTrue(events.contains("AdOpened"));
        assertEquals(AdView.class.getName(), intent.getComponent().getClassName());
        AdMetadata data = (AdMetadata) intent.getSerializableExtra("AdViewData");
        assertEquals("example.com", data.redirect);
        assertEquals(3, data.requiredTimeInSeconds);
        assertEquals(5, data.timeInSeconds);
        assertEquals("rewarded", data.adType);
        assertEquals(MediaType.Image, data.type);
        // filePath names the cached copy of the downloaded picture.
        assertArrayEquals(picture, Files.readAllBytes(Paths.get(data.filePath)));
        // The show report is polled for. Its line ends with the started_at value, so only "show
        // <uuid> " is matched.
        waitFor(() -> server.recorded().stream().anyMatch(e -> e.startsWith("show " + image.uuid + " ")));
    }

    @Test
    public void tappingAShownAdOpensItsRedirect() throws Exception {
        // Builds the AdView from the intent ShowView produced, so it reads the real cached picture
        // and the image view gets a drawable.
        AdView adView = Robolectric.buildActivity(AdView.class, loadAndShowImageAd()).setup().get();
        ImageView imageView = adView.findViewById(R.id.image_view);
        assertNotNull(imageView.getDrawable());
        imageView.performClick();
        assertTrue(events.contains("AdClicked image-unit"));
        Intent browser = shadowOf(adView).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com", browser.getDataString());
        // The tap also reports engage with a clicked_at value, which is matched by prefix.
        waitFor(() -> server.recorded().stream().anyMatch(e -> e.startsWith("engage " + image.uuid + " ")));
    }
}
