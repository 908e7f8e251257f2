/*
 * Supplies the User-Agent header value and the read timeout that HttpRequester uses.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

public class RequestConfig2 {
    static String getUserAgent(Context context) {
        String userAgent;

        // WebSettings.getDefaultUserAgent is used from API 17 on; before that, or if it throws,
        // the JVM's http.agent property is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }

        StringBuilder sb = new StringBuilder();
        // A null agent yields an empty string.
        int length = userAgent != null ? userAgent.length() : 0;
        for (int i = 0; i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > '\u001F' && c < '\u007f') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }

        return sb.toString();
    }

    static int getTimeout(Context context) {
        int timeout = 10_000;
        // Network types 2 and 3 get 30 s; every other value, including unknown ones, keeps 10 s.
        switch (NetworkTypeHelper.getNetworkType(context)) {
            case 2:
            case 3:
                timeout = 30_000;
                break;
            default:
                break;
        }

        return timeout;
    }
}
