/*
 * Sends show and engage events for an ad: each call builds a request holding the ad id and the
 * current Unix time, then runs it on a new thread and returns without waiting.
 */
package com.dranono.nativeads;

import android.util.Log;

import ads.TimeUtil;

import ads2.EngagePostRequest;
import ads2.ShowPostRequest;

class AdEventReporter {

    static public void reportShowEvent(String adId) {
        ShowPostRequest showReq = new ShowPostRequest();

        Log.d("AnkrAdsEvents", "Ankr Ads Executing Show Event Request adId:" + adId);

        String time = TimeUtil.currentUnixTime();
        // Order matters: the ad id comes first and the time string second.
        String arguments[] = {adId, time};
        showReq.setArguments(arguments);

        Thread thread = new Thread( showReq);
        thread.start();
    }

    static public void reportEngageEvent(String adId) {
        EngagePostRequest engageReq = new EngagePostRequest();

        Log.d("AnkrAdsEvents", "Ankr Ads Executing Engage Event Request adId:" + adId);

        String time = TimeUtil.currentUnixTime();
        String arguments[] = {adId, time};
        engageReq.setArguments(arguments);

        Thread thread = new Thread( engageReq);
        thread.start();
    }
}
