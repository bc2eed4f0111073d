/*
 * Callbacks through which AnkrAds reports session, loading, display, click, reward and texture
 * events to the host app.
 */
package com.dranono.nativeads;

public interface IAdsEventListener {
    void AdInitialized();
    void AdLoaded(String unitId);
    void AdFailedToLoad(String unitId);
    void AdClicked(String unitId);
    void AdOpened();
    void AdCanceled();
    void AdRewarded(String unitId);
    void AdFinished();
    void AdTextureReceived(String dataId, byte[] data);
    void Error(String message);
}
