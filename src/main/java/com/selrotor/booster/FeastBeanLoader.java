package com.selrotor.booster;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.vallara.feast.model.request.FeastListResponse;

/**
 * The feasts the feast server lists, found by cpid. The list is kept in the "LibFeast"
 * preferences and fetched again once per process in the background; only when none was ever
 * kept does a lookup wait for the download, and on the main thread for a few seconds at most,
 * since the game center screens look their games up as they draw.
 */
public class FeastBeanLoader {
    /** The base URL of the feast server; runs and tests point it at the stub server. */
    static final String PROP_BASE_URL = "booster.feast.url";
    private static final String DEFAULT_BASE_URL = "http://dev-giftsfeast.vallara.net";
    private static final String PREF_KEY_FEAST_LIST = "PREF_KEY_FEAST_LIST";
    private static final long MAIN_THREAD_WAIT_MILLIS = 3000;

    private static List<FeastListResponse.DataBean.FeastBean> feasts;
    private static boolean refreshStarted;

    private FeastBeanLoader() {
    }

    /**
     * null when the list has no feast with this cpid.
     */
    public static FeastListResponse.DataBean.FeastBean findFeastBean(Context context, int cpid) {
        for (FeastListResponse.DataBean.FeastBean bean : getFeasts(context)) {
            if (bean.getCpid() == cpid) {
                return bean;
            }
        }
        return null;
    }

    /**
     * The feast server, which also serves the game center's icon.
     */
    static String getBaseUrl() {
        return System.getProperty(PROP_BASE_URL, DEFAULT_BASE_URL);
    }

    static String getListUrl() {
        return getBaseUrl() + "/gamecenter/feasts";
    }

    private static List<FeastListResponse.DataBean.FeastBean> getFeasts(final Context context) {
        final Context appContext = context.getApplicationContext();
        boolean waitForDownload;
        synchronized (FeastBeanLoader.class) {
            if (feasts == null) {
                feasts = parse(PreferenceStore2.getInstance(appContext, "LibFeast").getString(PREF_KEY_FEAST_LIST));
            }
            waitForDownload = feasts == null;
            if (refreshStarted) {
                return feasts == null ? Collections.<FeastListResponse.DataBean.FeastBean>emptyList() : feasts;
            }
            refreshStarted = true;
        }
        final CountDownLatch downloaded = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(appContext);
                } finally {
                    downloaded.countDown();
                }
            }
        }, "FeastBeanLoader").start();
        if (waitForDownload) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    downloaded.await(MAIN_THREAD_WAIT_MILLIS, TimeUnit.MILLISECONDS);
                } else {
                    downloaded.await();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (FeastBeanLoader.class) {
            return feasts == null ? Collections.<FeastListResponse.DataBean.FeastBean>emptyList() : feasts;
        }
    }

    /**
     * A failed download keeps the list kept before, and the next process tries again.
     */
    private static void download(Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getListUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            String json = readAll(connection.getInputStream());
            List<FeastListResponse.DataBean.FeastBean> downloaded = parse(json);
            if (downloaded == null) {
                return;
            }
            synchronized (FeastBeanLoader.class) {
                feasts = downloaded;
            }
            PreferenceStore2.getInstance(context, "LibFeast").putString(PREF_KEY_FEAST_LIST, json);
        } catch (IOException e) {
            DebugLogger.d("FeastBeanLoader", "feast list not downloaded: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static List<FeastListResponse.DataBean.FeastBean> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            FeastListResponse response = new Gson().fromJson(json, FeastListResponse.class);
            if (response == null || response.getData() == null || response.getData().getFeasts() == null) {
                return null;
            }
            return response.getData().getFeasts();
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
