/*
 * Caches remote-config topics as JSON objects keyed by topic id and answers variation lookups from
 * them. The cache is restored from a JSON file under the app's files directory in init, and
 * written back by tasks posted to TaskExecutor.postSerial. Every variation read goes through
 * loadTopic, which chooses between the current remote topic from RemoteConfigManager, the cached
 * copy and the bundled default, and queues a remote or default choice for caching through
 * updateTopic. String, resource and member getters then take one element of a variation's "values"
 * array, picked by its "strategy". init must run first, because it sets the context, registers the
 * session listeners and loads the saved file.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.vallara.autopilot.core.MembersImpl;
import net.vallara.autopilot.core.OccasionActionImpl;
import net.vallara.autopilot.core.resource.Resource;

/**
 * One shared instance comes from getInstance. The ConcurrentHashMap of topics is read on caller
 * threads in loadTopic and hasTopic, and is written by init and by tasks on the serial queue.
 */
public class AutopilotConfig {

    /**
     * This stays null until init stores it. init uses that null check to decide whether setup
     * still needs to run.
     */
    private Context context;

    /**
     * init sets this to current_config.json under the app's files directory, and saveTopics writes
     * to it.
     */
    private String configPath = "";

    private RemoteConfigManager topicStore;
    /**
     * Maps a topic id to its cached topic JSON. Keys come from each entry's "topic_id" when the
     * file is loaded, and from the requested topicID when updateTopic runs.
     */
    private ConcurrentHashMap<String, JsonObject> topics;

    private AutopilotConfig() {
        this.configPath = "";
        this.topicStore = RemoteConfigManager.getInstance();
        this.topics = new ConcurrentHashMap<>();
    }

    public static AutopilotConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Setup runs only while the stored context is null, so once a non-null context is stored,
     * later calls do nothing. A session start asks RemoteConfigManager to fetch if needed. A
     * session end stops fetching and then queues a save.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            SessionManager.getInstance().addSessionStartListener(new SessionManager.SessionStartListener() {
                @Override
                public void onSessionStart() {
                    RemoteConfigManager.getInstance().fetchConfigIfNeeded();
                }
            });
            SessionManager.getInstance().addSessionEndListener(new SessionManager.SessionEndListener() {
                @Override
                public void onSessionEnd() {
                    RemoteConfigManager.getInstance().stopFetching();
                    saveTopics();
                }
            });

            // The file holds {"topics": {...}}. Each entry whose object has "topic_id" is put
            // under that id, and entries without it are skipped.
            configPath = context.getFilesDir() + "/autopilot/current_config.json";
            JsonObject prevConfigs = null;
            if (new File(configPath).exists()) {
                prevConfigs = JsonUtils.readJsonFile(configPath);
                JsonElement temp = prevConfigs.get("topics");
                if (temp instanceof JsonObject) {
                    Set<Map.Entry<String, JsonElement>> entries = ((JsonObject) temp).entrySet();
                    for (Map.Entry<String, JsonElement> entry : entries) {
                        JsonObject value = entry.getValue().getAsJsonObject();
                        if (value.has("topic_id")) {
                            topics.put(value.get("topic_id").getAsString(), value);
                        }
                    }
                }
            }

            // When the stored config version differs from the app's version code, topics with no
            // current remote data are pruned. Any exception from pruning is logged and does not
            // escape init.
            int autoPilotConfigVersion = AutoPilotPrefs.getAutoPilotConfigVersion(context);
            int dataVersion = AppInfoUtils.getVersionCode(context);
            if (autoPilotConfigVersion != dataVersion) {
                try {
                    pruneTopics();
                } catch (Exception e2) {
                    ErrorLog.logError("do upgrade err :" + e2.getMessage());
                }
            }
        }
    }

    /**
     * 清除不存在的topic
     */
    private void pruneTopics() {
        // Removing entries while iterating is allowed here, because ConcurrentHashMap iterators
        // are weakly consistent and never throw ConcurrentModificationException.
        for (Map.Entry<String, JsonObject> entry : topics.entrySet()) {
            String topicID = entry.getKey();
            // A topic counts as gone when RemoteConfigManager returns an empty object for its id.
            if (RemoteConfigManager.getInstance().getCurrentTopic(topicID).size() == 0) {
                topics.remove(topicID);
            }
        }
        saveTopics();
    }

    /**
     * Returns a topic for reading variations and may queue it for caching. If the remote topic is
     * empty, or has all its resources, it is used when shouldUpdate allows it. For example, a
     * text_rtot remote topic with case_lan "en" on a "fr" device, with the SDK enabled and the
     * topic ready, fails shouldUpdate, so the default is returned and queued. Otherwise the cached
     * copy is used, or the default when there is no usable cached copy.
     */
    private JsonObject loadTopic(final String topicID) {
        JsonObject topic = RemoteConfigManager.getInstance().getCurrentTopic(topicID);
        // If the remote topic is empty or its resources are all present, it is kept only when
        // shouldUpdate allows it. Otherwise the bundled default is used, and that choice is queued
        // for caching.
        if (topic.size() == 0 || TopicUtils.areResourcesReady(context, topicID, topic)) {
            if (!shouldUpdate(topicID, topic)) {
                topic = RemoteConfigManager.getInstance().getDefaultTopic(topicID);
            }
            // This is copied to a final local for the Runnable. Caching happens later on the
            // serial queue, so the returned topic may not be in topics yet when this method
            // returns.
            final JsonObject data = topic;
            TaskExecutor.postSerial(new Runnable() {
                @Override
                public void run() {
                    updateTopic(topicID, data);
                }
            });
        } else {
            // This branch means the remote topic is non-empty but some of its resources are
            // missing.
            topic = topics.get(topicID);
            // The default is returned and queued whenever no cached copy exists or the cached
            // copy's resources are not all present.
            if (topic == null || !TopicUtils.areResourcesReady(context, topicID, topic)) {
                final JsonObject data = RemoteConfigManager.getInstance().getDefaultTopic(topicID);
                TaskExecutor.postSerial(new Runnable() {
                    @Override
                    public void run() {
                        // The map is checked again when the task runs, so a topic cached by an
                        // earlier queued task is not overwritten with the default.
                        if (!topics.containsKey(topicID)) {
                            updateTopic(topicID, data);
                        }
                    }
                });
                topic = data;
            }
        }
        return topic;
    }

    /**
     * Runs on the serial queue. It stores newTopic only when needsUpdate says so. It then logs a
     * "test" event when the new topic has a non-empty case id and the topic id does not start with
     * "topic-rp", and queues a save.
     */
    private void updateTopic(String topicID, JsonObject newTopic) {
        JsonObject oldTopic = topics.get(topicID);
        if (needsUpdate(oldTopic, newTopic)) {
            topics.put(topicID, newTopic);
            String caseID = TopicUtils.getCaseId(newTopic);
            if (!TextUtils.isEmpty(caseID)) {
                if (!TextUtils.isEmpty(topicID)) {
                    if (!topicID.startsWith("topic-rp")) {
                        AutopilotManager2.getInstance().logEventAsync(context, topicID, "test", null);
                    }
                }
            }
            saveTopics();
        }
    }

    /**
     * An empty or null new topic is never stored, and any new topic is stored when nothing is
     * cached. A one_time topic is stored whenever it has a non-empty case_id, even if that id
     * equals the cached one. Other topics are stored only when the case ids differ. For example,
     * old "a" and new "b" gives true, while both missing gives "" against "" and so false.
     */
    private boolean needsUpdate(JsonObject oldTopic, JsonObject newTopic) {
        try {
            if (newTopic == null || newTopic.isJsonNull() || newTopic.size() == 0) {
                return false;
            } else if (oldTopic == null) {
                return true;
            }

            if (newTopic.has("topic_type") && (newTopic.get("topic_type").getAsString()).equals("one_time")) {
                return newTopic.has("case_id") && !TextUtils.isEmpty(newTopic.get("case_id").getAsString());
            }
            // A missing case_id compares as the empty string.
            final String newCaseId = (newTopic.get("case_id") != null) ? newTopic.get("case_id").getAsString() : "";
            JsonObject oldTopicObj = oldTopic.getAsJsonObject();
            final String oldCaseId = (oldTopicObj.get("case_id") != null) ? oldTopicObj.get("case_id").getAsString() : "";
            return !TextUtils.equals(newCaseId, oldCaseId);
        } catch (Exception e2) {
            // Any parse failure, such as a non-string topic_type, is reported and treated as no
            // update.
            ErrorLog.report(context, "check isUpdateConfig err occur : " + e2.toString());
        }
        return false;
    }

    /**
     * 收集 one_day 类型 topic 的 case_id
     */
    private JsonArray getOneDayCaseIds() {
        // Collects case_id elements from cached topics whose topic_type is "one_day". An exception
        // ends the loop, and the ids already added are kept.
        JsonArray addCaseIDs = new JsonArray();
        if (!topics.isEmpty()) {
            try {
                for (Map.Entry<String, JsonObject> entry : topics.entrySet()) {
                    JsonObject one = entry.getValue();
                    if (one == null || one.get("topic_type") == null ||
                            !TextUtils.equals("one_day", one.get("topic_type").getAsString())) {
                        continue;
                    }
                    if (one.has("case_id")) {
                        addCaseIDs.add(one.get("case_id"));
                    }
                }
            } catch (Exception e) {
            }
        }
        return addCaseIDs;
    }

    /*********** Data Mgt Start ***********/
    JsonArray getCaseIds() {
        // The cached one_day ids come first, followed by those from
        // RemoteConfigManager.collectCaseIds. Duplicates are not removed.
        JsonArray caseIds = getOneDayCaseIds();
        caseIds.addAll(RemoteConfigManager.getInstance().collectCaseIds());
        return caseIds;
    }

    JsonArray getOccasionConfigs() {
        JsonArray configs = new JsonArray();
        // For each of the two occasion singleton types, the case id of its current remote topic is
        // added when that id is non-empty. So the result has zero to two entries.
        List<String> occasionValueList = Arrays.asList(new String[]{"occasion_value_mgt", "occasion_constraint_mgt"});
        for (String type : occasionValueList) {
            String topicID_occasion = RemoteConfigManager.getInstance().getSingletonId(type);
            JsonObject occasion = RemoteConfigManager.getInstance().getCurrentTopic(topicID_occasion);
            String caseId = TopicUtils.getCaseId(occasion);
            if (!TextUtils.isEmpty(caseId)) {
                configs.add(caseId);
            }
        }
        return configs;
    }
    /*********** Data Mgt end ***********/

    private JsonObject getVariationJson(String topicID, String variationID) {
        // The warning is only logged, and the lookup still goes ahead.
        if (!AutoPilotPrefs.isNewInitialUser(context)) {
            String warning = "Topic: " + topicID + ", variation: " + variationID
                    + ", gets variation before the SDK successfully fetched the remote config.";
            Logger2.logWarning("Autopilot-Warning", warning);
        }
        JsonObject result = null;
        try {
            // A missing "variations" node throws and is reported. An unknown variation id makes
            // Gson's getAsJsonObject return null, so null comes back without a report.
            JsonObject topic = loadTopic(topicID);
            JsonObject variations = topic.getAsJsonObject("variations");
            result = variations.getAsJsonObject(variationID);
        } catch (Exception e) {
            ErrorLog.report(context, "getVariationJson err occur, topicID:" + topicID + " variationName:" + variationID + " msg:" + e.toString());
        }
        return result;
    }

    /**
     * A localized value is tried first, and only when the SDK is enabled and the topic is ready.
     * The "langs" form wins over "language". If no localized value is found, the value comes from
     * "values" or from the variation itself. For example, with
     * {"strategy":"random","values":[{"value":"A"},{"value":"B"}]} the result is "A" or "B". A
     * null variation throws inside the try, so null is returned.
     */
    public String getStringValue(String topicID, String variationID) {
        try {
            JsonObject variation = getVariationJson(topicID, variationID);

            String value = null;
            if (RemoteConfigManager.getInstance().isSdkEnabled() && isTopicAllowed(topicID)) {
                String language = CommonUtils.getLanguageCode();
                if (variation.has("langs")) {
                    value = getLangsValue(variation, language);
                } else {
                    value = getLanguageValue(variation, language);
                }
                if (value != null) {
                    return value;
                }
            }
            JsonArray values = variation.getAsJsonArray("values");
            // Without a "values" array, the variation object itself must carry "value".
            JsonObject item = (values != null) ? values.get(chooseIndex(getStrategy(variation), values.size())).getAsJsonObject() : variation;
            value = item.get("value").getAsString();
            return value;
        } catch (Exception e) {
            ErrorLog.report(context, "getVariationToTestNow err occur, topicID:" + topicID + " variationName:" + variationID + " msg:" + e.toString());
        }
        return null;
    }

    /**
     * "language" maps a language code to a single string. A missing map or a missing code gives
     * null, so the caller falls back to the non-localized value.
     */
    private String getLanguageValue(JsonObject variation, String language) {
        JsonObject languages = variation.getAsJsonObject("language");
        if (languages != null) {
            JsonElement langValue = languages.get(language);
            if (langValue != null) {
                return langValue.getAsString();
            }
        }
        return null;
    }

    /**
     * "langs" maps a language code to an array of strings, and one of them is picked with the
     * variation's strategy. The caller only comes here after checking that "langs" exists.
     */
    private String getLangsValue(JsonObject variation, String language) {
        JsonObject languages = variation.getAsJsonObject("langs");
        JsonArray langValue = languages.getAsJsonArray(language);

        if (langValue != null) {
            return langValue.get(chooseIndex(getStrategy(variation), langValue.size())).getAsString();
        }
        return null;
    }

    /**
     * A variation without "strategy" gives "", which chooseIndex treats as index 0.
     */
    private String getStrategy(JsonObject variation) {
        JsonElement strategy = variation.get("strategy");
        return strategy == null ? "" : strategy.getAsString();
    }

    /**
     * Picks one "values" element, or uses the whole variation when there is no array, and builds
     * the resource from it. Any failure is reported and null is returned.
     */
    public Resource getResourceValue(String topicID, String variationID) {
        try {
            JsonObject variation = getVariationJson(topicID, variationID);
            JsonArray values = variation.getAsJsonArray("values");
            JsonObject value = (values != null) ? values.get(chooseIndex(getStrategy(variation), values.size())).getAsJsonObject() : variation;
            return Resource.fromJson(context, topicID, value);
        } catch (Exception e) {
            ErrorLog.report(context, "getVariationResourceToTestNow err occur, topicID:" + topicID + " variationName:" + variationID + " msg:" + e.toString());
        }
        return null;
    }

    /**
     * "random" gives a uniform index in [0, size), since Math.random() is below 1. For example,
     * size 3 and 0.7 gives 2. Every other strategy, "sole" included, gives 0. With size 0 the
     * result is 0, and the caller's get(0) throws into its catch.
     */
    private int chooseIndex(String strategy, int size) {
        int index = 0;
        switch (strategy) {
            case "random":
                index = (int) (Math.random() * size);
                break;
            case "sole":
            default:
                break;
        }
        return index;
    }

    /**
     * Always returns a MembersImpl. If an exception occurs partway, the members set before it are
     * kept and the error is reported.
     */
    public MembersImpl getMembers(String topicID, String variationID) {
        MembersImpl members = new MembersImpl(topicID, variationID);
        try {
            JsonObject variation = getVariationJson(topicID, variationID);
            // In this case the default topic object itself is read as the variation.
            if (variation == null) {
                //default ID
                variation = RemoteConfigManager.getInstance().getDefaultTopic(topicID);
            }
            JsonObject membersTypeMap = variation.getAsJsonObject("members_type");
            if (membersTypeMap == null) {
                //fall back to the single "member_type" field
                membersTypeMap = new JsonParser().parse(variation.get("member_type").getAsString()).getAsJsonObject();
            }
            if (membersTypeMap == null) {
                ErrorLog.report(context, "getVariationToTestNow err occur, topicID:" + topicID + " variationName:" + variationID + " msg: node \"members_type\" is missing");
                return members;
            }
            JsonArray values = variation.getAsJsonArray("values");
            if (values != null) {
                // One element of "values" is chosen. Each key named in the type map must be an
                // object inside it that carries "value", and the "url" type passes that whole
                // object to Resource.fromJson.
                JsonObject value = values.get(chooseIndex(getStrategy(variation), values.size())).getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> set = membersTypeMap.entrySet();
                for (Map.Entry<String, JsonElement> entry : set) {
                    String memberType = entry.getValue().getAsString();
                    String key = entry.getKey();
                    // Each member is an object whose "value" is read. The "url" type passes the
                    // whole object to Resource.fromJson.
                    JsonObject tmpValue = value.getAsJsonObject(key);
                    JsonElement tmpJsonValue = tmpValue.get("value");
                    // A member type not listed here is skipped without setting anything.
                    switch (memberType) {
                        case "string":
                            members.setString(key, tmpJsonValue.getAsString());
                            break;
                        case "boolean":
                            members.setBoolean(key, tmpJsonValue.getAsBoolean());
                            break;
                        case "double":
                            members.setDouble(key, tmpJsonValue.getAsDouble());
                            break;
                        case "url":
                            Resource res = Resource.fromJson(context, topicID, tmpValue);
                            if (res != null) {
                                members.setResource(key, res);
                            }
                            break;
                    }
                }
            } else {
                //single member
                JsonElement value = variation.get("value");
                // In the single form, "value" is a string holding a JSON object of member values.
                // "url" members pass the string itself to Resource.fromValue.
                JsonObject memberValue = new JsonParser().parse(value.getAsString()).getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> set = membersTypeMap.entrySet();
                for (Map.Entry<String, JsonElement> entry : set) {
                    String memberType = entry.getValue().getAsString();
                    String key = entry.getKey();
                    // A key that is missing from the parsed value object throws in the getter and
                    // ends the loop through the catch.
                    JsonElement tmpValue = memberValue.get(key);
                    switch (memberType) {
                        case "string":
                            members.setString(key, tmpValue.getAsString());
                            break;
                        case "boolean":
                            members.setBoolean(key, tmpValue.getAsBoolean());
                            break;
                        case "double":
                            members.setDouble(key, tmpValue.getAsDouble());
                            break;
                        case "url":
                            Resource res = Resource.fromValue(context, topicID, tmpValue.getAsString());
                            if (res != null) {
                                members.setResource(key, res);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLog.report(context, "getVariationToTestNow err occur, topicID:" + topicID + " variationName:" + variationID + " msg:" + e.toString());
        }
        return members;
    }

    /**
     * Reads topic_type from the current remote topic. A missing or empty type is reported and
     * returned as "".
     */
    private String getTopicType(String topicID) {
        JsonObject statusObj = RemoteConfigManager.getInstance().getCurrentTopic(topicID);
        JsonElement statusEle = statusObj.get("topic_type");
        String type = "";
        if (statusEle != null) {
            type = statusObj.get("topic_type").getAsString();
        }
        if (TextUtils.isEmpty(type)) {
            ErrorLog.report(context, "topicID:" + topicID + " has no topic type !!!");
        }
        return type;
    }

    /**
     * Persistent topic types are read directly from remote data. Other types come from the cache,
     * which only holds them after an earlier lookup through loadTopic has cached them. Until then
     * null is returned and a warning is reported.
     */
    JsonObject getTopicObject(String topicID) {
        JsonObject topic;
        String topicType = getTopicType(topicID);
        if (TopicUtils.isPersistentTopicType(topicType)) {
            topic = RemoteConfigManager.getInstance().getCurrentTopic(topicID);
        } else {
            topic = topics.get(topicID);
            if (topic == null) {
                String warning = "PLEASE CALL (getStringToTestNow/getDoubleToTestNow/getBooleanToTestNow/getStringListToTestNow/getVariationMemberType) WITH topicID:" + topicID + " FIRST!!!";
                ErrorLog.report(context, warning);
            }
        }
        return topic;
    }

    /**
     * The three setters pass the property straight to RemoteConfigManager.
     */
    public void setString(String key, String value) {
        topicStore.setStringProperty(key, value);
    }

    public void setDouble(String key, double value) {
        topicStore.setNumberProperty(key, value);
    }

    public void setBoolean(String key, boolean value) {
        topicStore.setBooleanProperty(key, value);
    }

    /**
     * On the serial queue, case_id is removed in place from cached one_day topics, and the map
     * needs no re-put because it holds the same objects. A save is queued afterwards. A cached
     * topic with no topic_type throws, which ends the task without saving. reloadOneDayTopics is
     * called on the caller's thread and may run before the task.
     */
    void clearOneDayCases() {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    if (topics.isEmpty()) {
                        return;
                    }

                    //one_day 类型的 topic 移除 case 信息
                    for (Iterator<Map.Entry<String, JsonObject>> it = topics.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, JsonObject> item = it.next();
                        JsonObject content = item.getValue();
                        String topicType = content.get("topic_type").getAsString();
                        if (topicType.equals("one_day")) {
                            if (content.has("case_id")) {
                                content.remove("case_id");
                            }
                        }
                    }

                    saveTopics();
                } catch (Exception e) {
                }
            }
        });
        topicStore.reloadOneDayTopics();
    }

    /**
     * True only when a cached copy exists for topicID, and false on any error.
     */
    public boolean hasTopic(String topicID) {
        try {
            return !topics.isEmpty() && topics.get(topicID) != null;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 当云端配置下来之后，再检查
     */
    public boolean needsRefresh(String topicID) {
        // Always false until isNewInitialUser reports true.
        if (!AutoPilotPrefs.isNewInitialUser(context)) {
            return false;
        }
        JsonObject newTopic = RemoteConfigManager.getInstance().getCurrentTopic(topicID);
        // This uses the same branch test as loadTopic. When the remote topic is empty or complete,
        // the answer is whether shouldUpdate would let it replace the default.
        if (newTopic.size() == 0 || TopicUtils.areResourcesReady(context, topicID, newTopic)) {
            return shouldUpdate(topicID, newTopic);
        } else {
            JsonObject oldTopic = topics.get(topicID);
            // With no cached copy there is nothing to refresh.
            if (oldTopic == null) {
                return false;
            }

            // With remote data whose resources are not all present and a cached copy, a refresh is
            // suggested when the cached case id differs from the default's and the cached
            // resources are not all present either.
            JsonObject defaultTopic = RemoteConfigManager.getInstance().getDefaultTopic(topicID);
            // 当本地缓存中的topic 和本地默认的topic 不同时，可以去云端更新
            return !TopicUtils.getCaseId(oldTopic).equals(TopicUtils.getCaseId(defaultTopic))
                    && !TopicUtils.areResourcesReady(context, topicID, oldTopic);
        }
    }

    //运行在单独的线程
    private void saveTopics() {
        // Queued on the serial queue, so each write sees the map after every earlier queued
        // update. The whole map is converted to JSON and written under "topics", which is the
        // shape init reads back.
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject root = new JsonObject();
                    root.add("topics", new Gson().fromJson(JsonUtils.toJsonString(topics), JsonObject.class));
                    JsonUtils.writeJsonFile(root, configPath);
                    Logger2.logDebug("Autopilot-Current- ", (root == null) ? "Current Save faille" : "Current Save Success");
                } catch (Exception e) {
                    Logger2.logDebug("Autopilot-Current- ", "Current Save faille");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True only when "case_type" is present, not JSON null, and equals "text_rtot".
     */
    private boolean isTextRtotCase(JsonObject topicObj) {
        JsonElement case_typeJson = topicObj.get("case_type");
        return case_typeJson != null && !case_typeJson.isJsonNull() && TextUtils.equals(case_typeJson.getAsString(),
                "text_rtot");
    }

    /**
     * Readiness is decided entirely by RemoteConfigManager.isTopicReady.
     */
    private boolean isTopicAllowed(String topicID) {
        return RemoteConfigManager.getInstance().isTopicReady(topicID);
    }

    /**
     * 判断是否应该去更新 topic
     */
    private boolean shouldUpdate(String topicID, JsonObject newTopic) {
        // A text_rtot topic is accepted only when the SDK is enabled, the topic is ready and
        // case_lan matches the device language. In any other case a text_rtot topic is rejected,
        // and non-text_rtot topics are always accepted. For example, SDK disabled with case_type
        // "text_rtot" gives false.
        boolean isTextRtot = RemoteConfigManager.getInstance().isSdkEnabled() && isTextRtotCase(newTopic)
                && isTopicAllowed(topicID);
        if (isTextRtot) {
            return matchesCaseLan(newTopic);
        } else if (isTextRtotCase(newTopic)) {
            return false;
        }
        return true;
    }

    /*match case_lan with local language*/
    private boolean matchesCaseLan(JsonObject topicObj) {
        // This is an exact string comparison, so a missing or JSON-null case_lan never matches.
        String lang = CommonUtils.getLanguageCode();
        JsonElement caseLan = topicObj.get("case_lan");
        return caseLan != null && !caseLan.isJsonNull() && TextUtils.equals(lang, caseLan.getAsString());
    }

    /**
     * Both occasion singleton ids must be non-empty, otherwise an empty immutable list is
     * returned. Each topic is loaded through loadTopic, which may queue it for caching, and both
     * are passed to OccasionManager together with RemoteConfigManager's occasion settings.
     */
    public List<OccasionActionImpl> getOccasionActions(String occasion, int maxCount) {
        List<OccasionActionImpl> actions;
        String valueTopicID = RemoteConfigManager.getInstance().getSingletonId("occasion_value_mgt");
        if (TextUtils.isEmpty(valueTopicID)) {
            actions = Collections.emptyList();
        } else {
            JsonObject valueTopicObj = loadTopic(valueTopicID);
            String constraintTopicId = RemoteConfigManager.getInstance().getSingletonId("occasion_constraint_mgt");
            if (TextUtils.isEmpty(constraintTopicId)) {
                actions = Collections.emptyList();
            } else {
                JsonObject constraintTopicObj = loadTopic(constraintTopicId);
                OccasionManager occasionOperator = new OccasionManager(context,
                        RemoteConfigManager.getInstance().getOccasionMgt(),
                        valueTopicObj, constraintTopicObj);
                actions = occasionOperator.getOccasionActions(occasion, maxCount);
            }
        }
        return actions;
    }

    /**
     * Null and empty ids are skipped. Each topic comes from the cache, so it is null when nothing
     * has been cached, and every resource reported to the callback is appended in order.
     */
    List<Resource> loadResources(List<String> topicIDs) {
        final List<Resource> resources = new ArrayList<>();
        for (String topicID : topicIDs) {
            if (!TextUtils.isEmpty(topicID)) {
                JsonObject topic = topics.get(topicID);
                TopicVariationLoader.loadVariations(context, topicID, topic, new TopicVariationLoader.ResourceCallback() {
                    @Override
                    public boolean onResource(Resource resource) {
                        resources.add(resource);
                        return false;
                    }
                });
            }
        }
        return resources;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and once, under JVM class-initialization rules. The lint suppression is there because
     * the instance keeps a Context in a static field.
     */
    static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final AutopilotConfig INSTANCE = new AutopilotConfig();
    }

}
