package com.selrotor.booster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps an H5 game's own pages in its WebView, hands other links (store, app links) to the system,
 * and reports whether the game's page loaded.
 */
public class GameWebViewClient extends WebViewClient {
    private final Context context;
    private final int cpid;
    private final String gameName;
    private final Map<String, Object> params = new HashMap<>();

    public GameWebViewClient(Context context, int cpid, String gameName, int adSwitch, int gameId) {
        this.context = context;
        this.cpid = cpid;
        this.gameName = gameName;
        params.put("game_id", gameId);
        params.put("ad_switch", adSwitch);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openOutside(context, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        EventTracker2.get(cpid).trackEvent("Feast_Game_Loaded", gameName, params);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        EventTracker2.get(cpid).trackEvent("Feast_Game_Load_Failed", gameName, params);
    }

    /**
     * Web pages stay in the WebView (false); any other scheme goes to the app that handles it.
     */
    static boolean openOutside(Context context, String url) {
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            DebugLogger.d("GameWebViewClient", "no app for " + url);
        }
        return true;
    }
}
