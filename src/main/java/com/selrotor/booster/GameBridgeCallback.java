package com.selrotor.booster;

import java.util.Map;

/**
 * What a GameBridge asks of the page that hosts the game (FeastGameViewAdapter). The bridge calls
 * it on the main thread.
 */
public interface GameBridgeCallback {
    void didInitialize();

    /**
     * Hands data (JSON text) to the game's handler waiting under invokeId.
     */
    void evalJSHandlerWithAction(String invokeId, String data);

    void onGameStarted();

    void onGameFinished();

    void runOnUiThread(Runnable runnable);

    void onGamePaused();

    FeastGameViewAdapter getAdapter();

    void loadInterstitialAd(ResultCallback<String> callback);

    void showInterstitialAd(ResultCallback<String> callback);

    void loadRewardedVideo(ResultCallback<String> callback);

    void showRewardedVideo(RewardCallback callback);

    void onStartImpressions(int startImpressions);

    void onCloseRequested();

    void adShowChanceArrived(boolean onPage, PlacementType placementType);

    void onCustomEvent(Map<String, Object> extras);
}
