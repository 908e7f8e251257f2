/*
 * Exposes one topic's settings by calling a content provider (addressed by
 * AutopilotProvider.getUri) with a method string and a Bundle that carries the topic id, then
 * reading the reply Bundle under a key equal to that method string. Reads such as status, typed
 * values, resources and members block on callProvider. Writes such as event logging and preload
 * changes go through callProviderAsync and return nothing. Any synchronous reply may also carry an
 * AUTOPILOT_ASSERT_ERROR string, which is passed to ErrorLog while the reply is still used.
 * registerListener attaches this store to the shared TopicUpdateReceiver, always on the main
 * thread.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.MembersImpl;
import net.vallara.autopilot.core.TopicStatusImpl;
import net.vallara.autopilot.core.resource.Resource;

public final class AutopilotTopicStore implements PreferenceStore {
    private final Context context;
    private final String topicId;
    private final TopicUpdateReceiver topicUpdateReceiver;

    private Listener listener;

    public AutopilotTopicStore(Context context, String topicId, TopicUpdateReceiver topicUpdateReceiver) {
        // The application context is kept so a shorter-lived context passed in, such as an
        // Activity, is not held for the store's lifetime.
        this.context = context.getApplicationContext();
        this.topicId = topicId;
        this.topicUpdateReceiver = topicUpdateReceiver;
    }

    /**
     * Shared lookup behind getString, getDouble and getBoolean: sends the topic id and variation
     * name and returns the raw object stored under the method key, which may be null; the callers
     * decide the fallback and the conversion.
     */
    private static Object getVariationToTest(Context context, String topicId, String variation) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
        bundle.putString("EXTRA_KEY_VARIATION_NAME", variation);
        Bundle result = ContentCaller.callProvider(context, AutopilotProvider.getUri(context), "CALL_GET_VARIATION_TO_TEST_NOW", null, bundle);
        // The value is taken before the error check, so a reported assert error never stops the
        // value from being returned.
        Object obj = result.get("CALL_GET_VARIATION_TO_TEST_NOW");
        if (!TextUtils.isEmpty(result.getString("AUTOPILOT_ASSERT_ERROR"))) {
            ErrorLog.report(context, result.getString("AUTOPILOT_ASSERT_ERROR"));
        }
        Logger2.logDebug("Autopilot-Variation", " topicID= " + topicId + " variationName= " + variation + " value= " + obj);
        return obj;
    }

    private static void logVariationError(Context context, String topicId, String variation) {
        ErrorLog.report(context, "getVariation err occur, topicID:" + topicId + " variationName:" + variation + " msg: " + "result is null");
    }

    /**
     * A TopicStatus is always returned: a null parcel is reported as a warning and replaced with
     * TopicStatusImpl.DEFAULT.
     */
    @Override
    public TopicStatus getCheckable() {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
        Bundle result = ContentCaller.callProvider(context, AutopilotProvider.getUri(context), "CALL_GET_TOPIC_STATUS", null, bundle);
        // The class loader must be set before getParcelable, or the Bundle cannot rebuild a
        // TopicStatusImpl from its parcel.
        result.setClassLoader(TopicStatusImpl.class.getClassLoader());
        TopicStatusImpl status = result.getParcelable("CALL_GET_TOPIC_STATUS");
        if (!TextUtils.isEmpty(result.getString("AUTOPILOT_ASSERT_ERROR"))) {
            ErrorLog.report(context, result.getString("AUTOPILOT_ASSERT_ERROR"));
        }
        if (status == null) {
            ErrorLog.reportWarning(context, "getStatus return invalid value. topicId = " + topicId);
            return TopicStatusImpl.DEFAULT;
        }
        return status;
    }

    @Override
    public String getString(String variationName, String def) {
        // A missing value is logged and the caller's default is returned; for example
        // getString("title", "x") yields "x" when the provider has nothing under that variation.
        Object ob = getVariationToTest(context, topicId, variationName);
        if (ob == null) {
            logVariationError(context, topicId, variationName);
            return def;
        }
        return ValueConverter.toText(ob);
    }

    @Override
    public double getDouble(String variationName, double def) {
        Object ob = getVariationToTest(context, topicId, variationName);
        if (ob == null) {
            logVariationError(context, topicId, variationName);
            return def;
        }
        return ValueConverter.toDouble(ob);
    }

    @Override
    public boolean getBoolean(String variation, boolean def) {
        Object ob = getVariationToTest(context, topicId, variation);
        if (ob == null) {
            logVariationError(context, topicId, variation);
            return def;
        }
        return ValueConverter.toBoolean(ob);
    }

    @Override
    public FileSource getFileSource(String variation) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
        bundle.putString("EXTRA_KEY_VARIATION_NAME", variation);
        Bundle res = ContentCaller.callProvider(context, AutopilotProvider.getUri(context), "CALL_GET_VARIATION_RESOURCE", null, bundle);
        res.setClassLoader(Resource.class.getClassLoader());
        Resource resource = res.getParcelable("CALL_GET_VARIATION_RESOURCE");
        if (!TextUtils.isEmpty(res.getString("AUTOPILOT_ASSERT_ERROR"))) {
            ErrorLog.report(context, res.getString("AUTOPILOT_ASSERT_ERROR"));
        }
        Logger2.logDebug("Autopilot-Variation", " mTopicId=" + topicId + " variationName=" + variation + " value=" + resource);
        return resource;
    }

    @Override
    public ConfigReader2 getRecord(String variation) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
        bundle.putString("EXTRA_KEY_VARIATION_NAME", variation);
        Bundle res = ContentCaller.callProvider(context, AutopilotProvider.getUri(context), "CALL_GET_VARIATION_MEMBERS", null, bundle);
        res.setClassLoader(MembersImpl.class.getClassLoader());
        if (!TextUtils.isEmpty(res.getString("AUTOPILOT_ASSERT_ERROR"))) {
            ErrorLog.report(context, res.getString("AUTOPILOT_ASSERT_ERROR"));
        }
        MembersImpl resource = res.getParcelable("CALL_GET_VARIATION_MEMBERS");
        // A missing parcel yields an empty MembersImpl for this topic and variation, so callers
        // never receive null.
        if (resource == null) {
            logVariationError(context, topicId, variation);
            return new MembersImpl(topicId, variation);
        }
        Logger2.logDebug("Autopilot-Variation", " mTopicId= " + topicId + " variationName = " + variation + " value= " + resource);
        return resource;
    }

    @Override
    public void clear() {
        // An empty topic id sends nothing, because the provider call is keyed by that id.
        if (!TextUtils.isEmpty(topicId)) {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
            ContentCaller.callProviderAsync(context, AutopilotProvider.getUri(context), "CALL_PRELOAD_RESOURCE", null, bundle);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        Bundle bundle = new Bundle();
        // The provider takes a list of topic ids, so this single topic is wrapped in a one-element
        // list; true adds it to auto-preload and false removes it.
        ArrayList<String> list = new ArrayList<>();
        list.add(topicId);
        bundle.putStringArrayList("EXTRA_KEY_TOPIC_ID_LIST", list);
        String method = enabled ? "CALL_ADD_AUTO_PRELOAD_TOPICS" : "CALL_REMOVE_AUTO_PRELOAD_TOPICS";
        ContentCaller.callProviderAsync(context, AutopilotProvider.getUri(context), method, null, bundle);
    }

    @Override
    public void remove(String name) {
        // Removing logs the event with a null value, which leaves EXTRA_KEY_EVENT_VALUE out of the
        // Bundle.
        putDouble(name, null);
    }

    @Override
    public void putDouble(String event, Double value) {
        Bundle bundle = new Bundle();
        // Without a topic id, the event is reported to ErrorLog and dropped rather than sent.
        if (TextUtils.isEmpty(topicId)) {
            ErrorLog.report(context, "topicID must not be null. (topicID: " + context + ")");
            return;
        }
        bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
        bundle.putString("EXTRA_KEY_EVENT_NAME", event);
        if (value != null) {
            bundle.putDouble("EXTRA_KEY_EVENT_VALUE", value);
        }
        ContentCaller.callProviderAsync(context, AutopilotProvider.getUri(context), "CALL_LOG_TOPIC_EVENT", null, bundle);
    }

    @Override
    public void registerListener(final Listener listener) {
        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                if (AutopilotTopicStore.this.listener != listener) {
                    if (AutopilotTopicStore.this.listener == null) {
                        topicUpdateReceiver.addListener(AutopilotTopicStore.this);
                    } else if (listener == null) {
                        topicUpdateReceiver.removeListener(AutopilotTopicStore.this);
                    }
                    AutopilotTopicStore.this.listener = listener;
                }
            }
        });
    }

    /**
     * Returns the listener last set on the main thread by registerListener, or null.
     */
    Listener getListener() {
        return listener;
    }

    String getTopicId() {
        return topicId;
    }
}
