package com.selrotor.booster;

import android.app.Application;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The placements config of the ad framework: for each ad type (AdType.getConfigKey), the
 * placements by name, each with its waterfall of vendor entries. The app config's default
 * placements are overlaid by the placements file, and then by the overrides the file gives for the
 * user's install source (media source), once updateAdConfig has told it. Changes are announced through ConfigReader, whose
 * listeners reload the placements.
 */
public class AdConfig {
    private static volatile AdConfig current;

    private final String name;
    private final String buildNumber;
    private final int configId;
    private final Map<String, Object> defaults;
    private final Map<String, Object> fileConfig;
    private volatile String mediaSource = "";

    /**
     * @param file        the placements file (see ConfigFiles), read from the app's files or the
     *                    assets
     * @param placements  the app config's default placements by ad type
     */
    public AdConfig(Application application, String name, String file, String url, String signature,
                    String sigKv, Integer goldeneyeId, Integer capacityId, String buildNumber, JSONObject placements) {
        this.name = name;
        this.buildNumber = buildNumber;
        this.configId = goldeneyeId != null ? goldeneyeId : 0;
        this.defaults = placements != null ? JsonMapParser.toMap(placements) : new HashMap<String, Object>();
        byte[] bytes = FileUtils.readBytes(application, file, true);
        Map<String, Object> parsed = bytes != null ? JsonMapParser.parse(new String(bytes)) : null;
        this.fileConfig = parsed != null ? parsed : new HashMap<String, Object>();
        current = this;
        AdTraceSession.endTrace(TraceConfig.localConfig);
        AdLog.d("AdConfig", name + " " + configId + "/" + buildNumber + " loaded, remote " + url);
    }

    /** The config the ad framework was started with; null before AdsManager2's init loads it. */
    public static AdConfig getInstance() {
        return current;
    }

    /**
     * The placements of one ad type by name. A placement in the file replaces the default of the
     * same name; the media source's override, if any, replaces both.
     */
    public Map<String, Map<String, Object>> getPlacements(AdType adType) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        putPlacements(result, MapUtils.getMap(defaults, adType.getConfigKey()));
        putPlacements(result, MapUtils.getMap(fileConfig, adType.getConfigKey()));
        String source = this.mediaSource;
        if (!TextUtils.isEmpty(source)) {
            Map<String, Object> audiences = MapUtils.getMap(fileConfig, "audiences");
            putPlacements(result, MapUtils.getMap(MapUtils.getMap(audiences, source), adType.getConfigKey()));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void putPlacements(Map<String, Map<String, Object>> target, Map<String, Object> source) {
        if (source == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            if (entry.getValue() instanceof Map) {
                target.put(entry.getKey(), (Map<String, Object>) entry.getValue());
            }
        }
    }

    /**
     * The user's attribution, once the install source is known: the media source picks that
     * source's placement overrides; a change of source reloads the placements.
     */
    public void updateAdConfig(String mediaSource, String channel, String campaign, String agency, String sessionId) {
        String source = mediaSource != null ? mediaSource : "";
        AdLog.d("AdConfig", name + ": audience source=" + source + " channel=" + channel + " agency=" + agency + " session=" + sessionId);
        if (!TextUtils.equals(source, this.mediaSource)) {
            this.mediaSource = source;
            ConfigReader.put("ad_config_media_source", source);
        }
    }
}
