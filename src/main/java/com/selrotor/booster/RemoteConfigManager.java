/*
 * Keeps the SDK's JSON configuration in step across three sources: the config bundled in assets
 * (defaultConfig), the last config saved under files/autopilot, and server responses. initialize
 * must run first; it merges assets into the saved config and builds topicMap, the per-topic rules
 * that downloadRemoteConfig checks for eligibility. A fetch runs on TaskExecutor's serial queue
 * and merges the response topic by topic in updatePilotConfigFromRemote, then rebuilds the
 * affected rules, saves the file and broadcasts the updated topic ids. currentConfig is updated by
 * editing the result of JsonUtils.deepCopy under configLock and then assigning it, and topicMap is
 * always replaced with a new unmodifiable map. Audience-property setters, event filters and
 * resource preloading read the same shared state.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.core.resource.Resource;

/**
 * Most methods dereference context, defaultConfig, configAccessor or topicMap, which stay null
 * until initialize succeeds, so callers must initialize before using anything else.
 */
public class RemoteConfigManager {

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once across threads.
     */
    static class InstanceHolder {
        /**
         * The single instance keeps the Context passed to initialize for the life of the process.
         */
        @SuppressLint("StaticFieldLeak")
        private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();
    }

    public static RemoteConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Set once by initialize; a non-null value also tells initialize that setup has already
     * happened.
     */
    private Context context;

    /**
     * Built from defaultConfig; supplies the submit URL and the language-support flag, and is
     * passed to TopicFactory and ConfigDownloader.
     */
    private ServerConfig configAccessor;
    private ConfigDownloader configDownloader;
    /**
     * Empty until initialize sets it to files/autopilot/last_config.json; saveConfigAsync writes
     * currentConfig to this path.
     */
    private String configPath;

    /**
     * Held while currentConfig is copied, edited and assigned back in the upgrade and
     * remote-update methods, so two such merges cannot interleave.
     */
    private final Object configLock = new Object();
    /**
     * Volatile so that a reader on any thread sees the most recent assignment made by a merge or
     * reload.
     */
    private volatile JsonObject currentConfig;
    /**
     * Config read from assets under the name given by appKey; source of topics, occasion_mgt,
     * app_events, local_testsets and app_meta.
     */
    private JsonObject defaultConfig;
    /**
     * Maps topic id to its rule; every writer assigns a new unmodifiable map, so iterating a map
     * read from this field cannot be disturbed by a later update.
     */
    private Map<String, RemoteConfigRule> topicMap;
    /**
     * Loaded lazily from prefs by getSdkMeta and replaced by setSdkMeta with old-case-id to
     * rule-id pairs gathered during the first remote merge.
     */
    private JsonObject sdkMeta;
    /**
     * Topic ids whose resources preloadTopics downloads; it is changed and iterated only inside
     * serial-queue tasks, which keeps those operations in order.
     */
    private Set<String> preloadTopics;

    private boolean fetchFinished;
    /**
     * Becomes true once a delayed fetch is scheduled, so the next fetchConfigIfNeeded call
     * refreshes at once instead of scheduling again.
     */
    private boolean refreshScheduled;

    /**
     * Field name to an object mapping each allowed value name to its key, filled from
     * custom_audience_properties entries whose content_type is string.
     */
    private final JsonObject stringProperties = new JsonObject();
    /**
     * Same shape as stringProperties, but value names are stored as double strings such as "3.0"
     * for number properties.
     */
    private final JsonObject numberProperties = new JsonObject();
    /**
     * Field name to an empty object; for boolean properties only the presence of the field is
     * checked.
     */
    private final JsonObject booleanProperties = new JsonObject();

    /**
     * Asset name handed to JsonUtils.readAssetJson to load defaultConfig.
     */
    private String appKey;

    /**
     * The next three sets are built lazily under this object's monitor by the isAppEventAllowed,
     * isOtherAppEventAllowed and isActionKnown checks.
     */
    private Set<String> appEvents;
    private Set<String> otherAppEvents;
    private Set<String> actionKeys;

    /**
     * Registered by fetchConfigIfNeeded when the first session starts offline; once connectivity
     * appears in that session it unregisters itself and starts a single refresh.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            ErrorLog.logInfo("broadcastReceiver--------->:" + intent.getAction());
            if (!TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            // Only the first session reacts; in later sessions the broadcast is ignored and the
            // receiver stays registered.
            if (SessionManager.getInstance().getSessionSequence() != 1) {
                return;
            }
            // A connectivity broadcast can report a lost connection too, so the receiver keeps
            // waiting until the network is actually connected.
            if (!CommonUtils.isNetworkConnected(context)) {
                return;
            }
            // Unregistering before the refresh keeps a later connectivity change from starting a
            // second fetch; a failure here, for example when already unregistered, is only
            // recorded.
            try {
                context.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                ThrowableExtension.YP(e);
            }
            RemoteConfigManager.this.refreshRemoteConfig();
        }
    };

    /**
     * Gives currentConfig and preloadTopics non-null starting values so that topic lookups and
     * preload calls made before initialize find empty data.
     */
    private RemoteConfigManager() {
        fetchFinished = false;
        configPath = "";
        currentConfig = new JsonObject();
        sdkMeta = null;
        preloadTopics = new HashSet<>();
    }

    /**
     * Needs configAccessor, so it works only after initialize.
     */
    String queryRemoteKey(Context context) {
        return configAccessor.getSubmitUrl(context);
    }

    /**
     * A second call, or a call with an empty key, returns at once, so the first key and context
     * stay in effect for the life of the process.
     */
    public void initialize(Context context, String key) {
        ErrorLog.logInfo("SafeBox Log RemoteConfig initialize :" + System.currentTimeMillis());
        if (this.context != null || TextUtils.isEmpty(key)) {
            return;
        }
        this.context = context;
        this.appKey = key;
        configDownloader = new ConfigDownloader(context);
        defaultConfig = JsonUtils.readAssetJson(context, appKey);
        configAccessor = new ServerConfig(defaultConfig);
        // The directory is created here because the config file written later lives inside it.
        File file = new File(context.getFilesDir() + "/autopilot");
        if (!file.exists()) {
            file.mkdirs();
        }
        configPath = context.getFilesDir() + "/autopilot/last_config.json";
        // A missing or unreadable saved file yields an empty JsonObject, so the merge steps below
        // always have an object to work on.
        currentConfig = CommonUtils.firstNonNull(JsonUtils.readJsonFile(configPath), new JsonObject());
        // Recorded before any save so that the first-run test below reflects the state at startup.
        boolean fileExists = new File(configPath).exists();
        // The full asset merge runs on first run or whenever the stored config version differs
        // from the app's versionCode, for example stored 41 against app 42.
        if (!fileExists || AutoPilotPrefs.getAutoPilotConfigVersion(context) != AppInfoUtils.getVersionCode(context)) {
            if (ErrorLog.debugEnabled) {
                ErrorLog.logInfo("ConfigVersion:" + AutoPilotPrefs.getAutoPilotConfigVersion(context) + " AppVersion:" + AppInfoUtils.getVersionCode(context) + " " + configPath + " exists:" + new File(configPath).exists());
            }
            // The merge runs before local cases and the save, so the file written by
            // saveConfigAsync holds both the asset topics and any local case.
            upgradeConfigFromAsset();
            scheduleOccasions(context);
            // In non-debuggable builds local cases are generated only when no saved file existed;
            // debuggable builds generate them below on every initialize.
            if (!CommonUtils.isDebuggable(context) && !fileExists) {
                generateLocalCases(defaultConfig, currentConfig);
            }
            saveConfigAsync();
        } else if (CommonUtils.isDebuggable(context)) {
            try {
                upgradeBasicInfoFromAsset();
            } catch (Exception e) {
                ErrorLog.logInfo("do upgradeBasicInfoFromAsset err :" + e.getMessage());
            }
        }
        // Debuggable builds regenerate local cases on each start, each time taking the next
        // sequence id from prefs inside generateLocalCases.
        if (CommonUtils.isDebuggable(context)) {
            generateLocalCases(defaultConfig, currentConfig);
            saveConfigAsync();
        }
        if (ErrorLog.verboseEnabled) {
            ErrorLog.logInfo("RemoteConfig.initiated:" + JsonUtils.toJsonString(currentConfig));
        }

        // Reads custom_audience_properties from currentConfig, which the asset merge above may
        // just have replaced, so it has to come after that merge.
        loadCustomAudienceProperties();
        if (CommonUtils.isDebuggable(this.context)) {
            validateAssetResources(defaultConfig);
            registerOccasionTopics(defaultConfig);
        }
        // Rules are built last from the merged config; downloadRemoteConfig iterates topicMap, so
        // any fetch must come after this line.
        topicMap = buildTopics(configAccessor, currentConfig);
        // Queues the rp topic for preloading; when no asset topic id starts with "topic-rp" an
        // empty id is queued, which preloadTopic skips.
        addPreloadTopics(Collections.singletonList(findRpTopicId()));
    }

    /**
     * Passes both the action ids and the archived action ids from the asset occasion_mgt to
     * OccasionStateStore.
     */
    private void scheduleOccasions(Context context) {
        OccasionStateStore.updateCurrentUsingActionIds(context, getActionKeys(), getArchivedActionKeys());
    }

    /**
     * Topic entries that are not objects, and topics for which TopicFactory returns null, are
     * skipped; a config with no topics object gives an empty unmodifiable map.
     */
    private Map<String, RemoteConfigRule> buildTopics(ServerConfig accessor, JsonObject topicOwner) {
        JsonObject lastAllTopics = JsonUtils.getJsonObject(topicOwner, "topics");
        if (lastAllTopics == null) {
            return Collections.unmodifiableMap(new HashMap());
        }
        Map<String, RemoteConfigRule> topics = new HashMap<>();

        for (Map.Entry<String, JsonElement> entry : lastAllTopics.entrySet()) {
            String topicId = entry.getKey();
            JsonElement element = entry.getValue();
            JsonObject topicJson = JsonUtils.asJsonObject(element);
            if (topicJson == null) {
                continue;
            }
            RemoteConfigRule topic = TopicFactory.create(context, accessor, topicJson);
            if (topic != null) {
                topics.put(topicId, topic);
            }
        }
        return Collections.unmodifiableMap(topics);
    }

    /**
     * Debug-time check that every resource of every asset topic variation exists in the assets
     * folder and matches its configured MD5, with warnings logged for each one that fails.
     */
    private void validateAssetResources(JsonObject rootConfig) {
        JsonObject topics = rootConfig.getAsJsonObject("topics");
        if (topics == null) {
            return;
        }
        for (Object mapObject : topics.entrySet()) {
            Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) mapObject;
            String topicID = entry.getKey();
            JsonObject topicJson = entry.getValue().getAsJsonObject();
            TopicVariationLoader.loadVariations(context, topicID, topicJson, new TopicVariationLoader.ResourceCallback() {
                // true marks an asset that is missing or does not match its checksum
                @Override
                public boolean onResource(Resource resource) {
                    boolean result = true;
                    // Only resources whose getResourceType() is 2 are checked against the assets folder. All
                    // others report false.
                    if (resource.getResourceType() != 2) {
                        return false;
                    }
                    String fileName = resource.getAssetName();
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getAssets().open(fileName);
                        // Reaching this line means the asset opened, so the resource counts as
                        // present unless the checksum comparison below fails.
                        result = false;

                        String checksum = resource.getChecksum();
                        // When the config carries no checksum, an asset that opens is accepted
                        // without hashing.
                        if (!TextUtils.isEmpty(checksum)) {
                            String assetChecksum = Md5Util.streamMd5(inputStream);
                            if (!TextUtils.equals(assetChecksum, checksum)) {
                                result = true;
                                String logMessage = "err : the checksum of file in asserts filder does not match the checksum in config, topicID: " + topicID + ", fileName: " + fileName;
                                ErrorLog.logWarning(context, logMessage);
                            }
                        }
                    } catch (IOException e) {
                        result = true;
                        String logMessage = "err :  file is not found in assets folder, topicID: " + topicID + " fileName: " + fileName;
                        ErrorLog.logWarning(context, logMessage);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Debug-only pass that calls OccasionManager.isTopicSupported for every asset topic whose type
     * is an occasion type, using the asset's occasion_mgt section.
     */
    private void registerOccasionTopics(JsonObject autopilotConfig) {
        JsonObject topics = autopilotConfig.getAsJsonObject("topics");
        if (topics == null) {
            return;
        }
        JsonObject occasionMgt = JsonUtils.getJsonObject(autopilotConfig, "occasion_mgt");
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            JsonObject topicJson = JsonUtils.asJsonObject(entry.getValue());
            String topicType = TopicUtils.getTopicType(topicJson);
            if (OccasionManager.isOccasionTopic(topicType)) {
                OccasionManager.isTopicSupported(context, occasionMgt, topicJson, topicType);
            }
        }
    }

    /**
     * Applies a locally chosen test case to each local_life_time topic and records the ids of
     * topics that received one as stored actions. Debuggable builds pick the case from
     * local_testsets_order and a global sequence index; other builds match the case against device
     * info plus ap_segment.
     */
    private void generateLocalCases(JsonObject defaultConfig, JsonObject currentConfig) {
        Logger2.logDebug("Autopilot-localCase", "Start to generate local cases");
        JsonObject localTestsets = defaultConfig.getAsJsonObject("local_testsets");
        JsonObject defaultTopics = defaultConfig.getAsJsonObject("topics");
        Set<String> requestedTopics = new HashSet<>();
        if (localTestsets == null || defaultTopics == null) {
            // Even when the asset lacks these sections, the stored action set is rewritten, with
            // nothing added.
            addStoredActions(requestedTopics);
            return;
        }

        JsonObject deviceInfo = JsonUtils.buildDeviceInfo(context);
        deviceInfo.addProperty("ap_segment", AutoPilotPrefs.getApSegment(context));

        // Stays 0 outside debuggable builds; in debuggable builds each call takes a new id from
        // prefs, so successive starts can step through cases.
        int globalCaseIndex = 0;
        JsonObject localCaseOrder = null;
        if (CommonUtils.isDebuggable(context)) {
            localCaseOrder = defaultConfig.getAsJsonObject("local_testsets_order");
            globalCaseIndex = AutoPilotPrefs.nextLocalLifeTimeTopicCaseSequenceId(context);
        }
        if (localCaseOrder == null) {
            localCaseOrder = new JsonObject();
        }

        JsonObject currentTopics = currentConfig.getAsJsonObject("topics");
        for (Map.Entry<String, JsonElement> entry : defaultTopics.entrySet()) {
            Object key = entry.getKey();
            JsonObject topicElement = entry.getValue().getAsJsonObject();
            JsonElement type = topicElement.get("topic_type");
            // Topics without a topic_type, or with any other type, are left untouched.
            if (type != null && TextUtils.equals(type.getAsString(), "local_life_time")) {
                JsonObject localTestset = localTestsets.getAsJsonObject().getAsJsonObject((String) key);
                if (localTestset == null || localTestset.isJsonNull()) {
                    Logger2.logDebug("Autopilot-localCase", "Local testsets is empty for topic '" + key +"'");
                    continue;
                }

                JsonObject localCase;
                if (CommonUtils.isDebuggable(context)) {
                    JsonArray testcaseOrder = localCaseOrder.getAsJsonArray((String) key);
                    localCase = AudienceMatcher.selectCaseForTopics(context, localTestset, testcaseOrder, globalCaseIndex);
                } else {
                    localCase = AudienceMatcher.selectMatchingCase(context, deviceInfo, localTestset);
                }
                // An empty case means no match, and the topic is neither merged nor recorded.
                if (localCase.size() > 0) {
                    if (ErrorLog.verboseEnabled) {
                        Logger2.logDebug("Autopilot-localCase", "Generate local case for topic '" + key + "' : \n" + JsonUtils.toJsonString(localCase));
                    }
                    // Gson returns the member object itself, so mergeTopic edits currentConfig
                    // directly; the callers in initialize then save the whole config.
                    JsonObject currentTopic = currentTopics.getAsJsonObject((String) key);
                    if (currentTopic != null) {
                        mergeTopic(currentTopic, localCase);
                    }
                    // The id is recorded even when currentConfig has no topic under that key.
                    requestedTopics.add((String) key);
                }
            }
        }
        addStoredActions(requestedTopics);
    }

    /**
     * Turns each custom_audience_properties entry into a lookup of allowed values used by the
     * property setters. For example, {field:"tier", content_type:"string",
     * select_value:[{name:"Gold", key:"g"}]} gives stringProperties.tier = {"Gold":"g"}. An entry
     * with no select_value gets an empty lookup, which lets the setters accept any value without a
     * warning.
     */
    private void loadCustomAudienceProperties() {
        if (currentConfig.has("custom_audience_properties")) {
            JsonArray lastProperties = currentConfig.getAsJsonArray("custom_audience_properties");
            for (int i = 0; i < lastProperties.size(); i++) {
                JsonObject lastProperty = lastProperties.get(i).getAsJsonObject();
                JsonArray valueElements = lastProperty.getAsJsonArray("select_value");
                if (valueElements == null) {
                    valueElements = new JsonArray();
                }
                if (lastProperty.get("content_type").getAsString().equals("string")) {
                    JsonObject stringPropertyValues = new JsonObject();
                    for (int pos = 0; pos < valueElements.size(); pos++) {
                        JsonObject lastPropertyValue = valueElements.get(pos).getAsJsonObject();
                        stringPropertyValues.addProperty(lastPropertyValue.get("name").getAsString(), lastPropertyValue.get("key").getAsString());
                    }
                    stringProperties.add(lastProperty.get("field").getAsString(), stringPropertyValues);
                } else if (lastProperty.get("content_type").getAsString().equals("number")) {
                    JsonObject numberPropertyValues = new JsonObject();
                    for (int pos = 0; pos < valueElements.size(); pos++) {
                        JsonObject lastPropertyValue = valueElements.get(pos).getAsJsonObject();
                        try {
                            // Concatenating the double makes a name of 3 into the key "3.0", which
                            // is the form String.valueOf(double) produces in setNumberProperty; a
                            // malformed name or key skips just that value.
                            numberPropertyValues.addProperty(lastPropertyValue.get("name").getAsDouble() + "", Integer.valueOf(lastPropertyValue.get("key").getAsInt()));
                        } catch (Exception e1) {
                            String logMessage = "select_value " + lastPropertyValue.get("name") + "in RemoteJsonConfig custom_audience_properties format is wrong";
                            ErrorLog.logWarning(context, logMessage);
                        }
                    }
                    numberProperties.add(lastProperty.get("field").getAsString(), numberPropertyValues);
                } else if (lastProperty.get("content_type").getAsString().equals("boolean")) {
                    JsonObject booleanPropertyValues = new JsonObject();
                    // Boolean fields need no value list; registering the field name is enough for
                    // setBooleanProperty to accept it.
                    booleanProperties.add(lastProperty.get("field").getAsString(), booleanPropertyValues);
                }
            }
        }
    }

    /**
     * Decides when to fetch: offline, it may wait for connectivity and returns. Online, it
     * refreshes at once if isNewInitialUser is already true (markNewInitialUser runs after the
     * first successful download) or a delayed fetch was already scheduled; otherwise it schedules
     * a fetch 30 s later. For example, on a fresh online install the first call schedules the
     * delayed fetch and a second call refreshes immediately.
     */
    void fetchConfigIfNeeded() {
        if (ErrorLog.debugEnabled) {
            ErrorLog.logInfo("isNetworkConnected:" + CommonUtils.isNetworkConnected(context));
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            // Only the first session waits for connectivity through the receiver; later offline
            // sessions simply skip this fetch.
            if (SessionManager.getInstance().getSessionSequence() == 1) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(connectivityReceiver, filter);
            }
            // Toast debug
            if (CommonUtils.isDebuggable(context)) {
                TaskExecutor.postMain(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Autopilot config fetch failed, please check network!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Logger2.logDebug("Autopilot-Fetch", "failed - network NOT connected");
            return;
        }

        // The immediate path is posted to the main thread first, and refreshRemoteConfig then
        // moves the download onto the serial queue.
        if (AutoPilotPrefs.isNewInitialUser(context) || refreshScheduled) {
            TaskExecutor.postMain(new Runnable() {
                @Override
                public void run() {
                    refreshRemoteConfig();
                }
            });
        } else {
            refreshRemoteConfigDelayed();
            refreshScheduled = true;
        }
    }

    /**
     * Runs on the serial queue, so it takes effect only after tasks already queued there.
     */
    void stopFetching() {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                if (configDownloader != null) {
                    configDownloader.cancelDownload();
                }
                fetchFinished = false;
            }
        });
    }

    /**
     * Both lookups return an empty object rather than null when the topic is absent, so callers
     * can call has or get on the result directly.
     */
    JsonObject getCurrentTopic(String topicId) {
        return findTopic(currentConfig, topicId);
    }

    JsonObject getDefaultTopic(String topicId) {
        return findTopic(defaultConfig, topicId);
    }

    /**
     * A missing topics node, a non-object value, or any exception during lookup all give an empty
     * object.
     */
    private JsonObject findTopic(JsonObject config, String topicId) {
        JsonObject topic = null;
        if (config.has("topics")) {
            try {
                topic = config.getAsJsonObject("topics").getAsJsonObject(topicId);
            } catch (Exception ignored) {
            }
        }
        return topic == null ? new JsonObject() : topic;
    }

    /**
     * Reads topics from JsonUtils.deepCopy(currentConfig) rather than from currentConfig itself;
     * returns an empty object when topics is absent or the copy fails.
     */
    public JsonObject getAllTopics() {
        JsonObject rlt = new JsonObject();
        try {
            JsonObject config = JsonUtils.deepCopy(currentConfig);
            if (config == null || !config.has("topics")) {
                return rlt;
            }
            rlt = config.getAsJsonObject("topics");
        } catch (Exception e) {
            ErrorLog.logWarning(context, "err:" + e.getMessage());
        }
        return rlt;
    }

    /**
     * Returns a new HashSet, so the add and remove helpers below can change it before writing it
     * back to prefs.
     */
    Set<String> loadStoredActions() {
        return new HashSet<>(AutoPilotPrefs.getFetchedConfigTopicIds(context));
    }

    private void storeActions(Set<String> actionKeys) {
        AutoPilotPrefs.setFetchedConfigTopicIds(context, actionKeys);
    }

    /**
     * Read-modify-write of the persisted set with no lock; it depends on callers not running it
     * concurrently.
     */
    private void addStoredActions(Set<String> actionKeys) {
        Set<String> oldActionKeys = loadStoredActions();
        oldActionKeys.addAll(actionKeys);
        storeActions(oldActionKeys);
    }

    private void removeStoredActions(Set<String> oldKeys) {
        Set<String> actionKeys = loadStoredActions();
        actionKeys.removeAll(oldKeys);
        storeActions(actionKeys);
    }

    /**
     * Gives 0 when autopilot_id is missing or not numeric, after logging a warning.
     */
    int getAutopilotId() {
        try {
            return currentConfig.get("autopilot_id").getAsInt();
        } catch (Exception e) {
            ErrorLog.logWarning(context, "err:autopilot_id " + e.getMessage());
            return 0;
        }
    }

    /**
     * Collects the name field of each object in the array under key. Objects without a name are
     * skipped with a warning, a malformed array stops the scan and keeps the names read so far,
     * and a null config gives an empty set.
     */
    private Set<String> parseNameSet(JsonObject config, String key) {
        HashSet<String> nameSet = new HashSet<>();
        if (config != null) {
            try {
                JsonArray eventsJson = config.getAsJsonArray(key);
                if (eventsJson != null) {
                    for (JsonElement element : eventsJson) {
                        JsonObject eventJson = element.getAsJsonObject();
                        JsonElement nameAsElement = eventJson.get("name");
                        if (nameAsElement == null) {
                            String logMessage = key + " json is invalid";
                            ErrorLog.logWarning(context, logMessage);
                            continue;
                        }
                        nameSet.add(nameAsElement.getAsString());
                    }
                }
            } catch (ClassCastException | IllegalStateException e) {
                String logMessage = key + " json is invalid";
                ErrorLog.logWarning(context, logMessage);
            }
        }
        return nameSet;
    }

    /**
     * Returns true when the event is NOT listed in the asset app_events, so listed names are the
     * ones rejected. The set is built once under this object's monitor, and an empty set logs its
     * warning only on that first build.
     */
    boolean isAppEventAllowed(String eventName) {
        synchronized (this) {
            if (appEvents == null) {
                appEvents = parseNameSet(defaultConfig, "app_events");
                if (appEvents.isEmpty()) {
                    String logMessage = "app event json is invalid";
                    ErrorLog.logWarning(context, logMessage);
                }
            }
        }
        return !appEvents.contains(eventName);
    }

    /**
     * Checks against action_key values inside occasion_mgt.actions, not against the action ids
     * used as keys there.
     */
    boolean isActionKnown(String actionKey) {
        synchronized (this) {
            if (actionKeys == null) {
                actionKeys = collectActionKeys();
            }
        }
        return actionKeys.contains(actionKey);
    }

    /**
     * Same inverted test as isAppEventAllowed, using other_app_events and without the empty-set
     * warning.
     */
    boolean isOtherAppEventAllowed(String eventName) {
        synchronized (this) {
            if (otherAppEvents == null) {
                otherAppEvents = parseNameSet(defaultConfig, "other_app_events");
            }
        }
        return !otherAppEvents.contains(eventName);
    }

    /**
     * For actions {"a1":{"action_key":"open"}} this returns {"open"}, while getActionKeys returns
     * {"a1"}; entries with an empty action_key are left out.
     */
    private Set<String> collectActionKeys() {
        Set<String> keys = new HashSet<>();
        JsonObject occasionMgtJson = JsonUtils.getJsonObject(defaultConfig, "occasion_mgt");
        JsonObject actionsJson = JsonUtils.getJsonObject(occasionMgtJson, "actions");
        if (actionsJson == null) {
            return keys;
        }
        for (Map.Entry<String, JsonElement> entry : actionsJson.entrySet()) {
            JsonObject jsonObject = JsonUtils.asJsonObject(entry.getValue());
            String actionKey = JsonUtils.getString(jsonObject, "action_key");
            if (!TextUtils.isEmpty(actionKey)) {
                keys.add(actionKey);
            }
        }
        return keys;
    }

    /**
     * Returns the ids of the actions themselves; an absent occasion_mgt or actions node gives an
     * immutable empty set.
     */
    private Set<String> getActionKeys() {
        JsonObject occasionMgtJson = JsonUtils.getJsonObject(defaultConfig, "occasion_mgt");
        JsonObject actionsJson = JsonUtils.getJsonObject(occasionMgtJson, "actions");
        if (actionsJson == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(actionsJson.keySet());
    }

    private Set<String> getArchivedActionKeys() {
        JsonObject occasionMgtJson = JsonUtils.getJsonObject(defaultConfig, "occasion_mgt");
        JsonObject archivedActions = JsonUtils.getJsonObject(occasionMgtJson, "archived_actions");
        if (archivedActions == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(archivedActions.keySet());
    }

    /**
     * An unknown field only logs a warning and stores nothing. A known field with an allowed list
     * logs a warning when the value is not one of the names but still stores it, and a field with
     * an empty list stores any value silently.
     */
    void setStringProperty(String key, String value) {
        if (stringProperties.has(key)) {
            JsonObject properyValue = stringProperties.getAsJsonObject(key);
            if (properyValue.size() > 0 && !properyValue.has(value)) {
                String logMessage = "StringProperty '" + key + "': value '" + value + "' is not found";
                ErrorLog.logWarning(context, logMessage);
            }
            JsonObject audienceProperty = AutoPilotPrefs.getAudienceProperty(context);
            audienceProperty.addProperty(key, value);
            AutoPilotPrefs.setAudienceProperty(context, audienceProperty);
        } else {
            String logMessage = "StringProperty '" + key + "' is not found";
            ErrorLog.logWarning(context, logMessage);
        }
    }

    /**
     * The value is looked up in the form String.valueOf(double): with allowed names {"3.0"},
     * setting 3 matches quietly, while 3.5 logs a warning and is still stored.
     */
    void setNumberProperty(String key, double value) {
        if (numberProperties.has(key)) {
            JsonObject properyValue = numberProperties.getAsJsonObject(key);
            if (properyValue.size() > 0 && !properyValue.has(String.valueOf(value))) {
                String logMessage = "NumberProperty '" + key + "': value '" + value + "' is not found";
                ErrorLog.logWarning(context, logMessage);
            }
            JsonObject audienceProperty = AutoPilotPrefs.getAudienceProperty(context);
            audienceProperty.addProperty(key, value);
            AutoPilotPrefs.setAudienceProperty(context, audienceProperty);
        } else {
            String logMessage = "NumberProperty '" + key + "' is not found";
            ErrorLog.logWarning(context, logMessage);
        }
    }

    /**
     * Stores any value for a registered field; there is no value list to check against.
     */
    void setBooleanProperty(String key, boolean value) {
        if (booleanProperties.has(key)) {
            JsonObject audienceProperty = AutoPilotPrefs.getAudienceProperty(context);
            audienceProperty.addProperty(key, value);
            AutoPilotPrefs.setAudienceProperty(context, audienceProperty);
        } else {
            String logMessage = "BooleanProperty '" + key + "' is not found";
            ErrorLog.logWarning(context, logMessage);
        }
    }

    /**
     * On the serial queue, removes case_id from every one_day topic that has one, rebuilds those
     * rules, then assigns topicMap and currentConfig and saves. An exception at any point, such as
     * a topic without topic_type, abandons the whole reload without changing state.
     */
    void reloadOneDayTopics() {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentConfig == null) {
                        return;
                    }
                    JsonObject config = JsonUtils.deepCopy(currentConfig);
                    JsonObject allLastTopics = config.getAsJsonObject("topics");
                    if (allLastTopics == null) {
                        return;
                    }
                    Map<String, RemoteConfigRule> topics = new HashMap<>(topicMap);
                    for (Map.Entry<String, JsonElement> entry : allLastTopics.entrySet()) {
                        JsonObject topicJson = entry.getValue().getAsJsonObject();
                        // Topics without a topic_type make getAsString throw, which ends the
                        // reload through the catch below.
                        if (topicJson.get("topic_type").getAsString().equals("one_day") && topicJson.has("case_id")) {
                            topicJson.remove("case_id");

                            // The rule is keyed by the topic's own topic_id field, not by its key
                            // in the topics object.
                            String topicId = JsonUtils.getString(topicJson, "topic_id");
                            RemoteConfigRule topic = TopicFactory.create(context, configAccessor, topicJson);
                            if (topic != null) {
                                topics.put(topicId, topic);
                            }
                        }
                    }
                    // topicMap is assigned before currentConfig, so for a short time the rules can
                    // reflect the reload while the config does not.
                    topicMap = Collections.unmodifiableMap(topics);
                    currentConfig = config;
                    saveConfigAsync();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Queues the download on the serial queue so it runs in order with merges, saves and preloads.
     */
    public void refreshRemoteConfig() {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                ErrorLog.logInfo("SafeBox Log RemoteConfig refreshRemotePilotConfig :" + System.currentTimeMillis());
                downloadRemoteConfig();
            }
        });
    }

    private void refreshRemoteConfigDelayed() {
        ErrorLog.logInfo("SafeBox Log RemoteConfig refreshRemotePilotConfigDelayed :" + System.currentTimeMillis());
        // 3000 * 10 ms is a 30 s delay.
        TaskExecutor.postSerialDelayed(new Runnable() {
            @Override
            public void run() {
                downloadRemoteConfig();
            }
        }, 3000 * 10);
    }

    /**
     * Sends only topics whose rule passes checkEligibility, and those ids become the set that
     * updatePilotConfigFromRemote timestamps and rebuilds. On success the response is merged,
     * prefs are updated and topic ids are broadcast; on failure a failed fetch result is
     * broadcast.
     */
    private void downloadRemoteConfig() {
        ErrorLog.logInfo("SafeBox Log RemoteConfig refreshRemotePilotConfig start download :" + System.currentTimeMillis());
        final Map<String, RemoteConfigRule> eligibleTopics = new HashMap<>();
        for (Map.Entry<String, RemoteConfigRule> entry : topicMap.entrySet()) {
            String topicId = entry.getKey();
            RemoteConfigRule topic = (RemoteConfigRule) entry.getValue();
            if (topic.checkEligibility()) {
                eligibleTopics.put(topicId, topic);
            }
        }
        configDownloader.startDownload(configAccessor, eligibleTopics, new ConfigDownloader.DownloadCallback() {
            @Override
            public void onSuccess(JsonObject body) {
                ErrorLog.logInfo("SafeBox Log RemoteConfig refreshRemotePilotConfig download finish:" + System.currentTimeMillis());
                ErrorLog.logDebug("ConfigMgr.downloadTask.onSucceeded, SessionId:" + SessionManager.getInstance().getSessionSequence());
                try {
                    // A null body returns before any broadcast, so listeners receive no
                    // fetch-finished result in that case.
                    if (body == null) {
                        return;
                    }
                    AutoPilotPrefs.recordLastRequestToday(context);

                    JsonObject topicsJson = JsonUtils.getJsonObject(body, "topics");
                    if (topicsJson != null) {
                        // Every topic id in the response is recorded as a stored action before
                        // merging, even topics the merge later skips.
                        addStoredActions(topicsJson.keySet());
                    }
                    updatePilotConfigFromRemote(eligibleTopics.keySet(), body);
                    // Read after the merge but before markNewInitialUser below, so false here
                    // means this is the first successful fetch.
                    boolean oldSmartUser = AutoPilotPrefs.isNewInitialUser(context);
                    if (body.has("session_duration")) {
                        AutoPilotPrefs.setSessionDuration(context, body.get("session_duration").getAsInt());
                    }
                    // The sample flag is decided only once, on the first response that has
                    // sample_ratio, and never changes afterwards.
                    if (AutoPilotPrefs.getSampleUserFlag(context) == null && body.has("sample_ratio")) {
                        boolean sampleUser = CommonUtils.isWithinProbability(body.get("sample_ratio").getAsFloat());
                        AutoPilotPrefs.setSampleUser(context, sampleUser);
                    }
                    List<String> updatedTopics = collectTopicIds(body);
                    if (!oldSmartUser) {
                        AutoPilotPrefs.markNewInitialUser(context);
                        ErrorLog.logEvent("ACTION_USER_INIT_COMPLETE");
                        try {
                            ErrorLog.logInfo("SafeBox Log ConfigDownloadTask callBackOnSucceed ACTION_USER_INIT_COMPLETE :" + System.currentTimeMillis());
                            Intent intent = new Intent("net.vallara.autopilot.USER_INIT_COMPLETE");
                            intent.setPackage(context.getPackageName());
                            CommonUtils.sendBroadcastSafely(context, intent);
                            ErrorLog.logDebug("ConfigMgr.sendBroadcast:--------------->ACTION_USER_INIT_COMPLETE " + "thread:" + Thread.currentThread().getName());
                        } catch (Exception e) {
                            ErrorLog.logInfo("ConfigMgr.exception:" + e.getMessage());
                        }
                    }

                    boolean isInstalledToday = AutoPilotPrefs.isInstalledToday(context);

                    // The event is logged on the first successful fetch, or on the install day
                    // when the response includes a topic of persistent type.
                    if ((isInstalledToday && hasPersistentTopic(updatedTopics)) || !oldSmartUser) {
                        AutopilotManager2.getInstance().logEventWithValue(context, "get_remote_config", Double.valueOf(AutoPilotPrefs.getSecondsSinceInstall(context)));
                    }

                    List<String> preloadTopics = new ArrayList<>();
                    List<String> downloadTopics = new ArrayList<>();
                    if (updatedTopics != null) {
                        for (String topicId : updatedTopics) {
                            JsonObject topic = getCurrentTopic(topicId);
                            // Topics whose resources are all present go out in the fetch-finished
                            // broadcast. Topics with a resource missing go out in TOPICS_READY.
                            // This local list shadows the field, and preloadTopics() below
                            // iterates the field.
                            if (TopicUtils.areResourcesReady(context, topicId, topic)) {
                                preloadTopics.add(topicId);
                            } else {
                                downloadTopics.add(topicId);
                            }
                        }
                    }
                    // TOPICS_READY goes out before CONFIG_FETCH_FINISHED, and preloading is queued
                    // last; any exception in this block ends it quietly, with no broadcast.
                    broadcastTopicsReady(downloadTopics);
                    broadcastFetchFinished(preloadTopics, true);
                    preloadTopics();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(TaskError error) {
                ErrorLog.logInfo("ConfigMgr.onFailed:" + error + " SessionId:" + SessionManager.getInstance().getSessionSequence());
                if (CommonUtils.isDebuggable(context)) {
                    TaskExecutor.postMain(new Runnable() {
                        @Override
                        public void run() {
                            String logMessage = "Autopilot config fetch failed,  please see the log with tag \"Autopilot\" for detail.";
                            Toast.makeText(context, logMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                broadcastFetchFinished(new ArrayList<String>(), false);
                preloadTopics();
            }

            // Returns the ids in the response's topics object, or an empty list when there is
            // none.
            private List<String> collectTopicIds(JsonObject body) {
                List<String> updatedTopics = new ArrayList<>();
                if (body.has("topics")) {
                    JsonObject lastAllTopics = body.getAsJsonObject("topics");
                    if (lastAllTopics != null) {
                        for (Map.Entry<String, JsonElement> entry : lastAllTopics.entrySet()) {
                            updatedTopics.add(entry.getKey());
                        }
                    }
                }
                return updatedTopics;
            }

            // Checks the merged topic in currentConfig, not the response, so a topic whose merge
            // was skipped is judged by its stored type.
            private boolean hasPersistentTopic(List<String> updatedTopics) {
                for (String topicId : updatedTopics) {
                    JsonObject topic = getCurrentTopic(topicId);
                    if (topic.has("topic_type")) {
                        String topicType = topic.get("topic_type").getAsString();
                        if (TopicUtils.isPersistentTopicType(topicType)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Copies only autopilot_name, autopilot_id, json_id and app_events from the asset over the
     * stored config, leaving topics untouched; a missing autopilot_id only logs a warning.
     */
    private void upgradeBasicInfoFromAsset() {
        ErrorLog.logDebug("upgradeBasicInfoFromAsset !!!");
        if (currentConfig == null) {
            upgradeConfigFromAsset();
        } else {
            synchronized (configLock) {
                JsonObject lastConfig = JsonUtils.deepCopy(currentConfig);
                if (defaultConfig.has("autopilot_name")) {
                    lastConfig.add("autopilot_name", defaultConfig.get("autopilot_name"));
                    if (CommonUtils.isDebuggable(context) && !TextUtils.equals(lastConfig.get("autopilot_name").getAsString(), defaultConfig.get("autopilot_name").getAsString())) {
                        ErrorLog.logInfo("Last autopilot_name:" + lastConfig.get("autopilot_name") + " but default autopilot_name:" + defaultConfig.get("autopilot_name"));
                    }
                }
                if (defaultConfig.has("autopilot_id")) {
                    lastConfig.add("autopilot_id", defaultConfig.get("autopilot_id"));
                    if (CommonUtils.isDebuggable(context) && !TextUtils.equals(lastConfig.get("autopilot_id").getAsString(), defaultConfig.get("autopilot_id").getAsString())) {
                        ErrorLog.logInfo("Last autopilot_id:" + lastConfig.get("autopilot_id") + " but default autopilot_id:" + defaultConfig.get("autopilot_id"));
                    }
                } else {
                    ErrorLog.logWarning(context, "libAutoPilot-ConfigFile invalid: no KEY_AUTOPILOT_ID");
                }
                if (defaultConfig.has("json_id")) {
                    lastConfig.add("json_id", defaultConfig.get("json_id"));
                    if (CommonUtils.isDebuggable(context) && !TextUtils.equals(lastConfig.get("json_id").getAsString(), defaultConfig.get("json_id").getAsString())) {
                        ErrorLog.logInfo("Last json_id:" + lastConfig.get("json_id") + " but default json_id:" + defaultConfig.get("json_id"));
                    }
                }
                // When the asset has no app_events, Gson's add stores JsonNull under that key.
                lastConfig.add("app_events", defaultConfig.getAsJsonArray("app_events"));
                currentConfig = lastConfig;
            }
            ErrorLog.logDebug("upgradeBasicInfoFromAsset succeed!");
            if (ErrorLog.verboseEnabled) {
                ErrorLog.logInfo("ConfigMgr upgradeBasicInfoFromAsset:" + JsonUtils.toJsonString(currentConfig));
            }
        }
    }

    /**
     * Rebuilds the stored config against the asset. Top-level ids and custom_audience_properties
     * come from the asset, and console_url does too in debuggable builds. Stored topics absent
     * from the asset are removed along with their resource folders. New asset topics are added
     * whole. A stored topic is replaced by the asset one when languages are supported and the
     * asset topic has is_sp_lan; otherwise it is kept, gaining the asset events it lacks and the
     * asset variations whose keys it lacks.
     */
    private void upgradeConfigFromAsset() {
        ErrorLog.logDebug("do upgrade !!!");
        synchronized (configLock) {
            final JsonObject lastConfig = JsonUtils.deepCopy(currentConfig);
            List<String> lastTopNodes = Arrays.asList(new String[]{
                    "autopilot_name",
                    "autopilot_id",
                    "json_id"});
            for (String node : lastTopNodes) {
                if (defaultConfig.has(node)) {
                    lastConfig.add(node, defaultConfig.get(node));
                    if (CommonUtils.isDebuggable(context) && !TextUtils.equals(lastConfig.get(node).getAsString(), defaultConfig.get(node).getAsString())) {
                        ErrorLog.logInfo("Last " + node + ":" + lastConfig.get(node) + " but default " + node + ":" + defaultConfig.get(node));
                    }
                } else {
                    warnMissingNode(node);
                }
            }
            if (defaultConfig.has("custom_audience_properties")) {
                lastConfig.add("custom_audience_properties", defaultConfig.get("custom_audience_properties"));
            }
            if (CommonUtils.isDebuggable(context) && defaultConfig.has("console_url")) {
                lastConfig.add("console_url", defaultConfig.get("console_url"));
            }
            JsonObject defAllTopics = defaultConfig.getAsJsonObject("topics");
            if (defAllTopics == null) {
                warnMissingNode("topics");
                defAllTopics = new JsonObject();
            }
            JsonObject lastAllTopics = lastConfig.getAsJsonObject("topics");
            // A stored config with no topics is treated as empty, so every asset topic counts as
            // new.
            if (lastAllTopics == null) {
                lastAllTopics = new JsonObject();
            }
            removeStaleTopics(defAllTopics, lastAllTopics);
            JsonObject newAllTopics = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : defAllTopics.entrySet()) {
                String topicId = entry.getKey();
                JsonObject defTopic = entry.getValue().getAsJsonObject();
                // Topics new in this asset version are taken as they are, with no stored state to
                // keep.
                if (!lastAllTopics.has(topicId)) {
                    newAllTopics.add(topicId, defTopic);
                    continue;
                }
                // For language-specific topics on a build that supports languages, the asset
                // version replaces the stored one, dropping any downloaded case.
                if (configAccessor.isSupportLanguages() && isSpLan(defTopic)) {
                    newAllTopics.add(topicId, defTopic);
                    continue;
                }
                try {
                    JsonObject lastTopic = lastAllTopics.get(topicId).getAsJsonObject();
                    JsonArray defEvents;
                    JsonArray lastEvents;
                    if (defTopic.has("events")) {
                        defEvents = defTopic.get("events").getAsJsonArray();
                        lastEvents = lastTopic.get("events").getAsJsonArray();
                        if (defEvents != null) {
                            // Asset events are appended only when the stored list lacks an equal
                            // element, so running the merge again adds no duplicates.
                            for (JsonElement eventElement : defEvents) {
                                if (!lastEvents.contains(eventElement)) {
                                    lastEvents.add(eventElement);
                                }
                            }
                        }
                    }
                    if (defTopic.has("variations")) {
                        JsonObject defVariations = defTopic.get("variations").getAsJsonObject();
                        JsonObject lastVariation = lastTopic.get("variations").getAsJsonObject();
                        if (defVariations != null) {
                            // Stored variations win: with asset {v1, v2} and stored {v1'}, the
                            // result is {v1', v2}.
                            for (Map.Entry<String, JsonElement> entryVar : defVariations.entrySet()) {
                                if (!lastVariation.has(entryVar.getKey())) {
                                    lastVariation.add(entryVar.getKey(), entryVar.getValue());
                                }
                            }
                        }
                    }
                    newAllTopics.add(topicId, lastTopic);
                } catch (Exception e) {
                    String logMessage = "err: update topic '" + topicId + "' fail : " + e.getMessage() + ", please update the SDK config file.";
                    ErrorLog.logWarning(context, logMessage);
                }
            }
            lastConfig.add("topics", newAllTopics);
            // Rebuilt from the asset on each upgrade so that getSingletonId reflects the current
            // asset topics.
            attachSingletonMeta(lastConfig, defAllTopics);
            lastConfig.add("app_events", defaultConfig.getAsJsonArray("app_events"));
            currentConfig = lastConfig;
        }
        ErrorLog.logDebug("upgrade succeed!");
        if (ErrorLog.verboseEnabled) {
            ErrorLog.logInfo("ConfigMgr upgradePilotConfigFromAsset:" + JsonUtils.toJsonString(currentConfig));
        }
    }

    /**
     * Records which topic id holds each of the two occasion singleton types under
     * autopilot_sdk_meta.singleton_topic_ids; if two topics share a type, the later one in
     * iteration order wins.
     */
    private void attachSingletonMeta(JsonObject config, JsonObject defAllTopics) {
        JsonObject gradleMeta = new JsonObject();
        JsonObject singletonMap = new JsonObject();
        gradleMeta.add("singleton_topic_ids", singletonMap);
        for (Map.Entry<String, JsonElement> entry : defAllTopics.entrySet()) {
            String topicId = entry.getKey();
            JsonObject topicNode = entry.getValue().getAsJsonObject();
            String topicType = TopicUtils.getTopicType(topicNode);
            if (Arrays.asList(new String[]{"occasion_value_mgt", "occasion_constraint_mgt"}).contains(topicType)) {
                singletonMap.addProperty(topicType, topicId);
            }
        }
        config.add("autopilot_sdk_meta", gradleMeta);
    }

    /**
     * For each stored topic that is no longer in the asset, deletes its resource folder and
     * removes its id from the stored action set.
     */
    private void removeStaleTopics(JsonObject defAllTopics, JsonObject lastAllTopics) {
        Set<String> oldTopicIds = new HashSet<>();
        for (Map.Entry<String, JsonElement> entry : lastAllTopics.entrySet()) {
            String topicId = entry.getKey();
            if (!defAllTopics.has(topicId)) {
                ResourceManager.getInstance().deleteResourceFolder(topicId);
                oldTopicIds.add(topicId);
            }
        }
        removeStoredActions(oldTopicIds);
    }

    private void warnMissingNode(String nodeName) {
        String logMessage = "err: Node '" + nodeName + "' is missing, please update the SDK config file.";
        ErrorLog.logWarning(context, logMessage);
    }

    /**
     * Merges the response into a copy of currentConfig. Only topics present in both the response
     * and the stored config are merged, so response-only topics are ignored. It holds this
     * object's monitor and configLock, and saves after releasing the lock.
     */
    private synchronized void updatePilotConfigFromRemote(Set<String> preloadTopicIds, JsonObject body) {
        ErrorLog.logInfo("SafeBox Log RemoteConfig updatePilotConfigFromRemote :" + System.currentTimeMillis());
        ErrorLog.logDebug("do updatePilotConfigFromRemote");
        // Case-id mappings are collected only before the first successful fetch; afterwards
        // newSdkMeta is null, mergeCaseId does nothing and sdkMeta is left alone.
        final JsonObject newSdkMeta = AutoPilotPrefs.isNewInitialUser(context) ? null : new JsonObject();
        synchronized (configLock) {
            JsonObject lastConfigCopy = JsonUtils.deepCopy(currentConfig);
            JsonObject lastAllTopics = lastConfigCopy.getAsJsonObject("topics");
            if (lastAllTopics == null) {
                ErrorLog.logWarning(context, "lastAllTopics is null.");
                lastAllTopics = new JsonObject();
            }
            JsonObject remoteAllTopics = JsonUtils.getJsonObject(body, "topics");
            if (remoteAllTopics == null) {
                ErrorLog.logWarning(context, "remoteAllTopics is null.");
                remoteAllTopics = new JsonObject();
            }
            // When the response carries the rp topic, its shown flag is reset so the topic can be
            // shown again.
            if (remoteAllTopics.has(findRpTopicId())) {
                AutoPilotPrefs.setRtotShown(context, false);
            }

            JsonObject defOccasionMgt = JsonUtils.getJsonObject(defaultConfig, "occasion_mgt");

            for (Map.Entry<String, JsonElement> entry : remoteAllTopics.entrySet()) {
                if (lastAllTopics.has(entry.getKey())) {
                    try {
                        JsonObject lastTopic = JsonUtils.getJsonObject(lastAllTopics, entry.getKey());
                        if (lastTopic == null) {
                            continue;
                        }
                        String topicType = TopicUtils.getTopicType(lastTopic);
                        // On the install day a life_time or one_day topic that already has a case
                        // keeps it, so the case cannot change within that day.
                        if (AutoPilotPrefs.isInstalledToday(context) && (TextUtils.equals("life_time", topicType) || TextUtils.equals("one_day", topicType)) && lastTopic.has("case_id")) {
                            continue;
                        }
                        JsonObject remoteTopic = JsonUtils.asJsonObject(entry.getValue());
                        if (remoteTopic == null) {
                            continue;
                        }
                        // The case-id mapping is recorded before the support check below, so it is
                        // kept even for an occasion topic that is then skipped.
                        mergeCaseId(newSdkMeta, lastTopic, remoteTopic);
                        if (OccasionManager.isOccasionTopic(topicType)
                                && !OccasionManager.isTopicSupported(context, defOccasionMgt, remoteTopic, topicType)) {
                            continue;
                        }
                        mergeTopic(lastTopic, remoteTopic);
                        lastAllTopics.add(entry.getKey(), lastTopic);
                    } catch (Exception e) {
                        String logMessage = "updatePilotConfigFromRemote err:" + e.getMessage();
                        ErrorLog.logWarning(context, logMessage);
                    }
                }
            }
            // Both steps use the set of topics that were eligible when the request was sent, so
            // every eligible rule is rebuilt with its new fetch time, even if the response left
            // the topic out.
            stampLastFetchTime(preloadTopicIds, lastAllTopics);
            rebuildTopics(preloadTopicIds, lastAllTopics);
            if (newSdkMeta != null) {
                setSdkMeta(newSdkMeta);
            }
            // Assmble the last config object
            currentConfig = lastConfigCopy;
        }
        // Write to the config file
        saveConfigAsync();
        ErrorLog.logDebug("updatePilotConfigFromRemote succeed.");
        if (ErrorLog.verboseEnabled) {
            ErrorLog.logInfo("ConfigMgr.updatePilotConfigFromRemote:" + JsonUtils.toJsonString(currentConfig));
        }
    }

    /**
     * Starts from the current rules, so ids missing from the JSON or rejected by TopicFactory keep
     * their previous rule.
     */
    private void rebuildTopics(Set<String> ids, JsonObject allLastTopics) {
        Map<String, RemoteConfigRule> topics = new HashMap<>(topicMap);
        for (String id : ids) {
            JsonObject topicJson = JsonUtils.getJsonObject(allLastTopics, id);
            if (topicJson == null) {
                continue;
            }
            RemoteConfigRule topic = TopicFactory.create(context, configAccessor, topicJson);
            if (topic != null) {
                topics.put(id, topic);
            }
        }
        topicMap = Collections.unmodifiableMap(topics);
    }

    /**
     * Writes the current epoch milliseconds into each listed topic; every id must be present in
     * allLastTopics.
     */
    private void stampLastFetchTime(Set<String> topicIds, JsonObject allLastTopics) {
        for (String topicId : topicIds) {
            JsonObject topic = JsonUtils.getJsonObject(allLastTopics, topicId);
            topic.addProperty("autopilot_sdk_last_get_remote_config_time", System.currentTimeMillis());
        }
    }

    /**
     * Records old to new only when the stored case id is not a rule id and the new one is; for
     * example, a stored local case "c1" replaced by a rule id "r9" records c1 -> r9.
     */
    private void mergeCaseId(JsonObject newSdkMeta, JsonObject lastTopic, JsonObject remoteTopicJson) {
        if (newSdkMeta != null) {
            JsonElement oldCaseIdJson = lastTopic.get("case_id");
            JsonElement newCaseIdJson = remoteTopicJson.get("case_id");
            if (oldCaseIdJson != null && newCaseIdJson != null) {
                String oldCaseId = oldCaseIdJson.getAsString();
                String newCaseId = newCaseIdJson.getAsString();
                if (!TopicUtils.isRuleId(oldCaseId) && TopicUtils.isRuleId(newCaseId)) {
                    newSdkMeta.addProperty(oldCaseId, newCaseId);
                }
            }
        }
    }

    /**
     * Response variations replace stored ones key by key and other stored keys survive, while an
     * empty variations object is ignored with a warning. A response without case_id clears the
     * stored case, and case_type and case_lan change only when the response has them.
     */
    private void mergeTopic(JsonObject lastTopic, JsonObject remoteTopicJson) {
        if (remoteTopicJson.has("variations")) {
            JsonObject remoteVariations = remoteTopicJson.getAsJsonObject("variations");
            if (remoteVariations != null && remoteVariations.size() > 0) {
                JsonObject lastVariations = lastTopic.getAsJsonObject("variations");
                if (lastVariations == null) {
                    lastVariations = new JsonObject();
                }
                for (Map.Entry<String, JsonElement> varEntry : remoteVariations.entrySet()) {
                    lastVariations.add(varEntry.getKey(), varEntry.getValue());
                }
                lastTopic.add("variations", lastVariations);
            } else {
                ErrorLog.logWarning(context, "remoteVariations is null, ignore ...");
            }
        }
        if (remoteTopicJson.has("case_id")) {
            lastTopic.add("case_id", remoteTopicJson.get("case_id"));
        } else {
            lastTopic.remove("case_id");
        }
        String[] topicFields = {"case_type",
                "case_lan"};
        for (String field : topicFields) {
            if (remoteTopicJson.has(field)) {
                lastTopic.add(field, remoteTopicJson.get(field));
            }
        }
    }

    /**
     * Returns the first asset topic id, in iteration order, that starts with "topic-rp", or ""
     * when there is no such topic or no topics node.
     */
    String findRpTopicId() {
        JsonObject allDefTopics;
        if (!defaultConfig.has("topics") ||
                (allDefTopics = defaultConfig.getAsJsonObject("topics")) == null) {
            return "";
        }
        for (String topicId : allDefTopics.keySet()) {
            if (topicId.startsWith("topic-rp")) {
                return topicId;
            }
        }
        return "";
    }

    /**
     * Collects case_id values only from topics whose type TopicUtils counts as persistent; a
     * topics value that is not an object gives an empty array.
     */
    JsonArray collectCaseIds() {
        JsonArray caseIds = new JsonArray();
        JsonElement allTopics = currentConfig.get("topics");
        if (allTopics instanceof JsonObject) {
            JsonObject allTopicsObj = allTopics.getAsJsonObject();
            if (allTopicsObj != null) {
                for (Map.Entry<String, JsonElement> topic : allTopicsObj.entrySet()) {
                    JsonObject topicObj = topic.getValue().getAsJsonObject();
                    if (topicObj.has("topic_type") && TopicUtils.isPersistentTopicType(topicObj.get("topic_type").getAsString()) && topicObj.has("case_id")) {
                        caseIds.add(topicObj.get("case_id"));
                    }
                }
            }

        }
        return caseIds;
    }

    /**
     * Writes whatever currentConfig holds when the task runs, not when it was queued; the serial
     * queue keeps writes in call order, and a failed write is only logged.
     */
    private void saveConfigAsync() {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonUtils.writeJsonFile(currentConfig, configPath);
                    Logger2.logDebug("Autopilot-Current- ", "Remote Save Success");
                } catch (Exception ex) {
                    Logger2.logDebug("Autopilot-Current- ", "Remote Save faille");
                    ThrowableExtension.YP(ex);
                }
            }
        });
    }

    private boolean isSpLan(JsonObject spLanJson) {
        return spLanJson.has("is_sp_lan") && spLanJson.get("is_sp_lan").getAsBoolean();
    }

    /**
     * True only when a rule exists for the id and that rule reports itself as language-specific.
     */
    boolean isTopicReady(String topicId) {
        RemoteConfigRule persistent = topicMap.get(topicId);
        return persistent != null && persistent.isSpLanguage();
    }

    boolean isSdkEnabled() {
        return configAccessor.isSupportLanguages();
    }

    /**
     * Reads from prefs only when sdkMeta is null, so a value set by setSdkMeta is returned without
     * going back to prefs.
     */
    private JsonObject getSdkMeta() {
        if (sdkMeta == null) {
            sdkMeta = AutoPilotPrefs.getLocalLifeTimeTopicCaseToRule(context);
        }
        return sdkMeta;
    }

    private void setSdkMeta(JsonObject newSdkMeta) {
        sdkMeta = newSdkMeta;
        AutoPilotPrefs.setLocalLifeTimeTopicCaseToRule(context, sdkMeta);
    }

    /**
     * Looks the type up in the prefs-backed sdkMeta, whereas getSingletonId reads
     * autopilot_sdk_meta inside currentConfig.
     */
    String getSingletonTopicId(String singletonType) {
        JsonElement result = getSdkMeta().get(singletonType);
        return result == null ? null : result.getAsString();
    }

    /**
     * Reading the field inside the serial task keeps iteration in order with queued add and remove
     * calls, so the set cannot change during the loop.
     */
    void preloadTopics() {
        TaskExecutor.postSerial(new Runnable() {

            @Override
            public void run() {
                Logger2.logDebug("Autopilot-Preload", "autoPreloadResource autoPreloadTopics = " + preloadTopics.toString());
                for (String topicId : preloadTopics) {
                    preloadTopic(topicId);
                }
            }
        });
    }

    public void addPreloadTopics(final List<String> ids) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                preloadTopics.addAll(ids);
            }
        });
    }

    public void removePreloadTopics(final List<String> ids) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                preloadTopics.removeAll(ids);
            }
        });
    }

    /**
     * Gathers every resource from the current variations of each non-empty topic id; the callback
     * returns false for every resource, and the list is filled as loadVariations invokes it.
     */
    List<Resource> getResourcesForTopics(List<String> topicIds) {
        final ArrayList<Resource> resources = new ArrayList<>();
        for (String topicId : topicIds) {
            if (TextUtils.isEmpty(topicId)) {
                continue;
            }
            JsonObject topicJson = RemoteConfigManager.this.getCurrentTopic(topicId);
            TopicVariationLoader.loadVariations(context, topicId, topicJson, new TopicVariationLoader.ResourceCallback() {
                @Override
                public boolean onResource(Resource resource) {
                    resources.add(resource);
                    return false;
                }
            });
        }
        return resources;
    }

    /**
     * Runs on the caller's thread. A topic without a case id is skipped, and one with resources
     * gets a fetch-finished broadcast for itself alone once ResourceManager runs the completion
     * callback.
     */
    public void preloadTopic(final String eventTopicId) {
        if (TextUtils.isEmpty(eventTopicId)) {
            return;
        }
        JsonObject topicJson = getCurrentTopic(eventTopicId);
        String caseId = TopicUtils.getCaseId(topicJson);
        if (TextUtils.isEmpty(caseId)) {
            Logger2.logDebug("Autopilot-Preload", "CaseId of topic(" + eventTopicId + ") is empty");
            return;
        }
        final List<Resource> resources = new ArrayList<>();
        TopicVariationLoader.loadVariations(context, eventTopicId, topicJson, new TopicVariationLoader.ResourceCallback() {
            @Override
            public boolean onResource(Resource resource) {
                resources.add(resource);
                return false;
            }
        });
        if (!resources.isEmpty()) {
            ResourceManager.getInstance().downloadResources(resources, eventTopicId, new Runnable() {
                @Override
                public void run() {
                    broadcastFetchFinished(Collections.singletonList(eventTopicId), true);
                }
            });
        }
    }

    /**
     * An empty list sends nothing, so listeners receive TOPICS_READY only when some topic still
     * lacks resources.
     */
    private void broadcastTopicsReady(List<String> updatedTopics) {
        if (updatedTopics.size() == 0) {
            return;
        }
        try {
            Intent intent = new Intent("net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_UPDATE_TOPICS", updatedTopics.toArray(new String[0]));
            CommonUtils.sendBroadcastSafely(context, intent);
        } catch (Exception e) {
            Logger2.logDebug("RemoteConfig.exception:" + e.getMessage());
        }
    }

    /**
     * fetchFinished is set before the broadcast is built, so it is true even if sending throws;
     * setPackage keeps the intent inside this app's package.
     */
    private void broadcastFetchFinished(List<String> updatedTopics, boolean suceess) {
        try {
            fetchFinished = true;
            Intent intent = new Intent("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_UPDATE_TOPICS", updatedTopics.toArray(new String[0]));
            intent.putExtra("EXTRA_RESULT", suceess);
            CommonUtils.sendBroadcastSafely(context, intent);
            ErrorLog.logDebug("RemoteConfig.sendBroadcast:--------------->ACTION_CONFIG_FETCH_FINISHED" + " thread:" + Thread.currentThread().getName());
        } catch (Exception e) {
            ErrorLog.logInfo("RemoteConfig.exception:" + e.getMessage());
        }
    }

    /**
     * Deletes only the topic's resource folder; the topic stays in the config and in topicMap.
     */
    public void evictTopic(String topicId) {
        ResourceManager.getInstance().deleteResourceFolder(topicId);
    }

    String getSingletonId(String key) {
        JsonObject gradleMeta = JsonUtils.getJsonObject(currentConfig, "autopilot_sdk_meta");
        JsonObject singletons = JsonUtils.getJsonObject(gradleMeta, "singleton_topic_ids");
        return JsonUtils.getString(singletons, key);
    }

    JsonObject getOccasionMgt() {
        return JsonUtils.getJsonObject(defaultConfig, "occasion_mgt");
    }

    /**
     * Converts session_end_delay from seconds to milliseconds, for example 5 to 5000, and gives -1
     * when app_meta or the value is absent.
     */
    public long getSessionEndDelay() {
        JsonObject localConfig = JsonUtils.getJsonObject(defaultConfig, "app_meta");
        Integer delay = JsonUtils.getInteger(localConfig, "session_end_delay");
        return delay == null ? -1 : delay * 1000;
    }
}
