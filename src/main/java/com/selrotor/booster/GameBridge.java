package com.selrotor.booster;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The JavaScript side of an H5 game talks to the app through this object, added to its page as
 * "H5GameBridge". A call that waits for an answer passes an invokeId, and the answer comes back
 * through HighFive._invokeDidFinish(invokeId, data). The page calls in on a WebView thread, so
 * every call is handed to the main thread.
 */
public class GameBridge {
    private final int cpid;
    private GameBridgeCallback callback;

    public GameBridge(int cpid) {
        this.cpid = cpid;
    }

    public void setCallback(GameBridgeCallback callback) {
        this.callback = callback;
    }

    /**
     * Answers with the game's cpid, id and name.
     */
    @JavascriptInterface
    public void initialize(final String invokeId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.didInitialize();
                JSONObject info = new JSONObject();
                try {
                    info.put("cpid", cpid);
                    FeastModel model = callback.getAdapter().getModel();
                    if (model instanceof FeastGameModel) {
                        info.put("gameId", ((FeastGameModel) model).getGameId());
                        info.put("gameName", ((FeastGameModel) model).getGameName());
                    }
                } catch (JSONException e) {
                    DebugLogger.d("GameBridge", e.toString());
                }
                callback.evalJSHandlerWithAction(invokeId, info.toString());
            }
        });
    }

    @JavascriptInterface
    public void gameStarted() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onGameStarted();
            }
        });
    }

    @JavascriptInterface
    public void gamePaused() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onGamePaused();
            }
        });
    }

    @JavascriptInterface
    public void gameFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onGameFinished();
            }
        });
    }

    @JavascriptInterface
    public void loadInterstitialAd(final String invokeId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.loadInterstitialAd(answer(invokeId));
            }
        });
    }

    @JavascriptInterface
    public void showInterstitialAd(final String invokeId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.showInterstitialAd(answer(invokeId));
            }
        });
    }

    @JavascriptInterface
    public void loadRewardedVideo(final String invokeId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.loadRewardedVideo(answer(invokeId));
            }
        });
    }

    /**
     * Answers with {"amount": n, "name": "..."} once the video has earned its reward.
     */
    @JavascriptInterface
    public void showRewardedVideo(final String invokeId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.showRewardedVideo(new RewardCallback<Integer, String>() {
                    @Override
                    public void onReward(Integer rewardAmount, String rewardName) {
                        JSONObject reward = new JSONObject();
                        try {
                            reward.put("amount", rewardAmount);
                            reward.put("name", rewardName);
                        } catch (JSONException e) {
                            DebugLogger.d("GameBridge", e.toString());
                        }
                        if (callback != null) {
                            callback.evalJSHandlerWithAction(invokeId, reward.toString());
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void startImpressions(final int startImpressions) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStartImpressions(startImpressions);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCloseRequested();
            }
        });
    }

    /**
     * type is "INTERSTITIAL" or "REWARDED_VIDEO"; any other is ignored.
     */
    @JavascriptInterface
    public void adShowChance(final boolean onPage, String type) {
        final PlacementType placementType;
        try {
            placementType = PlacementType.valueOf(type);
        } catch (IllegalArgumentException | NullPointerException e) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.adShowChanceArrived(onPage, placementType);
            }
        });
    }

    /**
     * params is a JSON object; anything else is ignored.
     */
    @JavascriptInterface
    public void customEvent(String params) {
        final Map<String, Object> extras = JsonMapParser.parse(params);
        if (extras == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCustomEvent(extras);
            }
        });
    }

    private ResultCallback<String> answer(final String invokeId) {
        return new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                if (callback != null) {
                    callback.evalJSHandlerWithAction(invokeId, result);
                }
            }
        };
    }

    /**
     * Calls that come before the page has a callback, or after it was released, are dropped; so
     * is a call still waiting for the main thread when the page is released.
     */
    private void post(final Runnable call) {
        if (callback != null) {
            callback.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        call.run();
                    }
                }
            });
        }
    }
}
