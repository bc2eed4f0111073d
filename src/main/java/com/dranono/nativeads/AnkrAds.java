/*
 * Entry point for the host app: Initialize opens a session, LoadAd or LoadAdTexture requests an ad
 * for a unit and downloads its content into a cache file, and ShowView opens AdView with it.
 * HandleLoadAdResult chooses among preloading, a bundled placeholder image, a session restart with
 * retry, and failure, while ProcessAdRequestResult writes the bytes and reports AdLoaded. Results
 * reach IAdsEventListener, some posted to the main thread and some called directly. ShowView needs
 * the session flag, a stored slot and a cached file, and it consumes both the slot and the path,
 * so each load supports one showing.
 */
package com.dranono.nativeads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ads.AdsRequests;
import ads.model.AdCreative;
import ads.model.AdMetadata;
import ads.model.AdSlot;
import ads.model.MediaAsset;
import ads.model.MediaType;

import util.thread.MainThreadRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static facade: one activity, one listener and one session for the whole process. Loaded slots
 * are kept per unit id, and cached file paths per ad uuid.
 */
public class AnkrAds {

    /**
     * Set only by ProcessStartRequestResult: true after a start result of 0, false on null or any
     * other code.
     */
    private static boolean _isInitialized;
    private static IAdsEventListener _adsEventListener;

    /**
     * Unit id to the slot whose content is loading or loaded; the synchronized wrapper makes each
     * single get, put and remove atomic.
     */
    private static final Map<String, AdSlot> UnitIdSlotsMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Ad uuid to the absolute path of the cache file holding that ad's content; the entry is
     * removed when a view is set up from it.
     */
    private static final Map<String, String> AdDataFileMap = Collections.synchronizedMap(new HashMap<>());

    private static Activity _activity;
    private static String _walletAddress;
    private static String _appId;
    private static String _language;

    private static final String TAG = "AnkrAds";

    public static void SetAdsEventListener(IAdsEventListener listener) {
        _adsEventListener = listener;
    }

    public static void Initialize(Activity activity, String appId, String apiKey, String walletAddress, String language) {
        _walletAddress = walletAddress;
        _appId = appId;
        _language = language;
        _activity = activity;

        // The fields above are stored first so a later session restart can reuse them;
        // _isInitialized becomes true only when the callback reports code 0.
        AdsRequests.startSession(appId, apiKey, walletAddress, language, AnkrAds::ProcessStartRequestResult);
    }

    public static boolean IsInitialized() {
        return _isInitialized;
    }

    public static void LoadAd(final String unitId, String apiKey) {
        // The unit id and apiKey are captured so the result handler can retry with them after a
        // session restart.
        AdsRequests.requestAd(unitId, apiKey, (slot) -> HandleLoadAdResult(unitId, apiKey, slot, MediaType.None), MediaType.None);
    }

    public static void LoadAdTexture(final String unitId, String apiKey) {
        AdsRequests.requestAd(unitId, apiKey, (slot) -> HandleLoadAdResult(unitId, apiKey, slot, MediaType.Image), MediaType.Image);
    }

    private static void HandleLoadAdResult(final String unitId, String apiKey, AdSlot slot, MediaType textureType) {
        // A null slot means the request failed before any answer.
        if (slot == null) {
            if (_adsEventListener != null) {
                MainThreadRunner.runOnMainThread(() -> _adsEventListener.AdFailedToLoad(unitId));
            }
            return;
        }
        // Code 0 preloads real content, 1004 substitutes a bundled image, 1 restarts the session
        // and reloads, and any other code reports a load failure.
        switch (slot.code) {
            case 0:
                PreloadAdContent(slot, unitId);
                break;

            case 1004:
                Log.d(TAG, "No suitable ad found, showing placeholder");
                PreparePlaceholderAd(slot, unitId);
                break;

            case 1:
                Log.d(TAG, "Ankr Ads session expired. Calling Initialize First ");

                // Restart the session, then retry loading the ad
                if (_isInitialized) {
                    // Retries only if a session was established earlier, with the first load's
                    // texture type.
                    AdsRequests.startSession(_appId, apiKey, _walletAddress, _language, (code) -> {
                        // Updates _isInitialized first; a failed restart leaves it false and no
                        // reload runs.
                        ProcessStartRequestResult(code);
                        if (code != null && code == 0) {
                            if (textureType == MediaType.Image) LoadAdTexture(unitId, apiKey);
                            else LoadAd(unitId, apiKey);
                        }
                    });
                }
                break;

            default:
                if (_adsEventListener != null) {
                    MainThreadRunner.runOnMainThread(() -> _adsEventListener.AdFailedToLoad(unitId));
                }
                Log.d(TAG, "Ankr Ads result code: " + slot.code);
                break;
        }
    }

    public static void ShowView(final String unitId) {
        if (!_isInitialized) {
            Toast.makeText(_activity, "Ads are not initialized", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks run in order: initialized, slot present, content file present; each failure only
        // shows a toast.
        AdSlot slot = UnitIdSlotsMap.get(unitId);
        if (slot == null)  {
            Toast.makeText(_activity, "Ad unit is not loaded yet", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each stored slot can be shown once; the next show needs another load to store a new one.
        UnitIdSlotsMap.remove(unitId);

        String key = slot.ad.uuid;
        // Present only after ProcessAdRequestResult has written the file under this uuid.
        if (AdDataFileMap.get(key) == null) {
            Toast.makeText(_activity, "Ad content not ready yet", Toast.LENGTH_SHORT).show();
            return;
        }

        // SetupView must run before startActivity because it sets AdView's static callbacks and
        // consumes the cached path into the metadata.
        Intent intent = SetupView(slot, unitId);
        if (_adsEventListener != null) _adsEventListener.AdOpened();

        AdEventReporter.reportShowEvent(key);

        _activity.startActivity(intent);
    }

    private static void PreparePlaceholderAd(AdSlot slot, final String unitId) {
        AdCreative placeholder = new AdCreative();
        placeholder.type = MediaType.Image;
        placeholder.textureWidth = 300;
        placeholder.textureHeight = 600;
        placeholder.uuid = "PlaceholderAd";
        // The server's slot is kept but its creative is replaced, so ShowView later sets up an
        // image view for the placeholder.
        slot.ad  = placeholder;
        UnitIdSlotsMap.put(unitId, slot);

        // Without a listener nothing is written to the cache for this load.
        if (_adsEventListener != null) {
            Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.download);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 100 yields the byte array used both for the texture callback and for
            // the cache file.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            // Called directly, not posted to the main thread. ProcessAdRequestResult then posts
            // AdLoaded for this unit.
            _adsEventListener.AdTextureReceived(placeholder.uuid, byteArray);

            MediaAsset asset = new MediaAsset(placeholder.uuid);
            asset.data = byteArray;
            ProcessAdRequestResult(asset, unitId);
        }
    }

    private static void ProcessStartRequestResult(Integer code) {
        if (code == null) {
            _isInitialized = false;
        }
        else if (code == 0) {
            _isInitialized = true;
            if (_adsEventListener != null) {
                MainThreadRunner.runOnMainThread(() -> _adsEventListener.AdInitialized());
            }
        }
        else {
            Log.d(TAG, "Code" + code);
            _isInitialized = false;
        }
    }

    private static void PreloadAdContent(AdSlot slot, final String unitId) {
        // Stored before the download, so until the file is written ShowView finds the slot and
        // reports that the content is not ready.
        UnitIdSlotsMap.put(unitId, slot);

        Log.d(TAG, "Start preloading ad content");

        AdCreative creative = slot.ad;
        String uuid = creative.uuid;
        MediaType type = creative.type;

        // Video goes through fetchTexture; images use fetchBufferedTexture and also hand their
        // bytes to AdTextureReceived. Other types fetch nothing, so no load event follows.
        switch (type) {
            case Video:
                AdsRequests.fetchTexture(uuid, (asset) -> ProcessAdRequestResult(asset, unitId));
                break;

            case Image:
                AdsRequests.fetchBufferedTexture(uuid, (asset) -> {
                    // The file write and AdLoaded come before the texture callback, which runs
                    // directly on the fetch callback's thread.
                    ProcessAdRequestResult(asset, unitId);
                    if (_adsEventListener != null && asset != null) {
                        _adsEventListener.AdTextureReceived(asset.name, asset.data);
                    }
                });
                break;
        }
    }

    // Writes the downloaded ad content to a temp file in the cache dir and remembers its path
    private static void ProcessAdRequestResult(final MediaAsset asset, final String unitId) {
        // A null asset means the fetch failed.
        if (asset == null) {
            if (_adsEventListener != null) {
                MainThreadRunner.runOnMainThread(() -> _adsEventListener.AdFailedToLoad(unitId));
            }
            return;
        }
        String name = asset.name;
        byte[] data = asset.data;
        File outputDir = _activity.getApplicationContext().getCacheDir();

        try {
            // File.createTempFile needs a prefix of at least three characters and adds a unique
            // part, so repeated loads of the same uuid get distinct files and the map keeps the
            // newest path.
            File outputFile = File.createTempFile(name, ".ankrad", outputDir);
            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                out.write(data, 0, data.length);
            }
            // Stored under the asset name, but ShowView and GetCachedAdDataPath look it up by
            // creative uuid, so the two must match.
            AdDataFileMap.put(name, outputFile.getAbsolutePath());
            if (_adsEventListener != null) {
                MainThreadRunner.runOnMainThread(() -> _adsEventListener.AdLoaded(unitId));
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (_adsEventListener != null) {
                MainThreadRunner.runOnMainThread(() -> _adsEventListener.AdFailedToLoad(unitId));
            }
        }
    }

    private static Intent SetupView(AdSlot slot, final String unitId) {
        AdCreative creative = slot.ad;
        String uuid = creative.uuid;
        // These lambdas capture this slot's unitId and uuid, replacing whatever the previous
        // ShowView set.
        AdView.setClickHandler((View view) -> {
            if (_adsEventListener != null) _adsEventListener.AdClicked(unitId);
            AdEventReporter.reportEngageEvent(uuid);
        });
        AdView.setCloseCallback(() -> {
            if (_adsEventListener != null) _adsEventListener.AdCanceled();
        });
        AdView.setFinishCallback(() -> {
            if (_adsEventListener != null) _adsEventListener.AdFinished();
        });
        AdView.setRewardCallback(() -> {
            if (_adsEventListener != null) _adsEventListener.AdRewarded(unitId);
        });

        // Copies the creative's fields into the serializable metadata AdView reads; appTitle takes
        // the wallet address passed to Initialize.
        AdMetadata metadata = new AdMetadata();
        metadata.redirect = creative.redirect;
        metadata.requiredTimeInSeconds = creative.requiredTimeInSeconds;
        metadata.timeInSeconds = creative.timeInSeconds;
        metadata.filePath = GetCachedAdDataPath(uuid);
        metadata.appTitle = _walletAddress;
        metadata.type = creative.type;
        metadata.adType = creative.adType;

        Intent intent = new Intent(_activity, AdView.class);
        intent.putExtra("AdViewData", metadata);

        return intent;
    }

    private static String GetCachedAdDataPath(String dataId)
    {
        // Returns null when no file was written for this id; either way the entry is gone
        // afterwards, so each path is handed out once.
        String filePath = AdDataFileMap.get(dataId);
        AdDataFileMap.remove(dataId);
        return filePath;
    }
}
