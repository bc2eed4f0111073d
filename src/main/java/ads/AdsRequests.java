/*
 * Static entry points that each build a fresh request object, set its arguments and callback, and
 * start it on a new thread, returning at once. Results arrive on that background thread, not the
 * caller's, and are null when the call failed with an I/O error.
 */
package ads;

import android.util.Log;

import ads.model.AdSlot;
import ads.model.MediaAsset;
import ads.model.MediaType;

public class AdsRequests {
    public static void requestAd(String unitId, String deviceId, ResultCallback<AdSlot> callback, MediaType textureType) {

        AdPostRequest requester = new AdPostRequest();
        Log.d("NimbusAds", "Nimbus Ads Executing Ad Request " + "unitId:" + unitId + " deviceId: " + deviceId);

        // The order must match AdPostRequest.setArgs: unit id, device id, texture type.
        requester.setArgs(new String[]{unitId, deviceId, textureType.toString()});
        requester.setCallback(callback);

        Thread t = new Thread(requester);
        t.start();
    }

    public static void startSession(String appId, String deviceId, String walletAddress, String language, ResultCallback<Integer> callback) {

        StartPostRequest requester = new StartPostRequest();
        Log.d("NimbusAds", "Nimbus Ads Executing Start Request " + "wallet:" + walletAddress + " appId: " + appId + " language: " + language);

        // The order must match StartPostRequest.setArgs: app id, device id, wallet address,
        // language.
        requester.setArgs(new String[]{appId, deviceId, walletAddress, language});
        requester.setCallback(callback);

        Thread t = new Thread(requester);
        t.start();
    }

    public static void fetchTexture(String adId, ResultCallback<MediaAsset> callback) {

        TextureRequest requester = new TextureRequest();

        requester.setAdId(adId);
        requester.setCallback(callback);

        Thread t = new Thread(requester);
        t.start();
    }

    public static void fetchBufferedTexture(String textureName, ResultCallback<MediaAsset> callback) {

        BufferedTextureRequest requester = new BufferedTextureRequest();

        // The asset starts with only a name; the request's response handler fills in its data
        // before delivering the same object.
        requester.setTexture(new MediaAsset(textureName));
        Log.d("NimbusAds", "Nimbus Ads Executing GetAdTexture Request");
        requester.setCallback(callback);

        Thread t = new Thread(requester);
        t.start();
    }
}
